// Stand-in for Amazon's mobile ads SDK (ad service, not rebuilt): an interstitial that loads at once
// (reported on the UI thread) and is dismissed as soon as it is shown.
package com.amazon.device.ads;

import android.app.Activity;

public class InterstitialAd implements Ad {
    private final Activity activity;
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Activity activity) {
        this.activity = activity;
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    public boolean loadAd() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                loaded = true;
                if (listener != null) {
                    listener.onAdLoaded(InterstitialAd.this, new AdProperties());
                }
            }
        });
        return true;
    }

    public boolean showAd() {
        if (!loaded) {
            return false;
        }
        // Dismissed at once with nothing shown, unlike the real SDK.
        loaded = false;
        if (listener != null) {
            listener.onAdDismissed(this);
        }
        return true;
    }
}
