// Stand-in for Amazon's mobile ads SDK (ad service, not rebuilt): keeps the app key.
package com.amazon.device.ads;

public class AdRegistration {
    static String appKey;

    public static void setAppKey(String key) {
        appKey = key;
    }
}
