// Stand-in for Google Play services (sign-in and multiplayer service, not rebuilt): a player in a room or an invitation.
package com.google.android.gms.games.multiplayer;

import android.net.Uri;

import com.google.android.gms.games.Player;

public class Participant {
    private final Player player;
    private final String participantId;
    private final int status;

    public Participant(Player player, String participantId, int status) {
        this.player = player;
        this.participantId = participantId;
        this.status = status;
    }

    public String getDisplayName() {
        return player.getDisplayName();
    }

    public Player getPlayer() {
        return player;
    }

    public String getParticipantId() {
        return participantId;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Always null; Play services gives existing image URIs.
     */
    public Uri getHiResImageUri() {
        return null;
    }

    public Uri getIconImageUri() {
        return null;
    }
}
