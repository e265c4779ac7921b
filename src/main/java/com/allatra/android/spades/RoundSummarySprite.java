/*
 * Draws an end-of-round or end-of-game message box near the bottom of the screen. The constructor
 * prepares density-scaled paints, with larger text on tablets. Each call to draw builds one or two
 * centered StaticLayouts, sizes a rounded box around them and lifts it above a band of adSize
 * pixels. The winner and mPartner fields decide whether a second, colored result line appears and
 * what it says. drawRow lays out seven strings as a right-aligned label plus six fixed-width
 * centered columns.
 */
package com.allatra.android.spades;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.allatra.graphicsengine.Renderable;
import com.allatra.graphicsengine.ScreenDensity;

public class RoundSummarySprite extends Renderable {
	TextPaint mHeaderTextPaint = new TextPaint();
	TextPaint mWonPaint = new TextPaint();  // when won 
	TextPaint mLostPaint = new TextPaint(); // when lost
	Paint mTextPaint = new TextPaint();
	Paint mBackgroundPaint = new Paint();
	private Paint mGreenPaint;
	RectF mDst = new RectF(); 
	Paint background = new Paint();
	Paint edge = new Paint();
	/**
	 * Any negative value means only the round ended; 0 means the local player's side won.
	 */
	int winner;
	/**
	 * When true, any nonzero winner is reported as a loss instead of naming winnerName.
	 */
	boolean mPartner;
	/**
	 * Height in pixels kept clear at the bottom of the screen; the box is raised by this amount.
	 */
	int adSize = 0;
	
	String [][]data = {	{"", "", "", "", "", "", "", "",  "", "", ""},
						{"", "", "", "", "", "", "", "",  "", "", ""},
						{"", "", "", "", "", "", "", "",  "", "", ""},
						{"", "", "", "", "", "", "", "",  "", "", ""},
						{"", "", "", "", "", "", "", "", "", "", ""},				
						{"", "", "", "", "", "", "", "",  "", "", ""}
						};
	/**
	 * Each row holds seven cells, matching the seven text arguments of drawRow.
	 */
	String [][]header = {{"Initial     ", "",   "",   "",  "","", "75" }, // padded with spaces
						{"Score",       "",   "",  "110",  "", "",  "75" },
						{"Bags",        "",   "",  "110",  "", "",  "75" },
						{"Bid",         "5",  "=", "10", "", "=", "75" },
						{"Books",  "",  	  "=", "10", "",  "=", "75"},
						{"Bags",  "",  	  "=", "10", "",  "=", "75"},
						{"Bonus",  "",  	   "",   "100", "","", "75" },
						{"Penalties",  "",   "",   "0", "",  "", "75" },
						{"Points",  "",     "",   "0", "",   "","75"},
						{"Final      ", "",   "","", "",  "", ""}, // padded with spaces
						{"Score",       "",   "",  "110", "","", "75" },
						{"Bags",        "",   "",  "110",  "","", "75" }
						};
	
	public int lookup[] = new int[6];

	/**
	 * Unscaled widths; drawRow multiplies them by ScreenDensity.Scale, so column k starts at
	 * (headerWidth + k * colWidth) * Scale.
	 */
	int colWidth=40;
	int headerWidth = 70;
	/**
	 * Shown in the game-over line only when winner is nonzero and mPartner is false.
	 */
	String winnerName = "";

