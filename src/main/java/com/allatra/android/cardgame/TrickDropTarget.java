/*
 * Square drop zone drawn as an outline whose color shows its state: yellow while a dragged
 * renderable hovers over it, green when play is set, and grey otherwise. dropEnter and dropLeave
 * toggle the hover flag. receiveDrop clears that flag, fires the dropped renderable's click action
 * and accepts every drop.
 */
package com.allatra.android.cardgame;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.allatra.graphicsengine.Renderable;
import com.allatra.graphicsengine.ScreenDensity;

public class TrickDropTarget extends Renderable {
	
	RectF bounds=new RectF();
	public boolean play=false;
	
	public TrickDropTarget() {
		super();
		paint.setColor(0xFFCCCCCC);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2*ScreenDensity.Scale);
		dropPaint=new Paint();
		dropPaint.setColor(0xFFFFFF00);
		dropPaint.setStyle(Paint.Style.STROKE);
		dropPaint.setStrokeWidth(4*ScreenDensity.Scale);		
		playPaint=new Paint();
		playPaint.setColor(0xFF00FF00);
		playPaint.setStyle(Paint.Style.STROKE);
		playPaint.setStrokeWidth(3*ScreenDensity.Scale);		
		mWidth=100*ScreenDensity.Scale;
		mHeight=100*ScreenDensity.Scale;
		
		// Inherited flag that marks this renderable as a drop target.
		dropTarget=true;
	}

	Paint paint=new Paint();
	Paint dropPaint;
	Paint playPaint;
	boolean doDrop;

	@Override
	public void draw(Canvas canvas) {		
		bounds.left=x;
		bounds.top=y;
		bounds.right=x+mWidth;
		bounds.bottom=y+mHeight;
		
		// The hover outline takes priority over the play outline, so a pending drop always shows.
		if(doDrop){
			canvas.drawRect(bounds, dropPaint);
		}else if(play){
			canvas.drawRect(bounds, playPaint);
		}else{
			canvas.drawRect(bounds, paint);
		}
	}

	

	@Override
	public void dropEnter(Renderable r) {
		doDrop=true;
	}

	@Override
	public void dropLeave() {
		doDrop=false;
	}

	@Override
	public boolean receiveDrop(Renderable r) {
		doDrop=false;
		r.performClick();
		return true;
	}
	
	
	
	

}
