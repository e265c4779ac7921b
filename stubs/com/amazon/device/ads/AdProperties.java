// Stand-in for Amazon's mobile ads SDK (ad service, not rebuilt): facts of a loaded ad.
package com.amazon.device.ads;

public class AdProperties {
}
