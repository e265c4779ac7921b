/*
 * Contract a sign-in backend meets, so SocialServices can forward identity, challenge,
 * leaderboard, friend and score calls to whichever backend is current.
 */
package com.allatra.social;

import com.allatra.GameEngine2.LazyImageJSONAdapter;
import com.allatra.android.net.GameInfo;

public interface SocialProvider {

	String getFirstName();

	boolean signedIn();

	boolean supportChallenge();

	boolean doChallenge(GameInfo gameInfo);

	void signOut();

	String getId();

	int getIconId();

	void showLeaderBoard(String string);

	void getFriends(LazyImageJSONAdapter mFriendsAdapter);

	void updateScore(String string, int i);

}
