package com.allatra.gameengine;

import com.allatra.common.game.Connection;
import com.allatra.common.game.GameModel;
import com.allatra.common.game.GameStrategy;

import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.json.JSONObject;

/**
 * For a local game, the client just talks directly to the server.
 * The local connection remembers which server it should send messages
 * to and forwards sendMessage calls to it.
 *
 */
public class LocalConnection extends Connection {
    /**
     * Messages go straight to this game; null after close, so sends are dropped.
     */
    LocalGame mServer;


    public LocalConnection(GameStrategy strategy, boolean autoPlay,
                           GameModel model, ScheduledThreadPoolExecutor timeoutController, String id) {
        super();
        if (model == null) {
            // Fails fast on a null model.
            throw new NullPointerException("Model is null");
        }
        mStrategy = strategy;
        this.autoPlay = autoPlay;
        this.m = model;
        if (id == null) {
            // Without an id, a running UID counter supplies a unique one.
            mId = Integer.toString(UID);
            UID++;
        } else {
            mId = id;
        }
        executor = timeoutController;
    }

    public void connect(LocalGame server) {
        mServer = server;
        // The strategy takes this connection's id, so its moves are attributed to the right seat.
        mStrategy.mId = mId;
    }

    public synchronized void close() {
        mServer = null;
        super.close();
    }

    public synchronized void sendMessage(JSONObject msg) {
        if (mServer != null) {
            mServer.receiveMessage(this, msg);
        }
    }

}
