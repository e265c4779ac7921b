/*
 * Chat bubble: SetChatString stores the text, its time and a dirty flag; draw rebuilds the wrapped
 * StaticLayout only when dirty, paints a rounded translucent box with the text, and drops the
 * message 20 seconds after it was set.
 */
package com.allatra.android.cardgame;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.allatra.graphicsengine.Renderable;
import com.allatra.graphicsengine.ScreenDensity;

//draws chat sprites
//keeps track of chat string, text paint, background paint

public class ChatSprite extends Renderable {
	
	Paint chatBackground = new Paint();
	public TextPaint chatPaint = new TextPaint();
	public boolean rightBased; //setting this says that we should draw from right not from left
	
    RectF mDst = new RectF();
	
	public ChatSprite() {
		chatPaint.setColor(Color.BLACK);
		chatPaint.setTextSize(14 * ScreenDensity.Scale);
		chatPaint.setSubpixelText(true);
		chatPaint.setAntiAlias(true);
		
		chatBackground.setColor(Color.WHITE);
		chatBackground.setAlpha(220);
	}
	
    String mChat;
    public String getChatString() {
		return mChat;
	}
    
    long mChatTime;
	
	public void SetChatString(String mChat) {
		this.mChat = mChat;
		mChatTime = System.currentTimeMillis();
		dirty = true;
	}
	int width = 0;
	boolean dirty = true;
	StaticLayout layout; 
	void setChatLayout(Canvas canvas, String txt) {
		mChat = txt;
		float desiredWidth = Layout.getDesiredWidth(mChat, chatPaint) + (10 * ScreenDensity.Scale);
		// Bubble width is the text width plus 10 density pixels, capped at half the canvas; e.g.
		// 290 px of text gives 300, which on a 480 px canvas wraps at 240.
		width = (int) Math.min(desiredWidth, canvas.getWidth() / 2.0f);
		layout = new StaticLayout(mChat, chatPaint, width, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0, false);
	}
	
	public void draw(Canvas canvas) {
		if (mChat != null && mChat.length() != 0) {
			// Expiry is checked only while drawing; after 20000 ms the text is cleared and stays
			// hidden until a new string is set.
			if (System.currentTimeMillis() > mChatTime + 20000) {
				mChat = null;
			} else {
				if (dirty) {
					setChatLayout(canvas,mChat);
					dirty = false;
				}
			float ty = y;
			// Clamping writes back to x, so the bubble stays moved even if the canvas later
			// widens.
			if (x > canvas.getWidth()) {
				x =canvas.getWidth(); 
			}
			mDst.left = x;
			
			if (rightBased) {
				mDst.left = x - width;
			}
			mDst.right = mDst.left + width + 5 * ScreenDensity.Scale;
			mDst.top = ty;
			// Box height is the layout height plus 4 density pixels; the text is inset by 2 at the
			// top and left.
			mDst.bottom = layout.getHeight() + ty + 4 * ScreenDensity.Scale;	
			canvas.drawRoundRect(mDst, 5 * ScreenDensity.Scale, 5 * ScreenDensity.Scale, chatBackground);
			canvas.save();
			canvas.translate(mDst.left + (2 * ScreenDensity.Scale), 2* ScreenDensity.Scale  + ty);
			layout.draw(canvas);
			canvas.restore();
			}
		}
	}
}
