/*
 * Shows a banner in the bottomBanner container and keeps at most one interstitial ready for the
 * activity. setupAdMediator stores the keys and asks for the first banner. prepInterstial starts a
 * chain of requests through request, tracked by the loaded and requesting fields, and
 * showInterstitialAd uses up what loaded holds.
 */
package com.allatra.GameEngine2;

import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;

import com.allatra.admob.AmazonBannerAdapter;
import com.allatra.admob.AmazonInterstitial;
import com.allatra.gameengine.R;
import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBannerListener;
import com.google.ads.mediation.customevent.CustomEventInterstitial;
import com.google.ads.mediation.customevent.CustomEventInterstitialListener;

/**
 * Plays the mediation part with the project's custom events: an Amazon banner in bottomBanner, and
 * an interstitial from the first of Amazon, Vungle (publisher SDK) and Vungle (old SDK) that fills.
 */
public class AdMediator {
	AppConfig config;
	AmazonBannerAdapter banner;
	/** The interstitial that loaded and waits to be shown, or null. */
	CustomEventInterstitial loaded;
	/**
	 * True while a chain of requests runs; together with loaded it keeps prepInterstial from
	 * starting a second chain.
	 */
	boolean requesting;

	AdMediator(AppConfig config) {
		this.config = config;
	}

	public void setupAdMediator(GameActivity activity) {
		if (config != null) {
			AmazonBannerAdapter.setKey(config.amazonKey);
			com.allatra.admob.VungleSupport.vungleId = config.vungleId;
		}
		com.allatra.admob.VungleSupport.onCreate(activity);
		requestBanner(activity);
	}

	void requestBanner(final GameActivity activity) {
		// The previous adapter is destroyed before a new one takes its place.
		if (banner != null) {
			banner.destroy();
		}
		banner = new AmazonBannerAdapter();
		// Tablets get the leaderboard size, other devices the standard banner.
		AdSize size = activity.isTablet() ? AdSize.IAB_LEADERBOARD : AdSize.IAB_BANNER;
		banner.requestBannerAd(new CustomEventBannerListener() {
			@Override
			public void onReceivedAd(View view) {
				ViewGroup container = (ViewGroup) activity.findViewById(R.id.bottomBanner);
				// Emptied first so the container holds only the newest ad view.
				container.removeAllViews();
				container.addView(view);
				// Posted so updateAdSize runs on a later turn of the UI queue, once the added view
				// can have been laid out.
				container.post(new Runnable() {
					@Override
					public void run() {
						activity.mCardView.updateAdSize();
					}
				});
			}

			@Override
			public void onFailedToReceiveAd() {
			}
		}, activity, "amazon", config == null ? null : config.amazonKey, size, new MediationAdRequest(), null);
	}

	public void prepInterstial(GameActivity activity) {
		if (loaded == null && !requesting) {
			requesting = true;
			request(activity, new CustomEventInterstitial[] { new AmazonInterstitial(),
					new com.allatra.admob.VungleSupport(), new VungleSupport() }, 0);
		}
	}

	/** Asks the custom event at index, and the next one when it does not fill. */
	void request(final GameActivity activity, final CustomEventInterstitial[] order, final int index) {
		// Past the end every source has failed: requesting is cleared with loaded still null, so
		// the next prepInterstial starts over from Amazon.
		if (index >= order.length) {
			requesting = false;
			return;
		}
		final CustomEventInterstitial event = order[index];
		event.requestInterstitialAd(new CustomEventInterstitialListener() {
			@Override
			public void onReceivedAd() {
				loaded = event;
				requesting = false;
			}

			@Override
			public void onFailedToReceiveAd() {
				// A failure moves on to the next source in the same order.
				request(activity, order, index + 1);
			}

			@Override
			public void onPresentScreen() {
			}

			@Override
			public void onDismissScreen() {
			}
		}, activity, "interstitial", null, new MediationAdRequest(), null);
	}

	public void showInterstitialAd(GameActivity activity) {
		if (loaded != null) {
			loaded.showInterstitial();
			// Cleared after showing, so the next prepInterstial loads a fresh ad.
			loaded = null;
		} else {
			VungleSupport.tryVungle();
		}
	}

	public void onConfigurationChanges(GameActivity activity, Configuration newConfig) {
		// Any configuration change, such as a rotation, replaces the banner.
		requestBanner(activity);
	}

	public void onPause() {
		com.allatra.admob.VungleSupport.onPause();
	}

	public void onResume() {
		com.allatra.admob.VungleSupport.onResume();
	}

	public void onDestroy() {
		if (banner != null) {
			banner.destroy();
		}
		AmazonInterstitial.onDestroy();
	}
}
