// Stand-in for Amazon's mobile ads SDK (ad service, not rebuilt): targeting for a request.
package com.amazon.device.ads;

public class AdTargetingOptions {
}
