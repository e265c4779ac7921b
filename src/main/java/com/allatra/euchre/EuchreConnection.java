/*
 * Builds the JSON commands a client sends to bid, discard and play a card, and passes each one to
 * the connection's sendMessage. Every message carries the connection's mId and COMMAND_PLAY, and
 * its "action" value tells EuchreGameController.processMessage which other fields to read.
 */
package com.allatra.euchre;

import com.allatra.common.game.Connection;
import com.allatra.common.game.MessageData;

import org.json.JSONException;
import org.json.JSONObject;

public class EuchreConnection 
{
	/**
	 * play should be FIRST_ROUND or SECOND_ROUND so that bid and suit are read; suit only decides
	 * trump in the second round.
	 */
	public static void makeBid(Connection conn, int play, int bid, int suit) {
		JSONObject jsonMsg = new JSONObject();
		try {

			jsonMsg.put("id", conn.mId);
			jsonMsg.put("action", play);
			jsonMsg.put("bid", bid);
			jsonMsg.put("suit",suit);
			jsonMsg.put(MessageData.MSG_TYPE, MessageData.COMMAND_PLAY);
			conn.sendMessage(jsonMsg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void discard(Connection conn, int play, int card) {
		if (conn == null) {
		    return;
		}
		JSONObject jsonMsg = new JSONObject();
		try {
			jsonMsg.put("id", conn.mId);
			jsonMsg.put("action", play);
			jsonMsg.put(MessageData.MSG_TYPE, MessageData.COMMAND_PLAY);
			jsonMsg.put("card", card);
			conn.sendMessage(jsonMsg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	public static void playCard(Connection conn, int card) {
	    
	    if (conn == null) {
	        return;
	    }
		JSONObject jsonMsg = new JSONObject();
		try {
			jsonMsg.put("id", conn.mId);
			// Action 3 is EuchreGameModel.TRICK_TACKING, the branch that reads "card".
			jsonMsg.put("action", 3);
			jsonMsg.put(MessageData.MSG_TYPE, MessageData.COMMAND_PLAY);
			jsonMsg.put("card", card);
			conn.sendMessage(jsonMsg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


}
