/*
 * Shows a sign-in dialog that offers Facebook, Google Play games, a plain close button and an
 * anonymous login, and closes itself once a choice takes effect. Whoever shows it sets
 * socialService first: the Google button reaches the sign-in helper through it, and the anonymous
 * button hands the shared preferences to it. Facebook results come back through the LoginButton
 * callbacks. Google results arrive later through the game helper, after the dialog has closed.
 */
package com.allatra.social;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.allatra.gameengine.R;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.SignInButton;

public class LoginFragment extends DialogFragment {
	/**
	 * Set from outside after construction. If it is null, the anonymous button only saves the
	 * name, and the Google button only closes the dialog, because the NullPointerException there
	 * is caught.
	 */
	public SocialServices socialService;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getDialog().setTitle("Sign In");
		View v = inflater.inflate(R.layout.login_fragment, container, false);

		LoginButton login = (LoginButton) v
				.findViewById(R.id.facebook_login_button);
		// Binding the button to this fragment routes the Facebook login activity result back
		// through it.
		login.setFragment(this);
		login.setUserInfoChangedCallback(
				new LoginButton.UserInfoChangedCallback() {
					@Override
					public void onUserInfoFetched(GraphUser user) {
						// A non-null user means Facebook login completed. dismiss is wrapped
						// because it throws IllegalStateException once the fragment state has
						// already been saved.
						if (user != null) {
							try{
							  dismiss();
							}
							catch(IllegalStateException e){}
								  
						}
					}
				});

		login.setOnErrorListener(
				new LoginButton.OnErrorListener() {
					@Override
					public void onError(FacebookException faceEx) {
					
						
						// A cancelled login is not treated as an error, and the dialog stays open
						// for another choice. Any other failure is shown as a toast and then
						// closes the dialog.
						if (faceEx != null
								&& !(faceEx instanceof FacebookOperationCanceledException)) {
							
							showError(faceEx);

							try{
							  dismiss();
							}
							catch(IllegalStateException | NullPointerException e){}
						}
					}
				});
		// Google sign-in needs API level 9 or higher and Play services reporting SUCCESS. In every
		// other case the whole sign_in_bar is hidden.
		if (Support.getPlatformVersion() >= 9) {
			if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(v
					.getContext()) == ConnectionResult.SUCCESS) {
				((SignInButton) v.findViewById(R.id.google_sign_in_button))
						.setStyle(SignInButton.SIZE_WIDE,
								SignInButton.COLOR_DARK);
				v.findViewById(R.id.google_sign_in_button).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								
								// The two steps have separate try blocks, so the dialog still
								// closes when socialService or its Google helper is null.
								try{
	                             socialService.getGoogle().beginUserInitiatedSignIn();
								  
								}
								catch(NullPointerException e){}
								try{
	                             dismiss();
								  
								}
								catch(IllegalStateException e){}
							}
						});
			} else {
				v.findViewById(R.id.sign_in_bar).setVisibility(View.GONE);
			}
		} else {
			v.findViewById(R.id.sign_in_bar).setVisibility(View.GONE);
		}

		// This button only closes the dialog; no login happens here.
		v.findViewById(R.id.amzn_button).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						  try
							  {
						dismiss();
							  }
							  catch(IllegalStateException e){}
					}
				});
		v.findViewById(R.id.sign_in_anon).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// "anon" is committed synchronously as online_name before the same
						// preferences object is passed to socialService.anonLogin.
						dismiss();
						SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(v.getContext());
						SharedPreferences.Editor edit = prefs.edit();
						edit.putString("online_name", "anon");
			            edit.commit();
						if (socialService != null) {
							socialService.anonLogin(prefs);
						}
					}
				});
		return v;
	}

	/**
	 * If getActivity() returns null, the NullPointerException is swallowed and no toast appears.
	 */
	void showError(FacebookException faceEx) {
		Context c = getActivity();
		try {
			Log.e("Login showError", faceEx.getMessage());
			Toast.makeText(c,
					"Error Logging into Facebook : " + faceEx.getMessage(),
					Toast.LENGTH_LONG).show();
		} catch (NullPointerException e) {
		}
	}

	/**
	 * Only defers to the superclass; no extra setup happens here.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

}
