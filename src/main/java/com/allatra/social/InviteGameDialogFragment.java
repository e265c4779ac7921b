/*
 * Shows a JSON game invite in the same dialog layout used for Play Games invitations. The fields
 * "from", "gameName" and "inviteTime" fill the views, and a missing field gives empty text or the
 * current time. newInstance keeps the invite both in a field and as a string argument. When the
 * system recreates the fragment, onCreate takes the services from the GameActivity and parses the
 * argument again. Accept and decline pass the JSON object to SocialServices and close the dialog.
 */
package com.allatra.social;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.allatra.GameEngine2.GameActivity;
import com.allatra.gameengine.GameService;
import com.allatra.gameengine.R;

import org.json.JSONException;
import org.json.JSONObject;

public class InviteGameDialogFragment extends DialogFragment {
	JSONObject mInvite;
	SocialServices socialService;
	
	  public InviteGameDialogFragment() {
	     // Empty constructor required for DialogFragment
	  }

	  /**
	   * The JSON invite is kept in the arguments too, so a fragment that the system recreates
	   * reads it back, and takes the services from its activity.
	   */
	  public static InviteGameDialogFragment newInstance(JSONObject inv, SocialServices ss) {
		  InviteGameDialogFragment frag = new InviteGameDialogFragment();
	    frag.mInvite = inv;
	    frag.socialService = ss;
	    Bundle args = new Bundle();
	    // inv must not be null, because its string form is saved here for a later rebuild.
	    args.putString("invite", inv.toString());
	    frag.setArguments(args);
	    return frag;
	  }

	  @Override
	  public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // A null services field marks a recreated fragment; one made by newInstance already has
	    // both fields.
	    if (socialService == null) {
	      socialService = ((GameActivity) getActivity()).socialService;
	      try {
	        // If parsing fails, mInvite stays null and every view is left unfilled.
	        mInvite = new JSONObject(getArguments().getString("invite"));
	      } catch (JSONException e) {
	        e.printStackTrace();
	      }
	    }
	  }

	  @Override
	  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    final View view = inflater.inflate(R.layout.invite_dialog_fragment, container);
	    getDialog().setTitle("Game Invitation");
	  
	    Button declineButton = (Button) view.findViewById(R.id.declineButton);
	    declineButton.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	          decline(mInvite);
	        }
	      });
	    
	    Button acceptButton = (Button) view.findViewById(R.id.acceptButton);
	    acceptButton.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	          accept(mInvite);
	        }
	      });
	    
	    TextView nameView = (TextView) view.findViewById(R.id.name);
	    if (mInvite != null) {
	    	String inviter = mInvite.optString("from", "");
	    	nameView.setText(inviter);
	    }
	    
	    TextView inviteTextView = (TextView) view.findViewById(R.id.inviteText);
	    if (mInvite != null) {
	    	String msg = mInvite.optString("gameName", "");
	    	inviteTextView.setText("has invited you to play " + msg);
	    }
	    
	    TextView dateView = (TextView) view.findViewById(R.id.invite_date);
	    if (mInvite != null) {
	    	// A missing "inviteTime" falls back to now, so the sent time shows as zero minutes.
	    	long longDate = mInvite.optLong("inviteTime", System.currentTimeMillis());
	    	String dateStr = DateUtils.getRelativeTimeSpanString(longDate,
	                    System.currentTimeMillis(),
	                    DateUtils.MINUTE_IN_MILLIS).toString();
	    	dateView.setText("Sent:  " + dateStr);
	    }
	    
	    TextView numPlayersView = (TextView) view.findViewById(R.id.invite_numplayers);
	    if (mInvite != null) {
	    	// The count is the static GameService.numPlayers, not a value read from the invite.
	    	numPlayersView.setText(GameService.numPlayers + " players");
	    }
	    
	    return view;
	  }
	  
	  /**
	   * Nothing here checks for null; newInstance or onCreate is expected to have set
	   * socialService.
	   */
	  void decline(JSONObject msg) {
		  socialService.decinetInvite(msg);
		  dismiss();
	  }
	  
	  void accept(JSONObject msg) {
		  socialService.acceptInvite(msg);
		  dismiss();
	  }
}
