/*
 * Draws a translucent rounded box holding a three-row table of scores and bags, recomputing font
 * size and column widths from the sprite's height on every draw. updateScore copies figures from a
 * SpadesGameModel into the score and bags string arrays, rotated so the first column belongs to
 * the viewer's seat (playerIndex). draw then lays out those strings with drawRow. In partnership
 * mode, slots 2 and 3 of the arrays hold team tricks needed and tricks won instead, and draw
 * labels them Bid and Taken.
 */
package com.allatra.android.spades;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.allatra.graphicsengine.Renderable;
import com.allatra.graphicsengine.ScreenDensity;
import com.allatra.spades.SpadesGameModel;

public class SpadesScoreBannerSprite extends Renderable {
	
	private Paint mTextPaint= new Paint();
	
	int numPlayers = 4;
	String[] score = {"","","","",""};
	String[] bags = {"","","",""};
	int colWidth = 40;
	int base = 55;
	private RectF mDst = new RectF();
	private Paint background = new Paint();
	public int playerIndex;

	public SpadesScoreBannerSprite(Context context){
		mTextPaint.setTextSize(14* ScreenDensity.Scale);
		mTextPaint.setAntiAlias(true);
		mTextPaint.setTypeface(Typeface.SANS_SERIF);
		mTextPaint.setColor(Color.WHITE);
		
		background.setColor(Color.BLACK);
		background.setAlpha(128);
		background.setAntiAlias(true);
	}

	
	/**
	* Draw one row: a right-aligned label followed by four centered columns
	*/
	void drawRow(Canvas c, String col1, String col2, String col3, String col4, String col5, float y)
	{
		// The label is right-aligned to end 4 scaled pixels before x+base, and each later column
		// is centered within its own colWidth span.
		int len = (int)mTextPaint.measureText(col1);
		c.drawText(col1, x+ base * ScreenDensity.Scale -len - 4*ScreenDensity.Scale, y, mTextPaint);
		len = (int)mTextPaint.measureText(col2);
		c.drawText(col2, x+ base * ScreenDensity.Scale+(colWidth*ScreenDensity.Scale-len)/2, y, mTextPaint);
		len = (int)mTextPaint.measureText(col3);
		c.drawText(col3, x+(base + colWidth) * ScreenDensity.Scale+(colWidth*ScreenDensity.Scale-len)/2, y, mTextPaint);
		len = (int)mTextPaint.measureText(col4);
		c.drawText(col4, x+(base + colWidth * 2) * ScreenDensity.Scale+(colWidth*ScreenDensity.Scale-len)/2, y, mTextPaint);
		len = (int)mTextPaint.measureText(col5);
		c.drawText(col5, x+(base + colWidth * 3) * ScreenDensity.Scale+(colWidth*ScreenDensity.Scale-len)/2, y, mTextPaint);
	}

	/* 
	 * Change font size to fit in the parameters we got, then draw
	 */
	
	@Override
	public void draw(Canvas canvas) {
		base = 55;
		
		// Three text rows have to fit in mHeight, so the text size is a third of it less 4 scaled
		// pixels; with mHeight 60 and Scale 1 this gives txtSize 16 and a row step dx of 18.
		int txtSize = (int)(mHeight/3 - 4 * ScreenDensity.Scale);
		
		mTextPaint.setTextSize(txtSize);
		
		int dx = (int)((mHeight -4 * ScreenDensity.Scale)/3);
		
		// The nominal 40 and 38 widths are scaled by the ratio of the actual text size to the
		// 14-pixel default, so the columns grow and shrink with the font.
		base = (int)(40.f *(txtSize / (14* ScreenDensity.Scale)));
		
		colWidth = (int)(38.f *(txtSize / (14* ScreenDensity.Scale)));
		
		// The background width follows the scaled layout: the label column, four columns and 2
		// extra pixels.
		mWidth = (base+colWidth*4+2) * ScreenDensity.Scale;
		
		mDst.left = (int) x;
		mDst.right = (int) (x+mWidth);
		mDst.top = (int)y;
		mDst.bottom = (int)(y+mHeight);
		
		// background
		canvas.drawRoundRect(mDst, 2 * ScreenDensity.Scale, 2 * ScreenDensity.Scale, background);
		if (numPlayers ==2)
		{
			drawRow(canvas, "", "Score", "Bags", "Bid", "Taken", y+dx);
			drawRow(canvas, "N/S", score[0], bags[0], score[2], bags[2], y+2*dx);
			drawRow(canvas, "E/W", score[1], bags[1], score[3], bags[3], y+3*dx);
		}
		else
		{
			// Column i shows seat (playerIndex + i) % 4, so the fixed S W N E headers assume the
			// viewer sits South.
			drawRow(canvas, "", "S  ", "W", "N", "E", y+dx);
			drawRow(canvas, "Score", score[0], score[1], score[2], score[3], y+dx*2);
			drawRow(canvas, "Bags", bags[0], bags[1],bags[2], bags[3], y+dx*3);

		}
	}

	public void updateScore(SpadesGameModel model) {
		// A null model leaves the previously shown strings in place.
		if (model == null)
			return;

			numPlayers = model.partner ? 2:4;
			// This local base hides the layout field of the same name. In partnership mode the
			// team index is the seat mod 2; for example, playerIndex 3 gives base 1, so slot 0
			// shows team 1 and slot 1 shows team (1+1)%2 = 0.
			int base = playerIndex;
			if (model.partner)
				base %= 2;
 
			for (int i = 0; i < numPlayers; i++) {
				int diff = (i + base) % numPlayers;
				bags[i] = Integer.toString(model.bags[diff]);
				score[i] = Integer.toString(model.scores[diff]);
			}
			
			if (numPlayers == 2)
			{
				for (int i=0; i< 2; i++)
				{
					// A team's need is the sum over a seat and its partner two seats away; for
					// playerIndex 1, i=0 sums seats 1 and 3, and i=1 sums seats 2 and 0.
					int needed = model.tricksNeeded((playerIndex + i)%4)+
						model.tricksNeeded((playerIndex + i + 2)%4);
					int won = model.tricksWon[(playerIndex + i)%4]+
					model.tricksWon[(playerIndex + i + 2)%4];
					// A negative team need blanks both the need cell and the taken cell.
					score[i+2] = needed >=0 ? Integer.toString(needed) : "";
					bags[i+2] = needed >= 0 ?  Integer.toString(won) : "";
				}
			}	
		}

}
