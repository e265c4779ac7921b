// Stand-in for Google Play services (sign-in and multiplayer service, not rebuilt): a room.
package com.google.android.gms.games.multiplayer.realtime;

public interface Room {
    String getRoomId();

    String getCreatorId();

    String getDescription();

    int getVariant();
}
