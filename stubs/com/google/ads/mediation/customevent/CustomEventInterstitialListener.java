// Stand-in for the AdMob 6 SDK (ad service, not rebuilt): hears what a custom event's interstitial did.
package com.google.ads.mediation.customevent;

public interface CustomEventInterstitialListener {
    void onReceivedAd();

    void onFailedToReceiveAd();

    void onPresentScreen();

    void onDismissScreen();
}
