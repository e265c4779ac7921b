/*
 * Builds JSON command messages for a hearts table and sends each one over the given Connection.
 * Every message carries the connection's id and an action code, which the controller dispatches
 * on: 1 plays a card and 2 passes cards. The bid and discard helpers take their action code from
 * the caller.
 */
package com.allatra.hearts;

import com.allatra.common.game.Connection;
import com.allatra.common.game.MessageData;

import org.json.JSONException;
import org.json.JSONObject;

public class HeartsConnection {


	public static void makeBid(Connection c, int i, int t)
	{
		JSONObject data = new JSONObject();

		// A null connection sends nothing. The other helpers read c.mId without this check.
		if(c != null) {
			try {

				data.put("id", c.mId);
				data.put("action", i);
				data.put("bid", t);
				data.put(MessageData.MSG_TYPE, MessageData.COMMAND_PLAY);
				c.sendMessage(data);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

    public static void discard(Connection c, int action, int card) {

		JSONObject data = new JSONObject();
    		try {

				data.put("id", c.mId);
				data.put("action", action);
				data.put("card", card);
    			c.sendMessage(data);
    		} catch (JSONException e) {
    			e.printStackTrace();
    		}
        }

    public static void playCard(Connection c, int card) {

		JSONObject data = new JSONObject();
    		try {

				data.put("id", c.mId);
				data.put("action", 1);
				data.put(MessageData.MSG_TYPE, MessageData.COMMAND_PLAY);
				data.put("card", card);
    			c.sendMessage(data);
    		} catch (JSONException e) {
    			e.printStackTrace();
    		}
    }

    /**
     * cards is a 64-bit hand mask with one bit per card. The model ignores it unless it is a
     * subset of the sender's hand with exactly three bits set.
     */
    public static void passCards( Connection c, long cards) {
		JSONObject data = new JSONObject();

		try {
			data.put("id", c.mId);
			data.put("cards", cards);
			data.put("action", 2);
			data.put(MessageData.MSG_TYPE, MessageData.COMMAND_PLAY);

			c.sendMessage(data);
		}
		catch(Exception e) {}
    }
}
