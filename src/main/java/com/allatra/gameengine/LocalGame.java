/*
 * Runs a game entirely on the device. The constructor creates one LocalConnection per player,
 * connects each back to this object and hands them all to the GameController with timeouts turned
 * off. Messages sent by any connection are queued and processed one at a time on the controller's
 * shared executor, and the network object is told when the model reports the game over. start must
 * be called after construction; shutdown cancels the controller timeout and closes every
 * connection.
 */
package com.allatra.gameengine;

import com.allatra.common.game.Connection;
import com.allatra.common.game.GameController;
import com.allatra.common.game.GameModel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handle a local, single device game
 */
public class LocalGame {
    public List<Connection> localConnections = new ArrayList<Connection>();
    GameController controller;
    /**
     * Holds at most 100 pending messages; add throws IllegalStateException when the queue is full.
     */
    ArrayBlockingQueue<JSONObject> workQueue = new ArrayBlockingQueue<JSONObject>(100);
    LocalNetworkGame network;

    public LocalGame(LocalNetworkGame networkGame, int numplayers, GameController aController, GameModel model) {
        network = networkGame;
        controller = aController;

        for (int i = 0; i < numplayers; i++) {
            String id = null;
            // With a model, each connection reuses that model's player id at the same index;
            // otherwise LocalConnection generates a numeric id.
            if (model != null) {
                id = model.getPlayer(i);
            }
            localConnections.add((new LocalConnection(controller.getStrategy(), true, controller.createModel(), GameController.timeoutController, id)));
        }
        //connect the local connections to this
        for (Connection conn : localConnections) {
            LocalConnection local = (LocalConnection) conn;
            local.connect(this);
        }

        //this is a local game, so turn off the timeouts on the controller
        controller.timeoutDuration = 0;
        controller.init(localConnections);
    }


    public void receiveMessage(Connection c, JSONObject msg) {
        // Each call queues one drain task. A task that finds the queue already emptied by an
        // earlier task simply exits, so several tasks can share the work of one burst of messages.
        workQueue.add(msg);
        //process the queued messages on the controller's executor
        //and tell the network when the game is over
        GameController.timeoutController.execute(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    JSONObject nextMsg = workQueue.poll();
                    if (nextMsg == null) {
                        break;
                    }
                    try {
                        controller.processMessage(nextMsg);
                        // The game-over check runs after every processed message.
                        if (controller.getGameModel().isGameOver()) {
                            network.gameOver(controller.getGameModel());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }


    /**
     * Replaces every connection whose id matches the new one's (two null ids also match), connects
     * the new one to this game and calls controller.refresh on it. When no id matches, nothing
     * changes.
     */
    public synchronized void rejoin(LocalConnection mConnection) {
        for (int i = 0; i < localConnections.size(); i++) {
            Connection old = localConnections.get(i);
            if (old.mId != null ? old.mId.equals(mConnection.mId) : mConnection.mId == null) {
                localConnections.set(i, mConnection);
                mConnection.connect(this);
                controller.refresh(mConnection);
            }
        }
    }

    public void shutdown() {
        if (controller != null) {

            controller.cancelTimeout();

        }
        for (Connection conn : localConnections) {
            conn.close();
        }
    }

    /**
     * Throws Error when no controller is set; a JSONException from startGame is caught and
     * ignored.
     */
    public void start() throws Error {
        if (controller == null) {
            throw new Error("Local Game:start controller is null");
        } else {
            try {
                controller.startGame();

            } catch (JSONException e) {

            }
        }
    }


}
