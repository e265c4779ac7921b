// Stand-in for Google Play services (sign-in and multiplayer service, not rebuilt): the result of a connection.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
