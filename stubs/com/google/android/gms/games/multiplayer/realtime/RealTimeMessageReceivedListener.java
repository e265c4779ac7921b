// Stand-in for Google Play services (sign-in and multiplayer service, not rebuilt): hears messages from peers of a room.
package com.google.android.gms.games.multiplayer.realtime;

public interface RealTimeMessageReceivedListener {
    void onRealTimeMessageReceived(RealTimeMessage message);
}