	RoundSummarySprite(Context context) {
		mTextPaint.setTextSize(24.0f * ScreenDensity.Scale);
		mTextPaint.setAntiAlias(true);
		mTextPaint.setTypeface(Typeface.SANS_SERIF);
		mTextPaint.setColor(0xffffffff);
		
		mHeaderTextPaint.setTextSize(20.0f * ScreenDensity.Scale);
		mHeaderTextPaint.setAntiAlias(true);
		mHeaderTextPaint.setTypeface(Typeface.MONOSPACE);
		mHeaderTextPaint.setColor(0xffffffff);
		
		mWonPaint.setTextSize(28.0f * ScreenDensity.Scale);
		mWonPaint.setAntiAlias(true);
		mWonPaint.setTypeface(Typeface.MONOSPACE);
		mWonPaint.setColor(0xff00ff00);
		
		mLostPaint.setTextSize(28.0f * ScreenDensity.Scale);
		mLostPaint.setAntiAlias(true);
		mLostPaint.setTypeface(Typeface.MONOSPACE);
		mLostPaint.setColor(0xffff0000);

		mGreenPaint = new Paint();
		mGreenPaint.setARGB(255, 0, 200, 0);
		mGreenPaint.setStyle(Paint.Style.STROKE);
		mGreenPaint.setStrokeWidth(2);
		
		// Tablets get larger text, e.g. body 24 to 28 and result 28 to 36, still multiplied by
		// Scale.
		if (((SpadesActivity)context).isTablet()) {
			mTextPaint.setTextSize(28.0f * ScreenDensity.Scale);
			mHeaderTextPaint.setTextSize(28.0f * ScreenDensity.Scale);
			mWonPaint.setTextSize(36.0f * ScreenDensity.Scale);
			mLostPaint.setTextSize(36.0f * ScreenDensity.Scale);
		}
		mBackgroundPaint.setARGB(230, 0, 0, 0);
		
		background.setColor(0xff000000);
		background.setAlpha(200);
		background.setAntiAlias(true);
		
		edge.setColor(0xffffffff);
		edge.setStyle(Paint.Style.STROKE);
		edge.setStrokeWidth(2 * ScreenDensity.Scale);
	}
	
