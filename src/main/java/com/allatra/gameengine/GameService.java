/*
 * An abstract Android Service that holds at most one GameInterface, the current game session, and
 * forwards the activity's calls to it. Nearly every forwarding method checks mGameInterface for
 * null and returns a default when there is no session: disconnected state, id "-1", false, an
 * empty log, or null. Clients reach the service through the binder returned by onBind. Game data
 * flows back through notifyListener to the user strategy and the ConnectionListener. Subclasses
 * supply starting and restoring a local game, the game class and the player counts.
 */
package com.allatra.gameengine;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.allatra.android.logger.AppLog;
import com.allatra.android.net.GameInfo;
import com.allatra.android.net.RemoteGameInterface;
import com.allatra.common.game.ConnectionListener;
import com.allatra.common.game.GameModel;
import com.allatra.common.game.GameStrategy;
import com.allatra.common.game.MessageData;
import com.google.android.gms.games.multiplayer.realtime.Room;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The core of the game engine is the GameService class.
 * It might hold a local game or one that's connected to a server,
 * so the GameService basically wraps a GameInterface.
 * Main activity passes a Connection Listener to the service.  The data gets forwarded from whatever
 * GameInterface it wraps.
 */
public abstract class GameService extends Service {
    /**
     * Session state codes; getState falls back to kStateDisconnected when no game interface is
     * held.
     */
    public static final int kStateDisconnected = 0;
    public static final int kStateLobby = 1;
    public static final int kStatePending = 2;
    public static final int kStatePlaying = 3;
    public static final String ACTION_FOREGROUND = "com.allatra.gameengine.FOREGROUND";
    /**
     * These are static and writable, so every instance of the service shares them.
     */
    public static String appName = "Spades!";
    public static String runningStr = "Spades! game in progress.";
    public static Class<?> intentClass;
    public static int numPlayers = 4;
    public static int icon;


    GameStrategy mStrategy;
    /**
     * The same binder is returned for every bind, and its getService hands back this service so a
     * bound client can call it directly.
     */
    private final IBinder mBinder = new GameServiceClientBinder();
    protected ConnectionListener mListener;
    protected Activity mActivity;

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    /**
     * Delegates to the held interface, or reports disconnected when none is set; both branches log
     * at error level.
     */
    public int getState() {
        int state;
        if (mGameInterface!= null)
        {
            Log.e("Gameservice", "have interface");

            state = mGameInterface.getState();
        }
        else
        {
            state = kStateDisconnected;
            Log.e("Gameservice", "no interface");
        }

        return state;
    }

