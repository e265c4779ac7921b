/*
 * Base for bot logic: makePlay picks a move for the player named by mId; save and restore do
 * nothing unless overridden.
 */
package com.allatra.common.game;

import org.json.JSONObject;

public abstract class GameStrategy {

    public String mId;

    public void save(JSONObject dst) {

    }

    public void restore(JSONObject json) {

    }

    public abstract void makePlay(GameModel m, Connection conn);

    public abstract void updateState(JSONObject inMessage);
}
