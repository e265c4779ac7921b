/*
 * Adapts AdMob mediation interstitials to the shared VunglePub singleton. Static onCreate,
 * onResume and onPause forward lifecycle events to it; onCreate initialises only when vungleId was
 * set beforehand. requestInterstitialAd reports success at once if an ad is playable. Otherwise it
 * checks once more after four seconds.
 */
package com.allatra.admob;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventInterstitial;
import com.google.ads.mediation.customevent.CustomEventInterstitialListener;
import com.vungle.publisher.VunglePub;

public class VungleSupport implements CustomEventInterstitial{
	public static String vungleId=null;
	CustomEventInterstitialListener customListener;
	final static VunglePub vunglePub =  VunglePub.getInstance();
	/**
	 * vungleId must be set before this runs; an init failure clears it, so a later onCreate will
	 * not retry.
	 */
	public static void onCreate(Context c){
		if(null!=vungleId){
			try {
				  vunglePub.init(c, vungleId);
			} catch (Throwable e) {
				
				vungleId=null;
			}
		}
	}
	public static void onResume(){
		if(vunglePub!=null)try {
			vunglePub.onResume();
		} catch (Throwable e) {
			
		}
		
	}
	public static void onPause(){
		if(vunglePub!=null)try {
			  vunglePub.onPause();
		} catch (Throwable e) {
			
		}
	}
	
	
	@Override
	public void destroy() {
		
		
	}

@Override
	public void requestInterstitialAd(CustomEventInterstitialListener listener, Activity activity,
			String label, String serverParameter, MediationAdRequest request,
			Object customEventExtra) {
	customListener=listener;
	// The 4000 ms Handler is created inside runOnUiThread so it binds to the main looper.
	// customListener is read when the delay fires, so if a newer request arrived, that request's
	// listener gets the result.
	if(vunglePub.isAdPlayable()){
		(customListener).onReceivedAd();
	}else{
		// Give the ad a few seconds to become playable before reporting back.
		activity.runOnUiThread(new Runnable(){public void run(){
	
		final Handler handler = new Handler();handler.postDelayed(new Runnable(){@Override
		public void run() {
			if(vunglePub.isAdPlayable()){
				(customListener).onReceivedAd();
			}else{
				(customListener).onFailedToReceiveAd();
			}
		}}, 4000 );
	}});
	}
	
		
	}

	@Override
	public void showInterstitial() {
		vunglePub.playAd();
	}
	/**
	 * Plays only when an ad is already playable; errors are swallowed.
	 */
	public static void tryVungle(){
		try {
			if(vunglePub.isAdPlayable()){
				vunglePub.playAd();
			}
		} catch (Throwable e) {
			
		}
		 	
	}
}
