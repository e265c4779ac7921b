/*
 * Delivers incoming JSON game messages to a listener and, when autoPlay is on, to a strategy that
 * answers with plays. receiveMessage hands each message to the executor to run 5 ms later, so the
 * listener and the strategy run on the executor's thread, not the caller's. The model is shared:
 * each delivery or timeout overwrites it from a message before the strategy reads it.
 */
package com.allatra.common.game;

import java.util.Random;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class Connection {

    protected static int UID = 1;
    public ConnectionListener mListener;
    public String mId;
    Random r = new Random();
    public GameStrategy mStrategy;
    protected GameModel m;
    String name;
    protected ScheduledThreadPoolExecutor executor;

    public Connection() {
    }

    public Connection(GameStrategy strategy, boolean autoPlay, GameModel model, ScheduledThreadPoolExecutor executor) {

        mStrategy = strategy;
        this.autoPlay = autoPlay;
        m = model;
        this.executor = executor;

    }

    public String getName() {
        return name;
    }

    void setName(String nameStr) {
        name = nameStr;
    }

    /**
     * Clearing the executor makes later receiveMessage calls drop their messages; tasks already
     * scheduled still run, but they see a null listener.
     */
    public synchronized void close() {
        executor = null;
        mListener = null;
    }

    JSONObject lastMsg;

    /**
     * Does nothing once close has run. The task keeps its own message, so autoPlay loads that
     * message into the shared model only when the task runs.
     */
    public synchronized void receiveMessage(JSONObject msg) {
        if (executor != null) {
            // chat messages are not kept as the last message replayed on timeout

            if (!msg.optString(MessageData.MSG_TYPE, "").equals(MessageData.COMMAND_CHAT))
                lastMsg = msg;
            executor.schedule(new Runnable() {
                @Override
                public void run() {
                    // Read once inside the task, because close may clear the listener after
                    // scheduling or between the check and the call.
                    ConnectionListener listener = mListener;
                    if (listener != null)
                        listener.onData(msg);
                    if (autoPlay) {
                        try {
                            m.deserialize(msg);
                            mStrategy.makePlay(m, Connection.this);
                        } catch (JSONException e) {

                            e.printStackTrace();
                        }
                    }
                }
            }, 5, TimeUnit.MILLISECONDS);
        }
    }

    public synchronized void receiveChatMessage(String src, String data) {
    }


    /**
     * A bone of -1 is what the strategy sends when it has no legal tile; dst carries the side
     * constant chosen for the play.
     */
    public void sendPlay(int bone, int dst) {
        JSONObject msg = new JSONObject();
        try {
            msg.put(MessageData.MSG_TYPE, MessageData.COMMAND_PLAY);
            msg.put("id", mId);
            msg.put("boneToPlay", bone);
            msg.put("dst", dst);
            sendMessage(msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public synchronized void sendMessage(JSONObject msg) {
    }


    void disconnect() {
    }

    public boolean autoPlay;

    /**
     * Replays the last non-chat message through the strategy as if it had just arrived; lastMsg
     * stays null until such a message has been received.
     */
    public void timedOut() {
        try {
            m.deserialize(lastMsg);
            mStrategy.makePlay(m, this);
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    public void saveStrategy(JSONObject dst) {
        mStrategy.save(dst);
    }

    public void restoreStrategy(JSONObject json) {
        mStrategy.restore(json);
    }

    /**
     * Must follow setting mId, so the strategy can match the current player's id against its own.
     */
    public void connect() {
        mStrategy.mId = mId;
    }
}
