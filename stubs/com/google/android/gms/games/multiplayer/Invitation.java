// Stand-in for Google Play services (sign-in and multiplayer service, not rebuilt): an invitation to a room.
package com.google.android.gms.games.multiplayer;

import com.google.android.gms.games.Game;

/**
 * A class with a public constructor here; in Play services, Invitation is an interface.
 */
public class Invitation {
    private final String invitationId;
    private final Participant inviter;
    private final Game game;
    private final long creationTimestamp;

    public Invitation(String invitationId, Participant inviter, Game game, long creationTimestamp) {
        this.invitationId = invitationId;
        this.inviter = inviter;
        this.game = game;
        this.creationTimestamp = creationTimestamp;
    }

    public String getInvitationId() {
        return invitationId;
    }

    public Participant getInviter() {
        return inviter;
    }

    public Game getGame() {
        return game;
    }

    public long getCreationTimestamp() {
        return creationTimestamp;
    }
}
