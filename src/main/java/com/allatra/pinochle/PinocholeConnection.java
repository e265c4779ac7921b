/*
 * Builds JSON command messages for the game server and sends them through Connection.sendMessage.
 * Each message carries the connection id, an action code, its payload and the COMMAND_PLAY message
 * type. The codes are 1 for a card, 2 for a pass and 9 for trump; makeBid takes its code from the
 * caller, which is 8 in the strategy. JSON errors are printed rather than thrown.
 */
package com.allatra.pinochle;

import com.allatra.common.game.Connection;
import com.allatra.common.game.MessageData;
import com.allatra.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class PinocholeConnection {


    /**
     * Does nothing when conn is null. A bid of -2 from getBid stands for pass.
     */
    public static void makeBid(Connection conn, int action, int bid) {
        JSONObject obj = new JSONObject();

        if (conn != null) {
            try {
                obj.put("id", conn.mId);
                obj.put("action", action);
                obj.put("bid", bid);
                obj.put(MessageData.MSG_TYPE, MessageData.COMMAND_PLAY);
                Log.e("makeBid", obj.toString());
                conn.sendMessage(obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * There is no null check on conn here; the strategy tests the connection before calling.
     */
    public static void playCard(Connection conn, int card) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("id", conn.mId);
            obj.put("action", 1);
            obj.put(MessageData.MSG_TYPE, MessageData.COMMAND_PLAY);
            obj.put("card", card);
            conn.sendMessage(obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Sends the same action 2 message as makePass, but any exception thrown while building or
     * sending is caught and dropped without logging.
     */
    public static void passCards(Connection conn, long cards) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("id", conn.mId);
            obj.put("cards", cards);
            obj.put("action", 2);
            obj.put(MessageData.MSG_TYPE, MessageData.COMMAND_PLAY);
            conn.sendMessage(obj);
        } catch (Exception ex) {

        }

    }

    public static void nameTrump(Connection conn, int trump) {
        JSONObject obj = new JSONObject();

        if (conn != null) {
            try {
                obj.put("id", conn.mId);
                obj.put("action", 9);
                obj.put("trump", trump);
                obj.put(MessageData.MSG_TYPE, MessageData.COMMAND_PLAY);
                // Logged under the same tag as bids.
                Log.e("makeBid", obj.toString());
                conn.sendMessage(obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    public static void makePass(Connection conn, long pass) {
        JSONObject obj = new JSONObject();

        if (conn != null) {
            try {
                obj.put("id", conn.mId);
                obj.put("action", 2);
                // The cards value is the long bitmask built by getPass.
                obj.put("cards", pass);
                obj.put(MessageData.MSG_TYPE, MessageData.COMMAND_PLAY);
                Log.e("makePass", obj.toString());
                conn.sendMessage(obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }



}
