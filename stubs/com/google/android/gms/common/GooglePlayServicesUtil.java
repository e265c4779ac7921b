// Stand-in for Google Play services (sign-in and multiplayer service, not rebuilt): Play services are always available here.
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {
    public static int isGooglePlayServicesAvailable(Context context) {
        // Always SUCCESS, without checking the device.
        return ConnectionResult.SUCCESS;
    }
}
