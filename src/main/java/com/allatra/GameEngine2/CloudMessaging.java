package com.allatra.GameEngine2;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;


/**
 * Registers for push messages off the UI thread and keeps the registration id, which the server
 * gets at login as "google/<id>".
 */
public class CloudMessaging {
	/**
	 * Empty until registration succeeds, and it stays empty if registration fails. It is volatile
	 * so other threads see the id that the register thread writes.
	 */
	volatile String regId = "";

	public CloudMessaging(final Activity activity, final String senderId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					regId = GoogleCloudMessaging.getInstance(activity).register(senderId);
				} catch (Exception e) {
					Log.e("CloudMessaging", "register failed: " + e);
				}
			}
		}, "gcm-register").start();
	}

	/**
	 * Until registration finishes this returns just "google/".
	 */
	public String getRegId() {
		return "google/" + regId;
	}
}
