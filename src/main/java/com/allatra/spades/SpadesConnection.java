/*
 * Builds JSON command messages for spades actions and sends each one through a Connection, tagging
 * it with that connection's id. The action codes match the ones the controller's processMessage
 * branches on: 0 for a bid, 1 for a card, 2 for passed cards and 6 for showing cards. Each method
 * is a standalone static call with no shared state.
 */
package com.allatra.spades;

import com.allatra.common.game.Connection;
import com.allatra.common.game.MessageData;
import com.allatra.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class SpadesConnection
{
	static public void makeBid(Connection connection, int action, int bid)
	{
		JSONObject object = new JSONObject();
		// A null connection makes the call a no-op, and JSON errors are printed rather than
		// thrown.
		if (connection != null)
			try
			{
				object.put("id", connection.mId);
				object.put("action", action);
				object.put("bid", bid);
				object.put(MessageData.MSG_TYPE, MessageData.COMMAND_PLAY);
				Log.e("makeBid", "make bid " + object.toString());
				connection.sendMessage(object);
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
	}
	
	static public void discard(Connection connection, int action, int card)
	{
			JSONObject jsonObj = new JSONObject();

			try
			{
				jsonObj.put("id", connection.mId);
				jsonObj.put("action", action);
				jsonObj.put("card", card);
				connection.sendMessage(jsonObj);
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
	}
	
	static public void playCard(Connection connection, int card)
	{
		JSONObject obj = new JSONObject();

		try
		{
			obj.put("id", connection.mId);
			// Action 1 is what processMessage treats as a card play, accepted only while tricks
			// are being taken.
			obj.put("action", 1);
			obj.put(MessageData.MSG_TYPE, MessageData.COMMAND_PLAY);
			obj.put("card", card);
			connection.sendMessage(obj);
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
	
	static public void passCards(Connection connection,  long cards)
	{
		JSONObject object = new JSONObject();
		try
		{
			object.put("id", connection.mId);
			// The cards are sent as one long bit set, which the controller reads back with
			// getLong.
			object.put("cards", cards);
			object.put("action", 2);
			object.put(MessageData.MSG_TYPE, MessageData.COMMAND_PLAY);
			connection.sendMessage(object);
		} catch (Exception e1)
		{
		}
	}
	
	static public void showCards(Connection connection)
	{
		JSONObject jsonObj = new JSONObject();

		try
		{
			jsonObj.put("id", connection.mId);
			jsonObj.put("action", 6);
			jsonObj.put(MessageData.MSG_TYPE, MessageData.COMMAND_PLAY);
			connection.sendMessage(jsonObj);
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
}
