/*
 * Custom view that paints a statistics page: a greeting header with a record line, then a rankings
 * header with three detail lines, each stepped down by a density-scaled amount. The constructor
 * prepares every paint before any drawing. The class also holds a blank score grid, a labelled
 * header table, a helper that lays out a five-column text row, and a helper that draws wrapped
 * centered text.
 */
package com.allatra.android.cardgame;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.allatra.graphicsengine.ScreenDensity;

public class StatView extends View {

	
	public StatView(Context context, AttributeSet attrs) {
		super(context, attrs);	
		
		// Text sizes are density scaled: 14 for body text, 20 for headers, 16 for detail lines,
		// and 20 for the green and red won and lost labels.
		mTextPaint.setTextSize(14*ScreenDensity.Scale);
		mTextPaint.setAntiAlias(true);
		mTextPaint.setTypeface(Typeface.SERIF);
		mTextPaint.setColor(0xFFFFFFFF);	
		
		mHeaderTextPaint.setTextSize(20*ScreenDensity.Scale);
		mHeaderTextPaint.setAntiAlias(true);
		mHeaderTextPaint.setTypeface(Typeface.SERIF);
		mHeaderTextPaint.setColor(0xFFFFFFFF);	
		
		mDetailTextPaint.setTextSize(16*ScreenDensity.Scale);
		mDetailTextPaint.setAntiAlias(true);
		mDetailTextPaint.setTypeface(Typeface.SERIF);
		mDetailTextPaint.setColor(0xFFFFFFFF);	
		
		mWonPaint.setTextSize(20*ScreenDensity.Scale);
		mWonPaint.setAntiAlias(true);
		mWonPaint.setTypeface(Typeface.MONOSPACE);
		mWonPaint.setColor(0xFF00FF00);	
		
		mLostPaint.setTextSize(20*ScreenDensity.Scale);
		mLostPaint.setAntiAlias(true);
		mLostPaint.setTypeface(Typeface.MONOSPACE);
		mLostPaint.setColor(0xFFFF0000);	
		
		
		mGreenPaint=new Paint();
		mGreenPaint.setARGB(0xff, 0, 0xc8, 0);
		mGreenPaint.setStyle(Paint.Style.STROKE);
		// This stroke width is 2 raw pixels and is not scaled by density.
		mGreenPaint.setStrokeWidth(2);
		
		// Alpha 200 of 255 gives a mostly opaque black backdrop.
		mBackgroundPaint.setARGB(200, 0, 0, 0);
	
		
	}
	
	Paint mHeaderTextPaint=new Paint();
	TextPaint mDetailTextPaint=new TextPaint();
	TextPaint mWonPaint=new TextPaint();
	TextPaint mLostPaint=new TextPaint();
	Paint mTextPaint = new Paint();
	Paint mBackgroundPaint = new Paint();
	int winner;
	
	/**
	 * Six rows of eleven empty cells, so the grid starts blank.
	 */
	String data[][]={
			{"","","","","","","","","","","",},
			{"","","","","","","","","","","",},
			{"","","","","","","","","","","",},
			{"","","","","","","","","","","",},
			{"","","","","","","","","","","",},
			{"","","","","","","","","","","",}
			};
	
	/**
	 * Six slots, matching the six rows of data.
	 */
	public int[] lookup=new int[6];
	
	
	
	/**
	 * Each row has seven cells, a label followed by values; the "Initial" block spans nine rows
	 * and the "Final" block three.
	 */
	String[][] header={
			{"Initial     ", "", "","","","","75"},
			{"Score", "", "","110","","","75"},
			{"Bags", "", "","110","","","75"},
			{"Bid", "5", "=","10","","=","75"},
			{"Books", "", "=","10","","=","75"},
			{"Bags", "", "=","10","","=","75"},
			{"Bonus", "", "","100","","","75"},
			{"Penalties","","","0","","","75"},
			{"Points","","","0","","","75"},
			
			{"Final      ", "", "","","","",""},
			{"Score", "", "","110","","","75"},
			{"Bags", "", "","110","","","75"},			
			};
	
	boolean mPartner;
	
	private Paint mGreenPaint;
	
	/**
	 * Column one is right-aligned to end 4 units before the 60 unit mark; the other four are
	 * centered in 40 unit cells starting at 60, 120, 180 and 240 units; a 20 pixel string at scale
	 * 1 in column two starts at 60+(40-20)/2=70.
	 */
	void drawRow(Canvas c, String col1, String col2,String col3,String col4,String col5, int y){
		int len = (int) mTextPaint.measureText(col1);
		c.drawText (col1,60*ScreenDensity.Scale-len-4*ScreenDensity.Scale, y, mTextPaint);

		int w=60;
		len = (int) mTextPaint.measureText(col2);
		c.drawText (col2,w*ScreenDensity.Scale+(40.0f*ScreenDensity.Scale-len)/2, y, mTextPaint);

		len = (int) mTextPaint.measureText(col3);
		w+=60;
		c.drawText (col3,w*ScreenDensity.Scale+(40.0f*ScreenDensity.Scale-len)/2, y, mTextPaint);

		w+=60;
		len = (int) mTextPaint.measureText(col4);
		c.drawText (col4,w*ScreenDensity.Scale+(40.0f*ScreenDensity.Scale-len)/2, y, mTextPaint);

		len = (int) mTextPaint.measureText(col5);
		c.drawText (col5,(w+60)*ScreenDensity.Scale+(40.0f*ScreenDensity.Scale-len)/2, y, mTextPaint);		
	}
	
	
	@Override
	public void onDraw(Canvas canvas) {

		
		// Lines advance 18 density units, and the gap before Rankings adds 5 more; headers sit at
		// a raw 5 pixel x while detail lines indent 15 density units.
		int y=(int) (ScreenDensity.Scale*18);
		int yInc=(int) (ScreenDensity.Scale*18);

		canvas.drawText("Hello Alex", 5, y, mHeaderTextPaint);
		y+=yInc;
		canvas.drawText("Record: 200-10", 15*ScreenDensity.Scale, y, mDetailTextPaint);
		
		y+=yInc+5*ScreenDensity.Scale;
		canvas.drawText("Rankings", 5, y, mHeaderTextPaint);
		y+=yInc;
		canvas.drawText("Current: 1000", 15*ScreenDensity.Scale, y, mDetailTextPaint);
		y+=yInc;
		canvas.drawText("Weekly: 50", 15*ScreenDensity.Scale, y, mDetailTextPaint);
		y+=yInc;
		canvas.drawText("Friends: 50", 15*ScreenDensity.Scale, y, mDetailTextPaint);

		
	
	}

	void centerSplitLine(Canvas c, String s, int x, int y, int width, TextPaint p){
			
		// Wraps the text to width and centers each line, with a line spacing multiplier of 1, no
		// extra spacing and no font padding.
		StaticLayout layout=new StaticLayout(s, p, width,Layout.Alignment.ALIGN_CENTER, 1, 0, false);
		// The translate moves the canvas origin and is not undone here, so later drawing on the
		// same canvas is offset by x and y.
		c.translate(x, y);
		layout.draw(c);
	}
	
	
		
		
}