	void drawRow (Canvas c, String p, String n, String s, String e, String w,  String total, String sb, int y) {
		// The label ends 4 scaled pixels left of the first column; with Scale 1 a 50-pixel label
		// starts at 70 - 50 - 4 = 16.
		int  len = (int)mTextPaint.measureText(p);
		c.drawText(p, headerWidth * ScreenDensity.Scale - len -  4.0f * ScreenDensity.Scale, y,  mTextPaint);

		len = (int)mTextPaint.measureText(n);
		// Each value is centered in its column; with Scale 1 a 20-pixel string here starts at 70 +
		// (40 - 20) / 2 = 80.
		c.drawText(n, headerWidth* ScreenDensity.Scale + (colWidth * ScreenDensity.Scale - len)/2, y,  mTextPaint);

		len = (int)mTextPaint.measureText(s);
		c.drawText(s, (headerWidth + colWidth)* ScreenDensity.Scale + (colWidth* ScreenDensity.Scale - len)/2, y,  mTextPaint);

		len = (int)mTextPaint.measureText(e);
		c.drawText(e, (headerWidth + 2 * colWidth)* ScreenDensity.Scale + (colWidth* ScreenDensity.Scale - len)/2, y,  mTextPaint);

		len = (int)mTextPaint.measureText(w);
		c.drawText(w, (headerWidth + 3 * colWidth)* ScreenDensity.Scale + (colWidth* ScreenDensity.Scale - len)/2, y,  mTextPaint);
		
		len = (int)mTextPaint.measureText(total);
		c.drawText(total, (headerWidth + 4 * colWidth)* ScreenDensity.Scale + (colWidth* ScreenDensity.Scale - len)/2, y,  mTextPaint);
		
		len = (int)mTextPaint.measureText(sb);
		c.drawText(sb, (headerWidth + 5 * colWidth)* ScreenDensity.Scale + (colWidth* ScreenDensity.Scale - len)/2, y,  mTextPaint);
	}
	/**
	 * Does nothing for a null canvas; otherwise the box is rebuilt from winner, mPartner,
	 * winnerName and adSize on every call.
	 */
	@Override
	public void draw(Canvas c) {
		if (c!= null && mHeaderTextPaint != null) {
			mTextPaint.getFontMetrics(mTextPaint.getFontMetrics());
			
			mDst.left = x;
			mDst.right = (int)(x + (mWidth + 30.0f) * mScale);
			mDst.top = y;
			mDst.bottom = (int)(y + mHeight * mScale);
			String headerText = "Round Over \n Tap the Screen to Continue";
			if (winner >=0) {
				headerText = "Game Over \n Tap the Screen to Continue";
			}
			
			// Wrap width leaves 20 scaled pixels on each side.
			float headerWidthMax = mWidth - 40 * ScreenDensity.Scale;
			StaticLayout tlayouttop = new StaticLayout(headerText, mHeaderTextPaint, (int)headerWidthMax,
				        Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false); 	
			int topWidth = tlayouttop.getWidth();
			int topHeight = tlayouttop.getHeight();
			// The box uses the unwrapped text width capped at the wrap width, so a short heading
			// gets a narrow box.
			topWidth = (int)Layout.getDesiredWidth(headerText, mHeaderTextPaint);
			if (topWidth > headerWidthMax) {
				topWidth = (int) headerWidthMax;
			}
			
	  		StaticLayout tlayoutwinner  = null;
			int winnerWidth = 0;
			int winnerHeight = 0;
			// Red is the default; only winner 0 switches to green.
			TextPaint winnerPaint = mLostPaint;
			if (winner >=0) {  // only when the game is over
				String winnerText = "";
				if (winner >=0) {
					if (mPartner) {
						if (winner == 0) {
							winnerText = "You have won the game";
							winnerPaint = mWonPaint;
						} else {
							winnerText = "You have lost the game";
						}
					} else {
						if (winner == 0) {
							winnerPaint = mWonPaint;
							winnerText = "You have won the game";
						} else {
							winnerText = winnerName + " has won the game";
						}
					}
	 			}
		
				tlayoutwinner = new StaticLayout(winnerText, winnerPaint, (int)headerWidthMax,
					        Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false); // NO extra padding
				// Heading, a 4-scaled-pixel gap, then the result line; e.g. 50 + 4 + 40 = 94 at
				// Scale 1.
				winnerHeight = (int)(topHeight  + 4.0f * ScreenDensity.Scale + tlayoutwinner.getHeight());
	
	 			winnerWidth = (int)Layout.getDesiredWidth(winnerText, winnerPaint);
				if (winnerWidth > headerWidthMax) {
					winnerWidth = (int)headerWidthMax;
				}
	 			topWidth = Math.max(topWidth, winnerWidth);
			} else {
				winnerHeight = topHeight;
			}
	
	 		// center the box horizontally, just above the ad area
			float top = mHeight - winnerHeight - adSize - (10 * ScreenDensity.Scale);
			// Adds 10 scaled pixels of margin on each side; mWidth 480, topWidth 300 and Scale 1
			// give left 80 and right 400.
			mDst.left = (mWidth -  topWidth)/2.0f - 10 * ScreenDensity.Scale;
			mDst.right = mDst.left + topWidth + 20 * ScreenDensity.Scale;
			// Given how top was derived, the bottom edge lands exactly at mHeight - adSize.
			mDst.top = top - 10 * ScreenDensity.Scale;
			mDst.bottom =  (winnerHeight + top + 10 * ScreenDensity.Scale);
			 // Fill first, then the outline, so the white stroke stays visible.
			 c.drawRoundRect(mDst, 5* ScreenDensity.Scale, 5* ScreenDensity.Scale, background);
			 c.drawRoundRect(mDst, 5* ScreenDensity.Scale, 5* ScreenDensity.Scale, edge);
			 
			c.save();
			// The layouts are wrap-width wide and center their lines, so this shift centers the
			// text on screen when x is 0; save and restore keep the translate from leaking into
			// later drawing.
			c.translate(x + 20* ScreenDensity.Scale, top);
			tlayouttop.draw(c);
			c.restore();
			
			if (tlayoutwinner != null) {
				c.save();
				// Starts below the heading plus the same 4-scaled-pixel gap counted in
				// winnerHeight.
				c.translate(x + 20* ScreenDensity.Scale, topHeight + top + 4 * ScreenDensity.Scale);
				tlayoutwinner.draw(c);
				c.restore();
			}	
		}
	}
	
	// draws text centered in a layout, using a width of 100 when the given width is under 50
	void centerSplitLine (Canvas c, String text, int x, int y, int width,  TextPaint paint) {
		int newWidth = width < 50 ? 100:width;
		StaticLayout layout = new StaticLayout(text, paint, newWidth, Layout.Alignment.ALIGN_CENTER,
		        1.0f, 0.0f, false); // NO extra padding
		// The canvas stays translated by (x, y) afterwards, so callers must save and restore
		// around this call.
		c.translate(x, y);
		layout.draw(c);
	}
};
