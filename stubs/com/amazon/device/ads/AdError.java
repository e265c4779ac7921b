// Stand-in for Amazon's mobile ads SDK (ad service, not rebuilt): why an ad failed.
package com.amazon.device.ads;

public class AdError {
}
