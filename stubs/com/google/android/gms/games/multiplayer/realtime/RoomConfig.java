// Stand-in for Google Play services (sign-in and multiplayer service, not rebuilt): what a room is made from.
package com.google.android.gms.games.multiplayer.realtime;

import android.os.Bundle;

import java.util.ArrayList;

public class RoomConfig {
    private final Builder builder;

    private RoomConfig(Builder builder) {
        this.builder = builder;
    }

    public static Builder builder(RoomUpdateListener listener) {
        return new Builder(listener);
    }

    public RoomUpdateListener getRoomUpdateListener() {
        return builder.listener;
    }

    public ArrayList<String> getInvitedPlayerIds() {
        return builder.invited;
    }

    public int getVariant() {
        return builder.variant;
    }

    public String getInvitationId() {
        return builder.invitationId;
    }

    public Bundle getAutoMatchCriteria() {
        return builder.autoMatchCriteria;
    }

    public static Bundle createAutoMatchCriteria(int minPlayers, int maxPlayers, long exclusiveBitMask) {
        Bundle criteria = new Bundle();
        criteria.putInt("min_automatch_players", minPlayers);
        criteria.putInt("max_automatch_players", maxPlayers);
        criteria.putLong("exclusive_bit_mask", exclusiveBitMask);
        return criteria;
    }

    public static class Builder {
        final RoomUpdateListener listener;
        final ArrayList<String> invited = new ArrayList<String>();
        int variant = -1;
        String invitationId;
        Bundle autoMatchCriteria;

        Builder(RoomUpdateListener listener) {
            this.listener = listener;
        }

        /**
         * Ignores the listener in this stub, so no peer message reaches it; Play services keeps it
         * in the config.
         */
        public Builder setMessageReceivedListener(RealTimeMessageReceivedListener listener) {
            return this;
        }

        /**
         * Ignores the listener here, so no peer status reaches it, unlike Play services, which
         * keeps it.
         */
        public Builder setRoomStatusUpdateListener(RoomStatusUpdateListener listener) {
            return this;
        }

        public Builder addPlayersToInvite(ArrayList<String> playerIds) {
            invited.addAll(playerIds);
            return this;
        }

        public Builder setVariant(int variant) {
            this.variant = variant;
            return this;
        }

        public Builder setAutoMatchCriteria(Bundle criteria) {
            this.autoMatchCriteria = criteria;
            return this;
        }

        public Builder setInvitationIdToAccept(String invitationId) {
            this.invitationId = invitationId;
            return this;
        }

        public RoomConfig build() {
            return new RoomConfig(this);
        }
    }
}
