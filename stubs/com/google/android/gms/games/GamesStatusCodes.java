// Stand-in for Google Play services (sign-in and multiplayer service, not rebuilt): status codes.
package com.google.android.gms.games;

public class GamesStatusCodes {
    public static final int STATUS_OK = 0;
}
