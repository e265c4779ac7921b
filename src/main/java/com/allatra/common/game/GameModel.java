/*
 * Read view of a game's state, loaded from and written to JSON, with name, id, points, away,
 * winner and finish-position queries for each seat index.
 */
package com.allatra.common.game;

import org.json.JSONException;
import org.json.JSONObject;

public interface GameModel {

    public abstract void deserialize(JSONObject o) throws JSONException;

    abstract JSONObject serialize() throws JSONException;

    public int getNumPlayers();

    public String getPlayer(int num);
    public String getPlayerId(int num);

    public int getPoints(int pos);

    public boolean getIsAway(int pos);

    public boolean getIsWinner(int pos);

    public boolean isGameOver();

    public int getFinishPosition(int pos);

    public int getCurrentIndex();
}
