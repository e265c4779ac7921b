// Stand-in for Amazon's mobile ads SDK (ad service, not rebuilt): a banner view that shows a plain
// placeholder, a solid box with the word "Ad", and reports each load to its listener on the UI thread.
package com.amazon.device.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdLayout extends TextView implements Ad {
    private final Activity activity;
    private AdListener listener;

    public AdLayout(Activity activity, AdSize size) {
        super(activity);
        this.activity = activity;
        setMinimumHeight((int) (size.height * activity.getResources().getDisplayMetrics().density));
        setText("Ad");
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.rgb(70, 70, 160));
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    public void setTimeout(int millis) {
    }

    /**
     * Every load succeeds in this stub, and onAdFailedToLoad is never called, unlike the real SDK.
     */
    public boolean loadAd(AdTargetingOptions options) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.onAdLoaded(AdLayout.this, new AdProperties());
                }
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
