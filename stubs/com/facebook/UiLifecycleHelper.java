// Stand-in for the Facebook SDK 3 (sign-in service, not rebuilt): ties a status callback to the active session for an activity's lifetime.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UiLifecycleHelper {
    private final Session.StatusCallback callback;

    public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
        this.callback = callback;
    }

    public void onCreate(Bundle savedInstanceState) {
        if (!Session.callbacks.contains(callback)) {
            Session.callbacks.add(callback);
        }
    }

    public void onResume() {
    }

    public void onPause() {
    }

    /**
     * Does nothing here; the SDK hands login results to the session.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onDestroy() {
        Session.callbacks.remove(callback);
    }

    public void onSaveInstanceState(Bundle outState) {
    }
}
