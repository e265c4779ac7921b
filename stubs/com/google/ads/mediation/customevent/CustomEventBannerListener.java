// Stand-in for the AdMob 6 SDK (ad service, not rebuilt): hears whether a custom event filled a banner.
package com.google.ads.mediation.customevent;

import android.view.View;

public interface CustomEventBannerListener {
    void onReceivedAd(View view);

    void onFailedToReceiveAd();
}
