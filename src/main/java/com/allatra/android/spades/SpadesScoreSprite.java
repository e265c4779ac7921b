/*
 * Draws a fixed-size score card of 85 by 60 scaled pixels: the background drawable is stretched
 * over that box, and three lines of dark gray bold monospace text show the name, mScore and
 * mCounters (shown as Bags). The caller sets the position, mScore and mCounters before drawing.
 */
package com.allatra.android.spades;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import com.allatra.graphicsengine.Renderable;
import com.allatra.graphicsengine.ScreenDensity;

/**
 *  Score board Sprite for Spades
 */
public class SpadesScoreSprite extends Renderable {
	
	Drawable mNinePatch;
	int mScore;
	int mCounters;
	private String name;

	protected Paint mPaint;

	/**
	 * 
	 * @param ninePatch - background drawable
	 * @param scoreName - name drawn at the top
	 */
	public SpadesScoreSprite(Drawable ninePatch, String scoreName) {
		 
		name = scoreName;
 		mNinePatch = ninePatch;
 		mPaint = new Paint();
 		mPaint.setTextSize(12 * ScreenDensity.Scale);
 		mPaint.setFakeBoldText(true);
 		mPaint.setAntiAlias(true);
  		mPaint.setTypeface(Typeface.MONOSPACE);
 		mPaint.setColor(Color.DKGRAY);
	}

 
	@Override
	public void draw(Canvas canvas) {
	 		// Bounds are recomputed from the current x and y on every draw, so moving the sprite
	 		// also moves its background.
	 		mNinePatch.setBounds((int) x, (int) y, (int) (x + 85 * ScreenDensity.Scale), (int) (y+ 60 * ScreenDensity.Scale));
			mNinePatch.draw(canvas);
			// Baselines sit 15 scaled pixels apart (20, 35, 50), inset 5 pixels from the left
			// edge.
			canvas.drawText(name, x + 5* ScreenDensity.Scale, y + 20 * ScreenDensity.Scale, mPaint);
			canvas.drawText("Score "+ mScore, x + 5* ScreenDensity.Scale, y + 35 * ScreenDensity.Scale, mPaint);
			canvas.drawText("Bags "+ mCounters, x + 5* ScreenDensity.Scale, y + 50 * ScreenDensity.Scale, mPaint);
			}
}
