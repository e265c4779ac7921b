/*
 * Owns the Facebook and Google backends plus the provider currently signed in, and relays the
 * activity's lifecycle calls to them. Facebook receives create, resume, pause, result, save and
 * destroy. Google receives create, start, stop and result, and is dropped for good if it throws an
 * Error. Login paths set currentProvider and notify the listener, and queries fall back to "", 0
 * or false when nobody is signed in. Google invitations go straight to the Google backend, while
 * JSON invites are passed to the listener.
 */
package com.allatra.social;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.allatra.GameEngine2.LazyImageJSONAdapter;
import com.allatra.android.net.GameInfo;
import com.allatra.googleplaysupport.GameHelper;
import com.google.android.gms.games.multiplayer.Invitation;

import java.util.List;

import org.json.JSONObject;

public class SocialServices {
	/**
	 * Stays null below API level 9 or when construction fails, and is set to null after an Error
	 * in onCreate or onStart. Every Google call is skipped while it is null.
	 */
	GoogleSupport google;
	FacebookSocialProvider facebook;
	boolean useGoogle;
	/**
	 * Null means signed out. Only updateCurrentProvider sets it, and only signout clears it.
	 */
	SocialProvider currentProvider;
	SocialListener listener;

	public SocialServices(Activity activity) {
		// If the Facebook constructor throws, Google is never built. If only the Google
		// constructor throws, Facebook is kept.
		try {
			facebook = new FacebookSocialProvider(activity,this);
			if (Support.getPlatformVersion() >= 9) {
				google = new GoogleSupport(activity,this);
			}
		} catch (IllegalArgumentException e) {

		}
	}

	public void onCreate(Bundle savedInstanceState) {
		if (facebook != null) {
			facebook.onCreate(savedInstanceState);
		}
		// Catching Error means a failing Google setup disables Google support instead of ending
		// the activity.
		try {
			if (google != null) {
				google.onCreate();
			}
		} catch (Error e) {
			google = null;
		}
	}

	public void onResume() {
		if (facebook != null) {
			facebook.onResume();
		}
	}

	public void onPause() {
		if (facebook != null) {
			facebook.onPause();
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (facebook != null) {
			facebook.onActivityResult(requestCode, resultCode, data);
		}

		if (google != null) {
			google.onActivityResult(requestCode, resultCode, data);
		}

	}

	public void onDestroy() {
		if (facebook != null) {
			facebook.onDestroy();
		}
	}

	public void onSaveInstanceState(Bundle outState) {
		if (facebook != null) {
			facebook.onSaveInstanceState(outState);
		}
	}

	public void onStart(Activity activity) {
		try {
			if (google != null) {
				google.onStart(activity);
			}
		} catch (Error e) {
			google = null;
		}

	}

	public void onStop() {
		if (google != null) {
			google.onStop();
		}
	}

	public GameHelper getGoogle() {
		return google == null ? null : google.googleGameHelper;
	}

	public boolean isAuthenticated() {
		return currentProvider!= null?currentProvider.signedIn():false;
	}

	public String getName() {
		return currentProvider!= null?currentProvider.getFirstName():"";
	}

	public String getId() {
		return currentProvider!= null?currentProvider.getId():"";
	}

	/**
	 * The listener hears signedOut even when no provider was current.
	 */
	public void signout() {
		if (currentProvider != null){
			currentProvider.signOut();
			currentProvider = null;
		}
		if (listener != null)
			listener.signedOut();
	}

	/**
	 * A null preferences object does nothing, and the listener is not notified.
	 */
	public void anonLogin(SharedPreferences p) {
		if (p != null)
			updateCurrentProvider(new AnonProvider(p));
		
	}

	public void addChallenge(List<GameInfo> mGameList) {
		// Compares references, so the challenge entry is added only while the Google support
		// object is there and is the current provider.
		if (google != null && google == currentProvider){
			GameInfo gi = new GameInfo("Challenge - Muggins","Challenge a friend to play Muggins","challenge//muggins");
			mGameList.add(gi);
		}
		
	}

	/**
	 * Only identifiers starting with "challenge/" qualify; for example, "challenge//muggins" from
	 * addChallenge matches. The result of doChallenge is ignored, and true is returned once the
	 * call is handed off.
	 */
	public boolean doChallengeGame(GameInfo info) {
		if (currentProvider != null && currentProvider.supportChallenge()) { 
			if (info.identifier.startsWith("challenge/")){
				currentProvider.doChallenge(info);
				return true;
			}
		}
		return false;
	}

	public void declineInvitation(Invitation mInvite) {
		if (google != null)
			google.declineInvitation(mInvite);
		
	}

	public void acceptInvitation(Invitation mInvite) {
		if (google != null)
			google.acceptInvitation(mInvite);
		
	}

	public boolean supportsChallenge() {
		return currentProvider != null? currentProvider.supportChallenge():false;
	}

	public void leaveRoom() {
		if (google != null)
			google.leaveRoom();

		
	}
	
	public void setListener(SocialListener listener){
		this.listener = listener;
	}

	/**
	 * Replaces any previous provider without signing it out. signedIn fires on every call.
	 */
	public void updateCurrentProvider(SocialProvider provider) {
		this.currentProvider = provider;
		if (listener != null)
			listener.signedIn();
		
	}

	public int getIcon() {
		return currentProvider!= null?currentProvider.getIconId():0;
	}

	public void showLeaderBoard(String s) {
		if (currentProvider != null)
			currentProvider.showLeaderBoard(s);
		
	}

	public void getFriends(LazyImageJSONAdapter mFriendsAdapter) {
		if (currentProvider != null)
			currentProvider.getFriends(mFriendsAdapter);
		
	}

	public void handleIntent(Intent intent) {
		if (facebook != null)
			facebook.handleIntent(intent);
		
	}

	/**
	 * Requires setListener to have been called beforehand; the JSON goes unchanged to showInvite.
	 */
	public void onReceiveInvite(JSONObject dataObject) {
		listener.showInvite(dataObject);
		
	}

	public void handleInvite(JSONObject json, String server, String lobby) {
		// The current provider must implement InviteableGameInteface or the cast throws
		// ClassCastException. When no provider is current, the call does nothing.
		InviteableGameInteface gi = (InviteableGameInteface) currentProvider;
		if (gi != null)
			gi.makeInvites(json, server, lobby);
		
	}

	public void acceptInvite(JSONObject msg) {
		listener.joinInviteGame(msg);
		
	}

	public void decinetInvite(JSONObject msg) {
		listener.declineInviteGame(msg);
		
	}
	
}
