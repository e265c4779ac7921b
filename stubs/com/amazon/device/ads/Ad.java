// Stand-in for Amazon's mobile ads SDK (ad service, not rebuilt): an ad.
package com.amazon.device.ads;

public interface Ad {
}
