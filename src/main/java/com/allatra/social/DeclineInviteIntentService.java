/*
 * Handles the decline action on an invite notification: it cancels the notification posted under
 * GcmIntentService.NOTIFICATION_ID, then calls completeWakefulIntent so any wake lock tied to this
 * intent is released.
 */
package com.allatra.social;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class DeclineInviteIntentService extends IntentService {

	public DeclineInviteIntentService() {
		super("DeclineInviteIntentService");
		Log.e("DeclineInviteIntentService","DeclineInviteIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		Log.e("DeclineInviteIntentService","OnHandleIntent");
		 NotificationManager notificationManager = (NotificationManager) this
			        .getSystemService(Context.NOTIFICATION_SERVICE);
		 notificationManager.cancel(GcmIntentService.NOTIFICATION_ID);
			        
			        // Release the wake lock provided by the WakefulBroadcastReceiver.
		 GcmBroadcastReceiver.completeWakefulIntent(intent);
	}

}
