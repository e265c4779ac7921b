/*
 * Callbacks the host activity implements. SocialServices reports sign-in, sign-out and invitation
 * events through them, and UserProfileFragment casts its activity to this type.
 */
package com.allatra.social;

import com.google.android.gms.games.multiplayer.Invitation;

import org.json.JSONObject;

public interface SocialListener {

	void signedIn();

	void signedOut();
	
	public void joinGame(String serverName,String code);
	
	void startCustomGame();
	
	void receivedInvite(Invitation invite);
	
	void onError(String errorCode,String message);
	
	void showInvite(JSONObject invite);
	
	void joinInviteGame(JSONObject msg);
	
	void declineInviteGame(JSONObject msg);

}
