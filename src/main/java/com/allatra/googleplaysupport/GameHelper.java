/*
 * Wraps one Play services client for an activity and tells a listener when sign-in succeeds or
 * fails. setup must run first, since it creates the client that onStart, onStop and the sign-in
 * methods use. A boolean in the default shared preferences, set by user sign-in and cleared by
 * signOut, decides whether onStart connects by itself.
 */
package com.allatra.googleplaysupport;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Owns the Play services client and reports sign-in to its listener. After a user has signed in
 * once, later starts connect again on their own, until the user signs out.
 */
public class GameHelper implements GoogleApiClient.ConnectionCallbacks {
	public static final int CLIENT_GAMES = 1;
	static final String KEY_AUTO_SIGN_IN = "google_auto_sign_in";

	public interface GameHelperListener {
		void onSignInFailed();

		void onSignInSucceeded();
	}

	Activity mActivity;
	int mClients;
	GoogleApiClient mClient;
	GameHelperListener mListener;
	String mInvitationId;

	public GameHelper(Activity activity, int clientsToUse) {
		mActivity = activity;
		mClients = clientsToUse;
	}

	public void setup(GameHelperListener listener) {
		mListener = listener;
		mClient = new GoogleApiClient(this);
	}

	SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(mActivity);
	}

	public void onStart(Activity activity) {
		// The activity is replaced on each start, so preferences are read through the current one.
		mActivity = activity;
		if (prefs().getBoolean(KEY_AUTO_SIGN_IN, false)) {
			mClient.connect();
		}
	}

	public void onStop() {
		mClient.disconnect();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void beginUserInitiatedSignIn() {
		prefs().edit().putBoolean(KEY_AUTO_SIGN_IN, true).commit();
		mClient.connect();
		// Checked right after connect; a client not yet connected at that moment is reported as a
		// failed sign-in.
		if (!mClient.isConnected()) {
			mListener.onSignInFailed();
		}
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		// No hint means no invitation id.
		mInvitationId = connectionHint == null ? null : connectionHint.getString("invitation");
		mListener.onSignInSucceeded();
	}

	public GoogleApiClient getApiClient() {
		return mClient;
	}

	public String getInvitationId() {
		return mInvitationId;
	}

	public boolean isSignedIn() {
		return mClient != null && mClient.isConnected();
	}

	public void signOut() {
		// Clearing the flag stops later starts from connecting.
		prefs().edit().putBoolean(KEY_AUTO_SIGN_IN, false).commit();
		mClient.disconnect();
	}
}
