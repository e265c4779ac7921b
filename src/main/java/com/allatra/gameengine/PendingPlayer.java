/*
 * Builds a placeholder entry for a waiting player: the contact picture plus two text lines,
 * "Player 1" and "waiting for player", added in that order.
 */
package com.allatra.gameengine;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class PendingPlayer extends RelativeLayout {
	ImageView iv;
	TextView tvLine1;
	TextView tvLine2;
	
	public PendingPlayer(Context context) {
		super(context);
		
		iv = new ImageView(context);
		tvLine1 = new TextView(context);
		tvLine2 = new TextView(context);
		
		iv.setImageResource(R.drawable.ic_contact_picture);
		tvLine1.setText("Player 1");
		tvLine2.setText("waiting for player");
		
		this.addView(iv);
		this.addView(tvLine1);
		this.addView(tvLine2);
		
		
	}

}
