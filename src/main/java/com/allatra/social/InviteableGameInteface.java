/*
 * Contract for a game that sends a JSON invite to a recipient with a title and fills an adapter
 * with friends.
 */
package com.allatra.social;

import com.allatra.GameEngine2.LazyImageJSONAdapter;

import org.json.JSONObject;

public interface InviteableGameInteface {
	
	public void makeInvites(JSONObject invite, String to, String title);

	public void getFriends(LazyImageJSONAdapter lpla);
}
