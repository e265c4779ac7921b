/*
 * Static helpers that build JSON command objects tagged with the connection's id and an action
 * code, then send them over a Connection. Action codes 1 and 2 match the play and pass branches of
 * the controller's processMessage, while makeBid takes its action code from the caller.
 */
package com.allatra.pinochle;

import com.allatra.common.game.Connection;
import com.allatra.common.game.MessageData;
import com.allatra.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class HeartsConnection {

    public static void makeBid(Connection c, int state,int bid) {
        JSONObject m = new JSONObject();
        // A null connection makes the bid a silent no-op; the other helpers have no such guard.
        if(c !=null) {
            try {
                m.put("id", c.mId);
                m.put("action", state);
                m.put("bid", bid);
                m.put(MessageData.MSG_TYPE, MessageData.COMMAND_PLAY);
                Log.e("makeBid", m.toString());
                c.sendMessage(m);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    public static void discard(Connection c, int state,int card) {
        JSONObject m = new JSONObject();
        // This message carries no message-type field, unlike the other helpers.
        try {
            m.put("id", c.mId);
            m.put("action", state);
            m.put("card", card);
            c.sendMessage(m);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void playCard(Connection c,int card) {
        JSONObject m = new JSONObject();
        try {
            m.put("id", c.mId);
            m.put("action", 1);
            m.put(MessageData.MSG_TYPE, MessageData.COMMAND_PLAY);
            m.put("card", card);
            c.sendMessage(m);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void passCards(Connection c, long cardsPassed) {
        JSONObject m = new JSONObject();
        try {
            m.put("id", c.mId);
            // The passed cards travel as a single long, which the controller reads with getLong.
            m.put("cards", cardsPassed);
            m.put("action", 2);
            m.put(MessageData.MSG_TYPE, MessageData.COMMAND_PLAY);
            c.sendMessage(m);
        } catch (Exception e) {
        }
    }

}
