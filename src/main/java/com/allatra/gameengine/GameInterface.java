/*
 * Declares the operations that any game session, local or remote, must offer: connecting and
 * joining, chat, state get and set, save and restore, messaging, invites and per-player
 * strategies. GameService holds one implementation at a time and forwards most of its public calls
 * to it after a null check.
 */
package com.allatra.gameengine;

import com.allatra.android.net.GameInfo;
import com.allatra.common.game.GameStrategy;
import com.google.android.gms.games.multiplayer.realtime.Room;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public interface GameInterface {
    String getLog();

    String getId();

    boolean isGameRunning();

    void joinGame(String other, String players);

    void connect();

    void back();

    void endGame(boolean adTime);

    boolean save();

    boolean restore();

    void start();

    /**
     * GameService reports kStateDisconnected in place of this value whenever it holds no
     * implementation.
     */
    void setState(int state);

    int getState();

    void disconnect(boolean cancelled);

    void cancelJoin();

    void sendMessage(JSONObject command);

    boolean isRemoteGame();

    void getLobby();

    void sendChat(String chatString);

    boolean canChat();

    void setChat(boolean enabled);

    public void createCustomGame(Room room, String friendGuestRoom);

    void declineInvite(Room room, List<String> participantIds);

    GameStrategy getStrategy(String id);

    void startInviteGame(GameInfo gameInfo, JSONArray participantIds);

}
