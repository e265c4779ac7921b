/*
 * Callbacks a remote multiplayer game connection uses to report progress, connection state, chat,
 * errors, the game list, game and invite data, pending game changes and a required upgrade to its
 * client.
 */
package com.allatra.android.net;

import com.google.android.gms.games.multiplayer.realtime.Room;

import java.util.List;

import org.json.JSONObject;

public interface RemoteGameInterface {
    /**
     * Progress codes passed as the first argument of status.
     */
    static final int kProgressConnecting = 1;
    static final int kProgressAuthenticating = 2;
    static final int kRetrievingGameList = 3;

    public void status(int progress, String message);

    public void connected(boolean result);
    public void disconnected();

    public void receivedChat(String sender, String msg);

    public void onError(int code, String message);

    /**
     * Error codes passed as the code argument of onError.
     */
    static final int kErrorNoInternet = 1;
    static final int kErrorConnectionFailure = 2;
    static final int kErrorLostConnection = 3;
    static final int kErrorConnectionTimeout = 4;

    public void gameList(List<GameInfo> result);

    public void gamePlay(JSONObject game);

    public void handleInvite(JSONObject game, String hostNode, String xReference);

    public void createCustomGame(Room room, String uuid);

    public void pendingGameUpdate(JSONObject game);
    public void pendingGameLeave();

    public void mustUpgrade();
}
