// Stand-in for Google Play services (sign-in and multiplayer service, not rebuilt): the signed-in player is one fixed stand-in player; rooms are made at once from their config and
// answered to its listener; the invitation listener is kept so that an invitation can be delivered to it.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.multiplayer.Multiplayer;
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.realtime.RoomEntity;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateListener;

public class Games {
    public static final PlayersApi Players = new PlayersApi();
    public static final RealTimeMultiplayerApi RealTimeMultiplayer = new RealTimeMultiplayerApi();
    public static final InvitationsApi Invitations = new InvitationsApi();
    public static final LeaderboardsApi Leaderboards = new LeaderboardsApi();

    public static class PlayersApi {
        public static final Player STAND_IN = new Player("Play Games Player", "g1001");

        public Player getCurrentPlayer(GoogleApiClient client) {
            return client.isConnected() ? STAND_IN : null;
        }
    }

    public static class RealTimeMultiplayerApi {
        private static int rooms;

        public void create(GoogleApiClient client, RoomConfig config) {
            String roomId = "room" + (++rooms);
            config.getRoomUpdateListener().onRoomCreated(GamesStatusCodes.STATUS_OK,
                    new RoomEntity(roomId, PlayersApi.STAND_IN.getPlayerId(), config));
        }

        public void join(GoogleApiClient client, RoomConfig config) {
            // The joined room takes the invitation id as its room id, and its listener is told
            // before join returns.
            config.getRoomUpdateListener().onJoinedRoom(GamesStatusCodes.STATUS_OK,
                    new RoomEntity(config.getInvitationId(), null, config));
        }

        public void leave(GoogleApiClient client, RoomUpdateListener listener, String roomId) {
            listener.onLeftRoom(GamesStatusCodes.STATUS_OK, roomId);
        }

        /** The invitations declined, in order. */
        public final java.util.List<String> declined = new java.util.ArrayList<String>();

        public void declineInvitation(GoogleApiClient client, String invitationId) {
            declined.add(invitationId);
        }

        public Intent getSelectOpponentsIntent(GoogleApiClient client, int minPlayers, int maxPlayers) {
            return new Intent("com.google.android.gms.games.SELECT_OPPONENTS")
                    .putExtra(Multiplayer.EXTRA_MIN_AUTOMATCH_PLAYERS, minPlayers)
                    .putExtra(Multiplayer.EXTRA_MAX_AUTOMATCH_PLAYERS, maxPlayers);
        }
    }

    public static class InvitationsApi {
        public OnInvitationReceivedListener listener;

        public void registerInvitationListener(GoogleApiClient client, OnInvitationReceivedListener listener) {
            this.listener = listener;
        }
    }

    public static class LeaderboardsApi {
        public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
            return new Intent("com.google.android.gms.games.VIEW_LEADERBOARD").putExtra("leaderboard", leaderboardId);
        }
    }
}
