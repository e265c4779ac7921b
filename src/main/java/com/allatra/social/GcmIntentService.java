package com.allatra.social;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.allatra.gameengine.R;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles GCM broadcasts handed over by a WakefulBroadcastReceiver and turns game invites into a
 * notification; the wake lock is released on every path through onHandleIntent.
 */
public class GcmIntentService extends IntentService {

	public GcmIntentService() {
		super("GcmIntentService");
	}

	public static final int NOTIFICATION_ID = 1;
	
	NotificationCompat.Builder builder;

	String TAG = "tag";

	private NotificationManager mNotificationManager;

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		// The getMessageType() intent parameter must be the intent you received
		// in your BroadcastReceiver.
		String messageType = gcm.getMessageType(intent);

		if (!extras.isEmpty()) { // has effect of unparcelling Bundle
			/*
			 * Filter messages based on message type. Since it is likely that
			 * GCM will be extended in the future with new message types, just
			 * ignore any message types you're not interested in, or that you
			 * don't recognize.
			 */
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
					.equals(messageType)) {
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
					.equals(messageType)) {
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
					.equals(messageType)) {
				String title = extras.getString("invite_title");
				String msg = extras.getString("invite_message");
				String payload = extras.getString("payload");
				Log.e("Gcm", String.valueOf(payload));
				
				// Post notification of received message.
				Log.i(TAG, "Completed work @ " + SystemClock.elapsedRealtime());
				// A missing title or message still reaches sendNotification; only the payload is
				// checked there.
				sendNotification(title, msg, payload);
				Log.i(TAG, "Received: " + extras.toString());
			}
		}
		// Release the wake lock provided by the WakefulBroadcastReceiver.
		WakefulBroadcastReceiver.completeWakefulIntent(intent);
	}

	/*
	 * Put the invite into a notification with "Decline" and "Join Game" actions
	 * and post it.
	 */
	private void sendNotification(String title, String msg, String payload) {
		// The activity class comes from the "gameActivity" preference, so nothing is posted until
		// that preference holds a loadable class name; an empty or unknown name returns here
		// quietly.
		mNotificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);

		Resources r = getApplicationContext().getResources();
		// This resource string is read but not used; the target class is taken from preferences
		// instead.
		String gameActivityName = r.getString(R.string.GameServiceClass);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String gcmActName = prefs.getString("gameActivity", "");
        
        Class<?> clazz = null;
		try {
			clazz = Class.forName(gcmActName);
		} catch (ClassNotFoundException e2) {
			return;
		}
        
		Intent intent = new Intent(this, clazz);
		// only post the notification when the payload is valid JSON
		try {
			// The parsed object is discarded; parsing serves only to drop payloads that are missing or
			// not a JSON object, which the join and decline handlers receive as the raw string.
			JSONObject json = new JSONObject(String.valueOf(payload));
		} catch(JSONException e) {
			return;
		}
		
		intent.putExtra("payload", payload);
		intent.setAction("invite_action_play");
		// Request code 0 with FLAG_UPDATE_CURRENT means each new invite replaces the extras of the
		// earlier "Join Game" intent, so only the latest payload is delivered.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		Intent declineIntent = new Intent(this, DeclineInviteIntentService.class);
		declineIntent.setAction("invite_action_decline");
		declineIntent.putExtra("payload", payload);
		PendingIntent declinePendingIntent = PendingIntent.getService(this, 1, declineIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		// Cancelling the old PendingIntent and creating it again gives the "Decline" action a
		// fresh token carrying the new payload.
		declinePendingIntent.cancel();
		declinePendingIntent = PendingIntent.getService(this, 1, declineIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
				.setSmallIcon(R.drawable.icon).setContentTitle(title)
				.setContentText(msg)
				.setDefaults(Notification.DEFAULT_ALL)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
				.addAction(android.R.drawable.ic_menu_close_clear_cancel, "Decline", declinePendingIntent)
				.addAction(android.R.drawable.ic_media_play, "Join Game", contentIntent);
		mBuilder.setAutoCancel(true);
		// A fixed NOTIFICATION_ID means each invite replaces the one shown before rather than
		// stacking.
		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
	}
}
