/*
 * Base for controllers that set up players, start a game, apply incoming messages and push the
 * model back out; subclasses supply these steps and the strategy for bot players. Logging, log
 * text, model creation and timeout cancelling return null or empty results, or do nothing, unless
 * overridden.
 */
package com.allatra.common.game;

import com.allatra.util.Logger;

import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class GameController {
    public GameModel createModel() {
        return null;
    }

    /**
     * One static single-thread scheduler shared by every controller instance.
     */
    public static ScheduledThreadPoolExecutor timeoutController = new ScheduledThreadPoolExecutor(1);

    public int timeoutDuration = 30;
    public String getLog() {
        return "";
    }

    public void setLog(String log) {
    }


    public void cancelTimeout() {
    }

    public abstract GameStrategy getStrategy();


    public abstract void startGame() throws JSONException;

    public abstract void refresh(Connection conn);

    public abstract void transmitModel() throws JSONException;

    public abstract GameModel getGameModel();

    public abstract void setGameModel(GameModel o);
    public abstract void init(List<Connection> players);

    public void setLogger(Logger logger) {
    }

    public Logger getLogger() {
        return null;
    }

    public abstract void processMessage(JSONObject inMessage) throws JSONException;
}
