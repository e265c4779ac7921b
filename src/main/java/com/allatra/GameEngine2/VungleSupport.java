/*
 * Plugs the Vungle video SDK into mediation as a custom interstitial event. requestInterstitialAd
 * stores the mediation listener and activity, then registers a static Vungle listener that relays
 * ad start and end as present and dismiss events and logs analytics. After a delay on the UI
 * thread, it reports the ad as received or failed depending on video availability.
 * showInterstitial plays the ad and logs whether it played, and tryVungle plays one outside
 * mediation.
 */
package com.allatra.GameEngine2;

import android.app.Activity;
import android.os.Handler;

import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventInterstitial;
import com.google.ads.mediation.customevent.CustomEventInterstitialListener;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.vungle.sdk.VunglePub;

public class VungleSupport implements CustomEventInterstitial{


	/**
	 * Replaced on each request. The Vungle callbacks null-check it before relaying events.
	 */
	CustomEventInterstitialListener customListener;
	Activity activity;

	@Override
	public void destroy() {
		// the static listener would keep this adapter and its activity, and still forward events
		VunglePub.setEventListener(null);
	}

	@Override
	public void requestInterstitialAd(	CustomEventInterstitialListener listener, 
			Activity activity,	String label, String serverParameter,
			MediationAdRequest adRequest, Object customEventExtra) {

		customListener = listener;
		this.activity = activity;

		VunglePub.setEventListener(new VunglePub.EventListener() {
			@Override
			public void onVungleView(double timeWatched, double secondsLeft) {
				// Analytics errors are swallowed so a tracking failure cannot interrupt ad
				// callbacks.
				try {
					EasyTracker easyTracker = EasyTracker.getInstance(VungleSupport.this.activity);
					easyTracker.send(MapBuilder.createEvent("ad","onVungleView","trying", null).build());
				} catch (Throwable t) { }
			}
			@Override
			public void  onVungleAdEnd() {
				try {
					EasyTracker easyTracker = EasyTracker.getInstance(VungleSupport.this.activity);
					easyTracker.send(MapBuilder.createEvent("ad","onVungleAdEnd","trying", null).build());
					if (customListener != null) {
						customListener.onDismissScreen();
					}
				} catch (Throwable t) {	}

			}

			@Override
			public void onVungleAdStart() {
				try {
					if (customListener != null) {
						customListener.onPresentScreen();
					}
					EasyTracker easyTracker = EasyTracker.getInstance(VungleSupport.this.activity);
					easyTracker.send(MapBuilder.createEvent("ad","onVungleAdStart","trying", null).build());
				} catch (Throwable t) {	}
			}
		});

		// The Handler is created inside the runnable so it binds to the UI thread's looper.
		// Availability is checked 5000 ms after the request, not at request time.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					public void run() {
						if (VunglePub.isVideoAvailable()) {					
							customListener.onReceivedAd();
						} else {
							customListener.onFailedToReceiveAd();
						}
					}
				}, 5000);
			}
		});

	}


	@Override
	public void showInterstitial() {
		boolean wasAdPlayed = VunglePub.displayAdvert();
		try {
			if (activity != null) {
				if (!wasAdPlayed) {
					EasyTracker easyTracker = EasyTracker.getInstance(activity);
					easyTracker.send(MapBuilder.createEvent("ad","Show Vungle Failed","trying", null).build());   
				} else {
					EasyTracker easyTracker = EasyTracker.getInstance(activity);
					easyTracker.send(MapBuilder.createEvent("ad","Show Vungle worked","trying", null).build());
				}
			}
		} catch (Throwable t) { }
	}

	/**
	 * Returns true only when a video was available and displayAdvert was called, whatever that
	 * call returned. Any throwable, including a missing SDK class, yields false.
	 */
	static boolean tryVungle() {
		try {
			if (VunglePub.isVideoAvailable()) {					
				VunglePub.displayAdvert();
				
				return true;
			} 
		} catch (Throwable t) {}
		return false;
	}
}
