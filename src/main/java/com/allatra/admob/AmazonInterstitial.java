/*
 * Adapts AdMob mediation interstitial requests to an Amazon InterstitialAd. requestInterstitialAd
 * creates and loads a new ad. onAdLoaded marks that ad available and notifies the listener, and
 * showInterstitial shows it at most once per load. The static last holds the newest ad and is
 * cleared by onDestroy, or by destroy when this instance owns it.
 */
package com.allatra.admob;

import android.app.Activity;
import android.util.Log;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdListener;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.InterstitialAd;
import com.allatra.android.logger.AppLog;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventInterstitial;
import com.google.ads.mediation.customevent.CustomEventInterstitialListener;

public class AmazonInterstitial implements CustomEventInterstitial,AdListener{
	  // The ad popped up by this adapter.
	  private InterstitialAd interstitialAd;
	  // Listener that listens to events fired by the popup.
	  CustomEventInterstitialListener listener;
	  Activity activity;
	  /**
	   * Becomes true only in onAdLoaded for the current ad; reset by a new request, by showing,
	   * and by destroy.
	   */
	  boolean adAvailable=false;
	  
	static InterstitialAd last;
	  
@Override
	public void requestInterstitialAd(CustomEventInterstitialListener listener, Activity activity,
			String label, String serverParameter, MediationAdRequest request,
			Object customEventExtra) {
		if(last!=null)last=null;
		adAvailable=false;
		this.listener = listener;
		interstitialAd = new InterstitialAd(activity);
		interstitialAd.setListener(this);
		interstitialAd.loadAd();
		last=interstitialAd;
	}

	@Override
	public void showInterstitial() {
		Log.e("amazon","show");
		// Calls made before a load are ignored; the flag is cleared after showing, so a second
		// call shows nothing.
		if(adAvailable){
			AppLog.log("Show Amazon");
			interstitialAd.showAd();adAvailable=false;
		}
	}

	  
	@Override
	public void destroy() {
		adAvailable=false;
		if (interstitialAd != null) {
			if(last==interstitialAd)last=null;
		interstitialAd = null;
		}

	}
	

	//AdListener

	@Override
	public void onAdCollapsed(Ad ad) {
	
		
	}

	@Override
	public void onAdDismissed(Ad ad) {
		
		
	}

	@Override
	public void onAdExpanded(Ad ad) {
		
		
	}

	@Override
	public void onAdFailedToLoad(Ad ad, AdError error) {
		if (listener != null)
			listener.onFailedToReceiveAd();
		
	}

	@Override
	public void onAdLoaded(Ad ad, AdProperties properties) {
		// Load callbacks from an ad that a later request replaced are ignored.
		if (ad == interstitialAd) {
			adAvailable=true;
			listener.onReceivedAd();
		}
		
	}
	/**
	 * Releases the shared reference whichever instance created it.
	 */
	public static void onDestroy(){
		last=null;
	}
	}
