/*
 * Card sprite that draws the bitmap its table view supplies for cardValue, lifts and enlarges
 * itself when pressed, and saves and restores its place around a drag. mouseDown, performClick,
 * mouseUp, startDrag and endDrag share x, y, z, mScale and the clicked flag, so their offsets must
 * stay paired.
 */
package com.allatra.android.cardgame;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.allatra.graphicsengine.ImageSprite;
import com.allatra.graphicsengine.Renderable;
import com.allatra.graphicsengine.ScreenDensity;

public class CardSprite extends ImageSprite {
	public int cardValue;
	public int playerIndex;

	public int getCardValue() {
		return cardValue;
	}

	public DropListener dl;
	CardTableView tv;
	public CardSprite(Bitmap bitmap, Rect r,
			Bitmap background, CardTableView heartsTableView) {
		super(bitmap, r, background);
		tv = heartsTableView;
		mSelectedPaint.setARGB(150, 0, 221, 255);
		mSelectedFramePaint.setARGB(255, 0,153, 255);
 		mSelectedFramePaint.setStrokeWidth(4 * ScreenDensity.Scale);
	}

	@Override
	public void draw(Canvas canvas) {
		// Nothing is drawn until card bitmaps are loaded, or while cardValue is negative; the
		// bitmap and source size are fetched again each frame, so card-size changes take effect.
		if (CardBitmapFactory.mCardsLoaded && cardValue >= 0) {
			mBitmap = tv.getCardBitmap(cardValue);
			if (mBitmap  != null) {
			mHeight = CardBitmapFactory.cardHeight;
			mWidth = CardBitmapFactory.cardWidth;
			srcRect.right = (int) mWidth;
			srcRect.bottom = (int) mHeight;
			roundedHighlight = CardBitmapFactory.getRoundedEdge();
			super.draw(canvas);
			}
 		}
	}
	/*
	 * mouseDown is called when the sprite is first selected. Allows sprites to
	 * animate to show selection.
	 */
	public void mouseDown() {
		if (mClickable) {
			mScale =  1.15f;
			x -= 10 * ScreenDensity.Scale;
			y -= 20 * ScreenDensity.Scale;
			z += 100;
			super.mouseDown();
		}
	}
	
	boolean clicked = false;
	public void performClick() {
		if (mWeakClickListener != null) {
			ClickListener mClickListener = mWeakClickListener.get();
			
			if (mClickListener != null) {
				// Set before the listener runs so the following mouseUp keeps the card lifted
				// instead of undoing mouseDown's offset.
				clicked = true;
				mClickListener.onClick(this);
			}
		}
	}
	
	
	public void mouseUp() {
		if (mClickable || clicked) {
			if (!clicked) {
				x += 10 * ScreenDensity.Scale;
				y += 20 * ScreenDensity.Scale;
				z -= 100;
				mScale = 1.0f;
			}
			super.mouseUp();
		}
		clicked = false;
	}
	float startDragX,startDragY;
	int startDragZ;
	@Override
	public boolean startDrag() {
		startDragX = x;
		startDragY = y;
		startDragZ = z;
			// Raised by 100000 so the dragged card draws above sprites at ordinary depths.
			z += 100000;
		return true;
	}

	public void endDrag(boolean result) {
		z = startDragZ;
		// Subtracting 100 cancels mouseDown's raise; on a failed drop the 10 and 20 offsets below
		// undo its shift as well.
		z -= 100;
		mScale = 1.0f;
		if (!result) {
			x = startDragX;
			y = startDragY;
			x += 10 * ScreenDensity.Scale;
			y += 20 * ScreenDensity.Scale;
		}
	}

	
}
