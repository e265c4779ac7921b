/*
 * A SocialProvider for users without an account. A random id is made once and kept in
 * SharedPreferences under "anonId", the display name is read from "anon_profilename", and the
 * leaderboard, challenge and friend calls do nothing.
 */
package com.allatra.social;

import android.content.SharedPreferences;

import com.allatra.GameEngine2.LazyImageJSONAdapter;
import com.allatra.android.net.GameInfo;
import com.allatra.gameengine.R;

import java.util.UUID;

public class AnonProvider implements SocialProvider {
	SharedPreferences prefs;
	AnonProvider(SharedPreferences p) {
		prefs=p;
		// A stored id is reused. Only when none exists is one made, as "anonId/" plus a random
		// UUID, and it is saved with commit so it is written before the constructor returns.
		id=prefs.getString("anonId", null);
		if(id==null) {
			UUID getUUID=java.util.UUID.randomUUID();
			SharedPreferences.Editor e=prefs.edit();
			id="anonId/"+getUUID.toString();
			e.putString("anonId",id);
			e.commit();
		}
	}
	
	String name;
	String id;
	
	
	@Override
	public void signOut() {
		// Both keys are removed from the preferences, but the id field keeps its value; a fresh id
		// is made only when a later AnonProvider is constructed.
		SharedPreferences.Editor e=prefs.edit();
		e.remove("anon_profilename");
		e.remove("anonId");
		e.commit();
	}
	@Override
	public boolean signedIn() {
		return true;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getFirstName() {
		// The name the profile saves; signOut removes it.
		return prefs.getString("anon_profilename", "Anon");
	}
	@Override
	public int getIconId() {
		return R.drawable.ic_contact_picture;
	}
	@Override
	public void showLeaderBoard(String leaderboard) {
		
	}
	@Override
	public void updateScore(String leaderboard, int pts) {
		
	}
	@Override
	public boolean supportChallenge() {
		
		return false;
	}
	@Override
	public boolean doChallenge(GameInfo g) {
		return false;
	}

	@Override
	public void getFriends(LazyImageJSONAdapter adapter) {
		
	}
}
