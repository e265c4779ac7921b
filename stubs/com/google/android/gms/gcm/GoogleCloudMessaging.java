// Stand-in for Google Cloud Messaging (push service, not rebuilt): registration makes a new id here, and
// an intent that carries extras is a message.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class GoogleCloudMessaging {
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging();
    }

    /**
     * Random id; real GCM registers over the network.
     */
    public String register(String... senderIds) {
        return "reg-" + UUID.randomUUID();
    }

    public String getMessageType(Intent intent) {
        return intent.getExtras() != null ? MESSAGE_TYPE_MESSAGE : null;
    }
}
