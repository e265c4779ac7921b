/*
 * Draws one player's status panel on a canvas. The panel is a rounded box whose fill and outline
 * show whether the player is active. It holds the name and score, one small white block per tile
 * held, and a line with the last point change or a pass. Callers set the public fields and the
 * inherited position and scale, and draw reads them again on each frame. All sizes are multiplied
 * by ScreenDensity.Scale so the panel keeps its physical size across screens.
 */
package com.allatra.android.cardgame;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.allatra.graphicsengine.Renderable;
import com.allatra.graphicsengine.ScreenDensity;

public class PlayerSprite extends Renderable {
	/**
	 * Grey translucent fill for an inactive player; activeBackground is the blue fill, while edge
	 * and activeEdge are the white and green outlines.
	 */
	Paint background=new Paint();
	Paint activeBackground=new Paint();
	Paint edge=new Paint();
	Paint activeEdge=new Paint();
	public boolean active;
	public int score;
	public String name="";
	public int tileCount;
	/**
	 * number of points the player last lost or gained
	 */
	public int lastPoints;
	public boolean passed=false;
	public float topOffset;
		
	public RectF mDst= new RectF();
	
	protected Paint text=new Paint();
	protected Paint passText=new Paint();
	
	public boolean mDrawCards=true;
	
	public boolean drawAvatar=false;

	public PlayerSprite(){
		super();
		background.setARGB(200, 128, 128, 128);	
		activeBackground.setARGB(200, 64, 64, 255);
		edge.setColor(0xFFFFFFFF);
		edge.setStyle(Paint.Style.STROKE);
		edge.setStrokeWidth(ScreenDensity.Scale*3);
		activeEdge.setColor(0xFF00FF00);
		activeEdge.setStyle(Paint.Style.STROKE);
		activeEdge.setStrokeWidth(ScreenDensity.Scale*3);
		mWidth=80*ScreenDensity.Scale;
		mHeight=50*ScreenDensity.Scale;
		text.setColor(0xFFFFFFFF);
		text.setAntiAlias(true);
		text.setTextSize(14.0f*ScreenDensity.Scale);
		
		passText.setColor(0xFFCCCCCC);
		passText.setAntiAlias(true);
		passText.setTextSize(18.0f*ScreenDensity.Scale);
		passText.setTypeface(Typeface.MONOSPACE);
		passText.setFakeBoldText(true);
	}
	
	

	@Override
	public void draw(Canvas canvas) {
		// The box is rebuilt from the current x, y and mScale on every draw, with the right and
		// bottom edges truncated to whole pixels; for example x=10, mWidth=80 and mScale=1.5 give
		// right=130.
		mDst.left=x;
		mDst.right=(int) (x+mWidth*mScale);
		mDst.top=y;
		mDst.bottom=(int)(y+mHeight*mScale);
		canvas.drawRoundRect(mDst, ScreenDensity.Scale*5, ScreenDensity.Scale*5, background);
	
		if(active){
			canvas.drawRoundRect(mDst, ScreenDensity.Scale*5, ScreenDensity.Scale*5, activeBackground);
			canvas.drawRoundRect(mDst, ScreenDensity.Scale*5, ScreenDensity.Scale*5, activeEdge);
		}else{
			canvas.drawRoundRect(mDst, ScreenDensity.Scale*5, ScreenDensity.Scale*5, background);
			canvas.drawRoundRect(mDst, ScreenDensity.Scale*5, ScreenDensity.Scale*5, edge);
		}
		
	
		// Name and score text start 5 unscaled pixels in from the box edge, while their vertical
		// offsets are scaled by density.
		canvas.drawText(name, x+5, y+15*ScreenDensity.Scale,text);	
		canvas.drawText("Score: "+(score), x+5, y+30*ScreenDensity.Scale,text);		
		int ix=(int) (x+ScreenDensity.Scale*5);
		int iy=(int) (y+32*ScreenDensity.Scale);
		
		// decide if we want to draw smaller blocks
		int w=7;
		int h=14;
		int wInc=w+2;
		
		if(tileCount>8){
			w/=2;
			h/=2;
			wInc/=2;
		}
		
		for(int i=0;i<tileCount;i++){
			// Blocks are filled with the text paint, so they take its white color.
			canvas.drawRect(ix, iy, ix+w*ScreenDensity.Scale, iy+h*ScreenDensity.Scale,text);
			ix+=wInc*ScreenDensity.Scale;
		}
		
		// A nonzero lastPoints takes priority over the pass label; negative values already carry
		// their minus sign, so only gains get a "+"; with zero points and no pass nothing is drawn
		// here.
		if(lastPoints>0){
			canvas.drawText("+"+lastPoints, x+25, iy+35*ScreenDensity.Scale,passText);
		}else if(lastPoints<0){
			canvas.drawText(""+lastPoints, x+25, iy+35*ScreenDensity.Scale,passText);
		}else if(passed){
			canvas.drawText("PASS", x+25, iy+35*ScreenDensity.Scale,passText);
		}
		
	}
	



}
