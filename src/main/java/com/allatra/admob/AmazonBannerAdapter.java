/*
 * Adapts AdMob mediation banner requests to an Amazon AdLayout. requestBannerAd maps the requested
 * AdMob size to an Amazon size, destroys this adapter's previous view, then builds, sizes and
 * loads a new AdLayout. The Amazon load callbacks forward success or failure to the mediation
 * listener. Every new view is also stored in the static lastAdView, so rotate() can reload the
 * newest banner from anywhere; destroy clears that shared reference only when this instance owns
 * it.
 */
package com.allatra.admob;

import android.app.Activity;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdListener;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdTargetingOptions;
import com.allatra.graphicsengine.ScreenDensity;
import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBanner;
import com.google.ads.mediation.customevent.CustomEventBannerListener;

/**
 * AdMob custom event banner that shows an Amazon {@link AdLayout} and reports
 * its results to a {@link CustomEventBannerListener}.
 */

public class AmazonBannerAdapter implements CustomEventBanner, AdListener {
	/**
	 * Newest banner created by any adapter instance; set on each request and cleared when its
	 * owner destroys it.
	 */
	public static AdLayout lastAdView;
	/**
	 * Set only after AdRegistration.setAppKey returns without throwing.
	 */
	public static String key=null;
	/**
	 * AdLayout for banner ads.
	 */
	  public  AdLayout adView;

	  // Listener for custom event banner ad requests.
	  CustomEventBannerListener listener;
	  
	/**
	 * Any throwable from registration is swallowed, and key then keeps its old value.
	 */
	public static void setKey(String key){
		try {
			AdRegistration.setAppKey(key);
			AmazonBannerAdapter.key=key;
		} catch (Throwable e) {
		}
		
	}
	
	
	/**
	 * Requests a fresh ad into the newest banner; does nothing when none is live.
	 */
	static void rotate(){
		if(null!=lastAdView){
			lastAdView.loadAd(new AdTargetingOptions());
		}
	}
	
	@Override
	public void requestBannerAd(CustomEventBannerListener listener, Activity activity,
			String label, String serverParameter, AdSize adSize, MediationAdRequest request,
			Object customEventExtra) {

			this.listener = listener;

			// SIZE_AUTO remains when the height matches no case and the size is neither
			// leaderboard nor banner.
			com.amazon.device.ads.AdSize adWidth = com.amazon.device.ads.AdSize.SIZE_AUTO;
												
	
				// Heights 50 and 60 map to 320x50. For a leaderboard, screen pixels divided by
				// density give dp, e.g. 2048 px at scale 2.0 is 1024 dp and gets 1024x50, while
				// 1536 px at 2.0 is 768 dp and gets 728x90.
				switch (adSize.getHeight()) {
				case 50:
				case 60:
					adWidth = com.amazon.device.ads.AdSize.SIZE_320x50;
					break;
				default:
					if (adSize == AdSize.IAB_LEADERBOARD) {
						Display display = activity.getWindowManager().getDefaultDisplay();
				        int width = display.getWidth();
				        int dp=(int)(width/ScreenDensity.Scale);
				        if(dp>=1024)adWidth = com.amazon.device.ads.AdSize.SIZE_1024x50;
				        else adWidth = com.amazon.device.ads.AdSize.SIZE_728x90;
					}else if(adSize==AdSize.IAB_BANNER)adWidth = com.amazon.device.ads.AdSize.SIZE_320x50;
						
					break;
				}

			// Destroys this instance's earlier view before the field is replaced; it does not
			// clear the adView field itself.
			endLastAdView();

			// Configure our AdLayout and register our custom event listener as an
			// AdListener.
			adView = new AdLayout(activity, adWidth);
			adView.setListener(this);
			// Load timeout in milliseconds.
			adView.setTimeout(5000);
			lastAdView = adView;
			// Every size fills its parent except 320x50, which gets a fixed density-scaled size
			// pinned bottom-centre, e.g. 480x75 px at scale 1.5.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			if (adWidth == com.amazon.device.ads.AdSize.SIZE_320x50) {
				lp = new LinearLayout.LayoutParams(
						(int) (320 * ScreenDensity.Scale),
						(int) (50 * ScreenDensity.Scale));
				lp.gravity = Gravity.CENTER | Gravity.BOTTOM;
			}
			adView.setLayoutParams(lp);
			// The result arrives through onAdLoaded or onAdFailedToLoad.
			adView.loadAd(new AdTargetingOptions());
		}

	  
	/**
	 * Destroys the current banner view.
	 */
	@Override
	  public void destroy() {
	    if (adView != null) {
	    	// Errors are swallowed; if destroy throws, adView and lastAdView keep their values.
	    	try {
				  adView.destroy();
				  if(adView==lastAdView){
					  lastAdView=null;
				  }
				  adView=null;
			} catch (Throwable e) {
				
			}
	    }
	  }


	private void endLastAdView() {
		if (adView != null) {
			adView.destroy();
			if (adView == lastAdView) {
				lastAdView = null;
			}
		}
	}

	//AdListener
	
	/**
	 * Reports AdLayout load failures to the mediation listener.
	 */
	@Override
	public void onAdFailedToLoad(Ad ad, AdError error) {
		if (listener != null)
			listener.onFailedToReceiveAd();
	}

	/**
	 * Reports AdLayout loads to the mediation listener and logs the view height.
	 */
	@Override
	public void onAdLoaded(Ad ad, AdProperties properties) {
		// Hands the mediation layer this adapter's current view, not the Ad argument.
		if (listener != null)
			listener.onReceivedAd(adView);
		if(adView!=null){
			Log.e("Admob","height: "+adView.getHeight());
		}

	}


	/**
	 * Expand, collapse and dismiss events are ignored.
	 */
	@Override
	public void onAdExpanded(Ad ad) {
		
	}

	@Override
	public void onAdCollapsed(Ad ad) {
		
	}

	@Override
	public void onAdDismissed(Ad ad) {
		
	}



}
