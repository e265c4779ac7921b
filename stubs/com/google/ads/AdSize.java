// Stand-in for the AdMob 6 SDK (ad service, not rebuilt): a banner size, by its height in dp.
package com.google.ads;

public class AdSize {
    public static final AdSize IAB_BANNER = new AdSize(60);
    public static final AdSize IAB_LEADERBOARD = new AdSize(90);

    private final int height;

    public AdSize(int height) {
        this.height = height;
    }

    public int getHeight() {
        return height;
    }
}
