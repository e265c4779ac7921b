// Stand-in for Google Play services (sign-in and multiplayer service, not rebuilt): a message between peers of a room.
package com.google.android.gms.games.multiplayer.realtime;

public class RealTimeMessage {
}
