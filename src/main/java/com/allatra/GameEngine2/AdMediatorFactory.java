/*
 * Returns a new AdMediator built on the given config on each call.
 */
package com.allatra.GameEngine2;

public class AdMediatorFactory {
	public static AdMediator get(GameActivity activity, AppConfig config) {
		return new AdMediator(config);
	}
}
