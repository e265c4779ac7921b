/*
 * A fixed 100 by 100 density-pixel outline that accepts dragged sprites: yellow while one hovers,
 * green when play is set, light gray otherwise; a drop becomes a click on the dropped sprite.
 */
package com.allatra.android.cardgame;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;

import com.allatra.graphicsengine.Renderable;
import com.allatra.graphicsengine.ScreenDensity;

public class PlayerDropTarget extends Renderable {
	RectF bounds = new RectF();
	/**
	 * Set by callers to show the green outline when no drag is hovering.
	 */
	public boolean play = false;
	Paint paint = new Paint();
	Paint dropPaint;
	Paint playPaint;

	public PlayerDropTarget() {

		paint.setColor(Color.LTGRAY);
		paint.setStyle(Style.STROKE);
		paint.setStrokeWidth(2 * ScreenDensity.Scale);

		dropPaint = new Paint();
		dropPaint.setColor(Color.YELLOW);
		dropPaint.setStyle(Style.STROKE);
		dropPaint.setStrokeWidth(4 * ScreenDensity.Scale);

		playPaint = new Paint();
		playPaint.setColor(Color.GREEN);
		playPaint.setStyle(Style.STROKE);
		playPaint.setStrokeWidth(3 * ScreenDensity.Scale);
		mWidth = 100 * ScreenDensity.Scale;
		mHeight = 100 * ScreenDensity.Scale;
		dropTarget = true;
	} 
	

	public void draw(Canvas canvas) {
		
		bounds.left = x;
		bounds.top = y;
		bounds.right = x + mWidth;
		bounds.bottom = y + mHeight;

		// The hover highlight wins over the play highlight.
		if (doDrop) {
			canvas.drawRect(bounds, dropPaint);
		} else if (play) {
			canvas.drawRect(bounds, playPaint);
		} else {
			canvas.drawRect(bounds, paint);
		}
	}

	boolean doDrop;

	@Override
	public void dropEnter(Renderable d) {
		doDrop = true;
	}

	@Override
	public void dropLeave() {
		doDrop = false;
	}

	@Override
	public boolean receiveDrop(Renderable d) {
		doDrop = false;
		// The dropped sprite handles the drop as its own click; this target never rejects a drop.
		d.performClick();
		return true;
	}
}
