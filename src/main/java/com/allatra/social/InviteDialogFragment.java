/*
 * Shows a Play Games invitation in a dialog with the inviter's name, the game name, how long ago
 * it was sent and a player count, then passes the user's answer to SocialServices. Only
 * newInstance sets the invitation and the services. Each view is filled only when an invitation is
 * present. Each button passes the invitation on when services are set and then closes the dialog.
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

import com.allatra.gameengine.GameService;
import com.allatra.gameengine.R;
import com.google.android.gms.games.Game;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Participant;

public class InviteDialogFragment extends DialogFragment {
	Invitation mInvite;
	SocialServices socialService;
	
	  public InviteDialogFragment() {
	     // Empty constructor required for DialogFragment
	  }

	  /**
	   * The invitation and services live only in fields and not in the arguments Bundle, so a
	   * fragment recreated by the system has both as null; the views then stay empty and the
	   * buttons only close it, leaving the invitation with Play Games.
	   */
	  public static InviteDialogFragment newInstance(Invitation inv, SocialServices ss) {
	    InviteDialogFragment frag = new InviteDialogFragment();
	    frag.mInvite = inv;
	    frag.socialService = ss;
	    Bundle args = new Bundle();
	    frag.setArguments(args);
	    return frag;
	  }

	  @Override
	  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    // Each text view below is filled only when an invitation was supplied, so a missing
	    // invitation leaves the layout's defaults.
	    final View view = inflater.inflate(R.layout.invite_dialog_fragment, container);
	    getDialog().setTitle("Game Invitation");
	  
	    Button declineButton = (Button) view.findViewById(R.id.declineButton);
	    declineButton.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	          decline();
	        }
	      });
	    
	    Button acceptButton = (Button) view.findViewById(R.id.acceptButton);
	    acceptButton.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	          accept();
	        }
	      });
	    
	    TextView nameView = (TextView) view.findViewById(R.id.name);
	    if (mInvite != null) {
	    	Participant p = mInvite.getInviter();
	    	nameView.setText(p.getDisplayName());
	    }
	    
	    TextView inviteTextView = (TextView) view.findViewById(R.id.inviteText);
	    if (mInvite != null) {
	    	Game g = mInvite.getGame();
	    	inviteTextView.setText("has invited you to play " + g.getDisplayName());
	    }
	    
	    TextView dateView = (TextView) view.findViewById(R.id.invite_date);
	    if (mInvite != null) {
	    	long longDate = mInvite.getCreationTimestamp();
	    	Game g = mInvite.getGame();
	    	// The time is relative to now at minute resolution, so an invite made three minutes
	    	// ago reads as three minutes ago.
	    	String dateStr = DateUtils.getRelativeTimeSpanString(longDate,
	                    System.currentTimeMillis(),
	                    DateUtils.MINUTE_IN_MILLIS).toString();
	    	dateView.setText("Sent:  " + dateStr);
	    }
	    
	    TextView numPlayersView = (TextView) view.findViewById(R.id.invite_numplayers);
	    if (mInvite != null) {
	    	Game g = mInvite.getGame();
	    	// The count comes from the static GameService.numPlayers rather than from the
	    	// invitation, so it shows whatever that field holds now.
	    	numPlayersView.setText(GameService.numPlayers + " players");
	    }
	    
	    return view;
	  }
	  
	  /**
	   * Declining passes the Invitation object to SocialServices, and the dialog closes even when
	   * no services were set.
	   */
	  void decline() {
		  if (socialService != null)
			  socialService.declineInvitation(mInvite);
		  dismiss();
	  }
	  
	  /**
	   * Accepting works the same way: it is handed to SocialServices when they are set, then the
	   * dialog closes.
	   */
	  void accept() {
		  if (socialService != null)
			  socialService.acceptInvitation(mInvite);
		  dismiss();
	  }
}
