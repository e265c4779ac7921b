package com.allatra.GameEngine2;

/**
 * The keys that the ad custom events take.
 */
public class AppConfig {
	public String amazonKey;
	public String vungleId;

	/**
	 * Either key may be null; AdMediator passes them on as given.
	 */
	public AppConfig(String amazonKey, String vungleId) {
		this.amazonKey = amazonKey;
		this.vungleId = vungleId;
	}
}
