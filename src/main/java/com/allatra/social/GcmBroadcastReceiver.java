package com.allatra.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Receives push messages and passes them to GcmIntentService, holding a wake lock until that
 * service completes.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {
        // Explicitly specify that GcmIntentService will handle the intent.
        // Start the service, keeping the device awake while it is launching.
        startWakefulService(context, (intent.setClass(context, GcmIntentService.class)));
        // RESULT_OK tells the ordered broadcast that this message was handled.
        setResultCode(Activity.RESULT_OK);
    }

}
