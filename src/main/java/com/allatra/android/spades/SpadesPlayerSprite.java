package com.allatra.android.spades;

import android.content.Context;
import android.graphics.Paint;

import com.allatra.android.cardgame.CardPlayerSprite;
import com.allatra.spades.SpadesGameModel;

public class SpadesPlayerSprite extends CardPlayerSprite
{
	/** The seat's bid; negative until it bids. */
	public int bid = -1;
 
	public SpadesPlayerSprite(Context context) {
		super(context);
 	}
	
	 @Override
	 public Paint getLine1Paint() {
		 // Blind nil and nil bids share the nil paint; every other bid, including a negative one, uses
		 // the plain text paint.
		 return (bid == SpadesGameModel.blind_nil) ? nilBid : (bid == SpadesGameModel.nil) ? nilBid : text;
	 }
	 
		
	 @Override
	 public String getLine1()
	 {
		 // A negative bid keeps "-", so a player who has not bid yet shows "B: -".
		 String bidStr = "-";
		 if (bid == SpadesGameModel.blind_nil)
			 bidStr = "BlN";
		 else if (bid == SpadesGameModel.nil)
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
