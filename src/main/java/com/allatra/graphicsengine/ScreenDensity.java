/*
 * Global density scale, resolution and display metrics read by the sprites.
 */
package com.allatra.graphicsengine;

import android.util.DisplayMetrics;

public class ScreenDensity {
	public static float Scale = 1.0f;
	public static int res = 160;
	public static DisplayMetrics metrics;
}
