// Stand-in for the Vungle publisher SDK (video ad service, not rebuilt): it never has a video to play.
package com.vungle.publisher;

import android.content.Context;

public class VunglePub {
    private static final VunglePub instance = new VunglePub();

    public static VunglePub getInstance() {
        return instance;
    }

    public boolean init(Context context, String appId) {
        return appId != null;
    }

    /** Between the app's onPause and onResume. */
    public boolean paused;

    public void onResume() {
        paused = false;
    }

    public void onPause() {
        paused = true;
    }

    public boolean isAdPlayable() {
        return false;
    }

    public void playAd() {
    }
}
