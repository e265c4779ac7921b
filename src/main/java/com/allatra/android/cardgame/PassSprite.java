/*
 * Panel for choosing cards to pass. It shows a prompt, or a press-aware button reading Pass Cards
 * once cardCount reaches cardsToPass while mNeedToPass is set, above a row of evenly spaced slots.
 * As a drop target it gives a dropped card its own performClick, and a click on the panel reaches
 * the listener only when the count is complete. getCardX and getCardY give slot positions that
 * match draw.
 */
package com.allatra.android.cardgame;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.allatra.graphicsengine.Renderable;
import com.allatra.graphicsengine.ScreenDensity;

public class PassSprite extends Renderable {
	RectF bounds = new RectF();
	RectF cardBounds = new RectF();
	Paint background = new Paint();
	Paint cardBackground = new Paint();
	Paint edge = new Paint();
	/**
	 * Number of cards the caller has already placed; slots below this index are drawn as filled.
	 */
	public int cardCount;
	public boolean mNeedToPass;
	public boolean play = false;
	public int cardsToPass = 2;
	Paint paint = new Paint();
	Paint dropPaint;
	Paint playPaint;
	Drawable greenButton;
	Paint buttonText;
	public PassSprite(Context c) {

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
		mWidth = 240 * ScreenDensity.Scale;
		// Height is 72 density pixels plus a card height; draw recomputes it so it follows later
		// card-size changes.
		mHeight = 72 * ScreenDensity.Scale + CardBitmapFactory.cardHeight;
		dropTarget = true;
		background.setColor(Color.BLACK);
		background.setAlpha(200);
		background.setAntiAlias(true);
		
		cardBackground.setColor(Color.DKGRAY);
		cardBackground.setAlpha(210);
		cardBackground.setAntiAlias(true);

		edge.setColor(Color.WHITE);
		edge.setAntiAlias(true);
		edge.setStyle(Style.STROKE);
		edge.setStrokeWidth(2 * ScreenDensity.Scale);

		greenButton = c.getResources().getDrawable(R.drawable.greenbutton);
		buttonText = new Paint();
		buttonText.setColor(Color.WHITE);
		buttonText.setAntiAlias(true);
		buttonText.setShadowLayer(2 * ScreenDensity.Scale, 1 * ScreenDensity.Scale,  1 * ScreenDensity.Scale, Color.BLACK);
		buttonText.setTextSize(24 * ScreenDensity.Scale);
	} 
	
	public void setPromptText(String prompt) {
		promptText = prompt;
	}
	
	String promptText;

	public void draw(Canvas canvas) {
		bounds.left = x;
		bounds.top = y;
		bounds.right = x + mWidth;
		bounds.bottom = y + 72 * ScreenDensity.Scale + CardBitmapFactory.cardHeight; 

		mHeight = 72 * ScreenDensity.Scale + CardBitmapFactory.cardHeight; 
		
		canvas.drawRoundRect(bounds, 6 * ScreenDensity.Scale, 6 * ScreenDensity.Scale, background);
		canvas.drawRoundRect(bounds, 12 * ScreenDensity.Scale, 12 * ScreenDensity.Scale, edge);
		
		String text = "Select Cards";
		if (promptText != null) {
			text = promptText;
		}
		// Waiting overrides any prompt, and the ready button overrides both.
		if (!mNeedToPass) {
			text = "Waiting for Pass";
		}
		if (cardCount == cardsToPass && mNeedToPass) {
			
			// mDown is set only by this sprite's mouseDown and mouseUp, so the button shows
			// pressed while touched.
			if (mDown) {
				
				greenButton.setState(new int[]{android.R.attr.state_pressed});

			} else {
				greenButton.setState(new int[]{android.R.attr.state_empty});
			}
			
			greenButton.setBounds((int)(x + (5 * ScreenDensity.Scale)),
					(int) (y + (5 * ScreenDensity.Scale)),
					(int)(x+ mWidth - (10 * ScreenDensity.Scale)), 
					(int)(y + (48*ScreenDensity.Scale)));
			
			greenButton.draw(canvas);

			 text = "Pass Cards";
		}
		float width = buttonText.measureText(text);
		// Text is centred on the whole canvas width rather than within the panel.
		canvas.drawText(text, (canvas.getWidth()/2) - (width/2), (y + (34 * ScreenDensity.Scale)), buttonText);
		
		float cardWidth = CardBitmapFactory.cardWidth;
		cardBounds.top = y + 52 * ScreenDensity.Scale;
		cardBounds.bottom = cardBounds.top + CardBitmapFactory.cardHeight;
		// Equal gaps before, between and after the slots; e.g. width 240 with two 60 px cards
		// gives a gap of (240-120)/3 = 40, so slots start at x+40 and x+140.
		float ptGap = (mWidth - (cardsToPass * cardWidth)) / (cardsToPass + 1);
		
		for (int i = 0; i < cardsToPass; i++) {
				cardBounds.left = x + (((i+1) * ptGap) 
						+ (i * cardWidth));
				cardBounds.right = cardBounds.left + cardWidth;
				
				canvas.drawRoundRect(cardBounds, 6 *ScreenDensity.Scale, 6 * ScreenDensity.Scale, cardBackground);
				// While a drag hovers, every slot gets a yellow then a white outline; otherwise
				// filled slots keep only their fill, and empty ones get the white edge.
				if (doDrop) {
					canvas.drawRoundRect(cardBounds, 6 *ScreenDensity.Scale, 6 * ScreenDensity.Scale, dropPaint);
				} else if (i < cardCount) {
					continue;
				}
				canvas.drawRoundRect(cardBounds, 6 *ScreenDensity.Scale, 6 * ScreenDensity.Scale, edge);

		}
		if (doDrop) {
			canvas.drawRoundRect(bounds, 6 *ScreenDensity.Scale, 6 * ScreenDensity.Scale, dropPaint);
		} 
	}
	
	public float getCardX(int index) {
		float cardWidth = CardBitmapFactory.cardWidth;
		float ptGap = (mWidth - (cardsToPass * cardWidth)) / (cardsToPass + 1);
		// Same formula as draw, so a card placed here lines up with the slot at that index.
		return x + (((index+1) * ptGap) 
				+ (index * cardWidth));

	}
	
	public float getCardY() {
		return y + 52 * ScreenDensity.Scale;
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
		// Dropping acts as a click on the dropped sprite, and the drop always counts as accepted.
		d.performClick();
		return true;
	}

	public void performClick() {
		// Clicks are ignored until exactly cardsToPass cards are selected.
		if (cardCount != cardsToPass) {
			return;
		}
		
		if (mWeakClickListener != null) {
			ClickListener mClickListener = mWeakClickListener.get();
			
			if (mClickListener != null) {
				mClickListener.onClick(this);
			}
		}
	}
	boolean mDown;
	
	public void mouseDown() {
		mDown = true;
	}
	public void mouseUp() {
		mDown = false;
	}
}
