// Stand-in for the AdMob 6 SDK (ad service, not rebuilt): an ad request handed to custom events.
package com.google.ads.mediation;

public class MediationAdRequest {
}
