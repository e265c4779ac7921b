package com.allatra.android.spades;

import android.content.Context;
import android.graphics.Paint;

import com.allatra.android.cardgame.CardPlayerSprite;

public class SpadesPlayerSprite extends CardPlayerSprite
{
	/** The seat's bid; negative until it bids. */
	public int bid = -1;
 
	public SpadesPlayerSprite(Context context) {
		super(context);
 	}
	
	 @Override
	 public Paint getLine1Paint() {
		 // Bids of 14 and 0 share the nil paint; every other bid, including a negative one, uses
		 // the plain text paint.
		 return (bid == 14) ? nilBid : (bid == 0) ? nilBid : text;
	 }
	 
		
	 @Override
	 public String getLine1()
	 {
		 // A negative bid keeps "-", so a player who has not bid yet shows "B: -".
		 String bidStr = "-";
		 if (bid == 14)
			 bidStr = "BlN";
		 else if (bid == 0)
			 bidStr = "nil";
		 else if (bid > 0)
			 bidStr = Integer.toString(bid);
		 return "B: "+ bidStr;
	 }	 
	 
	 @Override
	 public String getLine2()
	 {
		// taken
		 return "T: " + tricks;
	 }

	 @Override
	 public float getMaxTextWidth()
	 {
		 // Width is measured on a fixed sample string rather than the live text, so the sprite
		 // keeps the same width whatever the bid shows.
		 return text.measureText("B: "+ "  bnil");
	 }
}
