// Stand-in for Google Play services (sign-in and multiplayer service, not rebuilt): a room made from its config: the stand-in player created it or joined it, and the invited
// players are its other participants.
package com.google.android.gms.games.multiplayer.realtime;

import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.multiplayer.Participant;

import java.util.ArrayList;

public class RoomEntity implements Room {
    private final String roomId;
    private final String creatorId;
    private final int variant;
    private final ArrayList<Participant> participants = new ArrayList<Participant>();

    public RoomEntity(String roomId, String creatorId, RoomConfig config) {
        this.roomId = roomId;
        this.creatorId = creatorId;
        this.variant = config.getVariant();
        Player me = Games.Players.STAND_IN;
        participants.add(new Participant(me, "p_" + me.getPlayerId(), 2));
        for (String playerId : config.getInvitedPlayerIds()) {
            participants.add(new Participant(new Player(playerId, playerId), "p_" + playerId, 1));
        }
    }

    public String getRoomId() {
        return roomId;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public String getDescription() {
        return "Room " + roomId + " with " + participants.size() + " players";
    }

    public int getVariant() {
        return variant;
    }

    public ArrayList<Participant> getParticipants() {
        return participants;
    }
}