    public class GameServiceClientBinder extends Binder {
        public GameService getService() {
            return GameService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * The single current session, where null means no game. disconnect clears it and
     * startRemoteGame replaces it.
     */
    public GameInterface mGameInterface;

    @Override
    public void onDestroy() {
        AppLog.log("Destorying GameService");
    }

    public String gameId;
    public String lobbyId;

    /**
     * A NullPointerException thrown from inside the session's cancelJoin is caught here, so
     * cancelling never passes that error to the caller.
     */
    public void cancelJoin() {
        try
        {
            if (mGameInterface != null) {
                mGameInterface.cancelJoin();
            }
        }
        catch (NullPointerException e) {

        }
    }
    public void disconnect(boolean cancelled) {
        if (mGameInterface != null) {
            mGameInterface.disconnect(cancelled);
        }
        // The reference is dropped even when there was no session. Afterwards getState reports
        // kStateDisconnected and the forwarding methods do nothing.
        mGameInterface = null;
    }

    public String getId() {
        return (mGameInterface == null) ? "-1" : mGameInterface.getId();
    }

    public boolean isGameRunning() {
        return (mGameInterface != null) ? mGameInterface.isGameRunning() : false;
    }

    public synchronized void joinGame(String remoteResponse, String playerHand) {
        AppLog.log("GameService:JoinGame");
        // The field is read into a local once, so a disconnect that nulls it between the check and
        // the call cannot cause a NullPointerException.
        GameInterface gameInterface = mGameInterface;
        if (gameInterface != null) {
            gameInterface.joinGame(remoteResponse, playerHand);
        }
    }

    public void getLobby() {
        if (mGameInterface != null) {
            mGameInterface.getLobby();
        }
    }

    public void cleanup() {

    }

    /**
     * Only a remote session that is still running is reconnected; local sessions and stopped
     * sessions are left alone.
     */
    public void connect() {
        if (mGameInterface != null
                && mGameInterface.isRemoteGame()
                && mGameInterface.isGameRunning()) {
            mGameInterface.connect();
        }
    }

    public abstract void startLocalGame();

    /**
     * Null chat strings are dropped before they reach the session.
     */
    public synchronized void sendChat(String chatString) {
        if (mGameInterface != null
                && chatString != null) {
            mGameInterface.sendChat(chatString);
        }
    }

    public boolean supportChat() {
        return (mGameInterface != null) ? mGameInterface.canChat() : false;
    }

    public abstract Class<?> getGameClass(int mPlayMode);

    /**
     * Default server port and host; they are public and non-final, so a subclass can override
     * them.
     */
    public int getPort() {
        return 8080;
    }

    public String getHost() {
        return "live.cardgames.example";
    }


    public abstract boolean restoreLocalGame(JSONObject ds);

    public boolean hasListeners() {
        return mListener != null;
    }

    /**
     * @param object message with player list
     * @param currentIndex index of player
     * @return online id
     */
    public String getIdForIndex(JSONObject object, int currentIndex) {
        return null;
    }

    public void createCustomGame(Room room, String friendGuestRoom) {
        if (mGameInterface != null) {
            mGameInterface.createCustomGame(room, friendGuestRoom);
        }
    }

    /**
     * With no session, or a local one, isRemoteGame is false, so a new remote session is started
     * without an auth token before joining. A remote session that already exists is joined
     * directly, running or not.
     */
    public void joinRemoteGame(String id, String auth) {
        if (!isRemoteGame())
        {
            startRemoteGame(null);
        }
        joinGame(id, auth);
    }

    /**
     * A running remote session gets back() instead of being replaced. Otherwise any existing
     * session, whether local or a stopped remote one, is replaced by a new RemoteGame built from
     * gameId and lobbyId, which is then started.
     */
    public void startRemoteGame(String authToken) {
        if (mGameInterface != null
                && mGameInterface.isRemoteGame()
                && mGameInterface.isGameRunning()) {
            mGameInterface.back();
        }
        else {
            mGameInterface = new RemoteGame(this, authToken, gameId, lobbyId);
            mGameInterface.start();
        }
    }

    public void declineInvite(Room room, List<String> participantIds) {
        if (mGameInterface != null) {
            mGameInterface.declineInvite(room, participantIds);
        }
    }

    public void endGame(boolean startPlayer) {
        if (mGameInterface != null) {
            mGameInterface.endGame(startPlayer);
        }
    }

    public void setState(int state) {
        if (mGameInterface != null) {
            mGameInterface.setState(state);
        }
    }

    /**
     * With no session there is nothing to save, so it reports success.
     */
    public boolean save() {
        return (mGameInterface != null) ? mGameInterface.save() : true;
    }

    /**
     * A remote session restores itself, while a local session already held returns false without
     * reading anything. With no session, the saved local game is read from the LocalNetworkGame
     * file as one UTF string, parsed as JSON and passed to restoreLocalGame. A missing file, a
     * read error or bad JSON all return false.
     */
    public boolean restore() {
        if (mGameInterface != null) {
            if (mGameInterface.isRemoteGame()) {
                return mGameInterface.restore();
            }
        }
        else {
            FileInputStream fis;
            try {
                // setActivity must have been called first, because the file is opened through the
                // stored activity.
                fis = getActivity().openFileInput(LocalNetworkGame.filename);
                String data;
                // closed once read, whether or not the read succeeds
                try (DataInputStream dataIn = new DataInputStream(fis)) {
                    data = dataIn.readUTF();
                }
                JSONObject j = new JSONObject(data);
                return restoreLocalGame(j);
            } catch (FileNotFoundException e) {
                return false;
            }
            catch (IOException | JSONException e)
            {
                return false;
            }
        }
        return false;
    }

    public void addChallenge(List<GameInfo> mGameList) {
    }

    public Activity getActivity() {
        return mActivity;
    }

    public abstract int getNumPlayers(int gameType);

    public void onGameOver(GameModel gameModel) {

    }

    public String getLog() {
        return (mGameInterface != null) ? mGameInterface.getLog() : "";
    }

    public void setUserStrategy(GameStrategy strategy) {
        mStrategy = strategy;
    }

    /**
     * Only "boardState" and play-command messages update the user strategy. Every message,
     * including those two, then goes to the ConnectionListener if one is set. A message without a
     * type string is logged and still forwarded to the listener.
     */
    public void notifyListener(JSONObject controller) {
        GameStrategy user = getUserStrategy();
        if (user != null) {
            try {
                String type = controller.getString("type");
                if (type.equals("boardState") || type.equals(MessageData.COMMAND_PLAY)) {
                    user.updateState(controller);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (mListener != null) {
            mListener.onData(controller);
        }
    }

    public void setListener(ConnectionListener cl) {
        mListener = cl;
    }


    public void sendMessage(JSONObject controller) {
        if (mGameInterface != null) {
            mGameInterface.sendMessage(controller);
        }
    }

    public GameStrategy getUserStrategy() {
        return mStrategy;
    }

    public boolean isRemoteGame() {
        return (mGameInterface != null) ? mGameInterface.isRemoteGame() : false;
    }

    public RemoteGameInterface uiListener;

    public void setUIListener(RemoteGameInterface c) {
        uiListener = c;
    }

    public void back() {
        if (mGameInterface != null) {
            mGameInterface.back();
        }
    }

    /**
     * Returns null when there is no session.
     */
    public GameStrategy getStrategy(String id) {
        return (mGameInterface != null) ? mGameInterface.getStrategy(id) : null;
    }

    public void startInviteGame(GameInfo gameInfo, JSONArray participantIds) {
        if (mGameInterface != null) {
            mGameInterface.startInviteGame(gameInfo, participantIds);
        }
    }

}
