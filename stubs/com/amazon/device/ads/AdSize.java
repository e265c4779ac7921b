// Stand-in for Amazon's mobile ads SDK (ad service, not rebuilt): banner sizes, with their height in dp.
package com.amazon.device.ads;

public class AdSize {
    /**
     * Auto is fixed at 50 dp here rather than sized to the screen.
     */
    public static final AdSize SIZE_AUTO = new AdSize(50);
    public static final AdSize SIZE_320x50 = new AdSize(50);
    public static final AdSize SIZE_728x90 = new AdSize(90);
    public static final AdSize SIZE_1024x50 = new AdSize(50);

    final int height;

    AdSize(int height) {
        this.height = height;
    }
}
