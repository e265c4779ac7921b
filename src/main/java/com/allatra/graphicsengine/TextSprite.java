/*
 * Draws a string with (x, y) as the baseline origin, using a white fill paint with an optional
 * outline paint drawn over it; z defaults to 100.
 */
package com.allatra.graphicsengine;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class TextSprite extends Renderable {
	
	public Paint mPaint = new Paint();
	public Paint mOutline;
	public TextSprite(String text) {
		mText = text;
		mPaint.setTextSize(18 * ScreenDensity.Scale);
		mPaint.setColor(Color.WHITE);
		mPaint.setAntiAlias(true);
		z = 100;
	}
	public String mText;
	@Override
	public void draw(Canvas canvas) {
		if(mText != null) {
			canvas.drawText(mText, x, y, mPaint);
			if(mOutline != null)
				canvas.drawText(mText, x, y, mOutline);
		}
	}

}
