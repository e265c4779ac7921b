/*
 * Returns the device API level from Build.VERSION.SDK_INT, falling back to 3 if reading it throws.
 */
package com.allatra.social;

import android.os.Build;
import android.util.Log;

public class Support {

	public static int getPlatformVersion() {
		int version = 3;
		try {
			version = android.os.Build.VERSION.SDK_INT;
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("test", e.toString());
		}
		return version;
	}

}
