/*
 * Draws one line of prompt text, optionally over a translucent black rounded box with a white
 * outline, with sizes scaled by ScreenDensity.Scale. The constructor sets the paints and a default
 * box size. setTextSize and center derive height and horizontal position from the text paint, and
 * draw measures the text again on every frame.
 */
package com.allatra.graphicsengine;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

public class PromptSprite extends Renderable {
	String prompt = "Tap Tile to Play";
	Paint background = new Paint();
	Paint edge = new Paint();
	
	public Paint text = new Paint();
	public boolean drawBackground = false;
	
	public PromptSprite() {
		background.setColor(Color.BLACK);
		background.setAlpha(200);
		background.setAntiAlias(true);
		edge.setColor(Color.WHITE);
		edge.setStyle(Paint.Style.STROKE);
		edge.setStrokeWidth(2 * ScreenDensity.Scale);
		mWidth = 80 * ScreenDensity.Scale;
		mHeight = 24 * ScreenDensity.Scale;
		text.setColor(Color.WHITE);
		text.setAntiAlias(true);
		text.setTextSize(14 * ScreenDensity.Scale);
	}
	
	public void setTextSize(float size) {
		text.setTextSize(size);
		// Height is the font spacing plus a fixed pad; e.g. at Scale 2 with 20 px spacing it
		// becomes 40 px.
		mHeight = 10 * ScreenDensity.Scale + text.getFontSpacing();
	}
	
	RectF mDst = new RectF();
	
	@Override
	public void draw(Canvas canvas) {
		float width = text.measureText(getPrompt());
		mDst.left = x;
		// The box is the measured text width plus 30 pixels not scaled by density, multiplied by
		// mScale and truncated to int.
		mDst.right = (int)(x+(30+width)*mScale);
		mDst.top = y;
		mDst.bottom = (int)(y+mHeight*mScale);
		if (drawBackground) {
			canvas.drawRoundRect(mDst, 5*ScreenDensity.Scale, 5*ScreenDensity.Scale, background);
			canvas.drawRoundRect(mDst, 5*ScreenDensity.Scale, 5*ScreenDensity.Scale, edge);
		}
		canvas.drawText(getPrompt(), x + 5*ScreenDensity.Scale, y + text.getFontSpacing(), text);
	}
	public void setPrompt(String prompt) {
		this.prompt = prompt;
	}
	public String getPrompt() {
		return prompt;
	}
	public void center(int width) {
		float textWidth = text.measureText(getPrompt());
		// Only x changes; e.g. width 480 and text 100 px wide gives x = 190.
		x = (width - textWidth) /2.0f;
	}
	

}
