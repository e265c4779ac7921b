/*
 * Draws a bitmap region as a sprite that can be scaled, rotated about its center, shifted by a
 * Scroller, or tiled, with overlays for disabled, suggested, selected and pressed states. draw
 * sizes the destination rectangle at the origin from width, height and scale, then places it with
 * a matrix, so overlays share the same transform. intersect inverts that transform to hit-test a
 * touch point. Press and release switch the pressed highlight through mSelected.
 */
package com.allatra.graphicsengine;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

public class ImageSprite extends Renderable {

	public int yOffset = 0;
	public boolean tile;
	/**
	 * When set, mHiddenBitmap is drawn with the same source rectangle in place of mBitmap.
	 */
	public boolean hidden;
	/**
	 * Its offset is added after the position in draw and subtracted in intersect, so both agree.
	 */
	public static class Scroller {
		public float x,y;
	};
	
	public Scroller scroller;
	
	
	/**
	 * Size comes from src, so src must not be null; when background is given it is drawn first and
	 * the bitmap is stretched whole over it.
	 */
	public ImageSprite(Bitmap bitmap, Rect src , Bitmap background) {
		mBitmap = bitmap;
		this.srcRect = src;
		this.mWidth = src.width();
		this.mHeight = src.height();

		mTextPaint.setTextSize(20f * ScreenDensity.Scale);
		mTextPaint.setFakeBoldText(true);
		mTextPaint.setAntiAlias(true);
		mTextPaint.setTypeface(Typeface.MONOSPACE);
		mTextPaint.setColor(Color.WHITE);
		mBackground  = background;

		if (this.mDisablePaint == null) {
			mDisablePaint = new Paint();
			mDisablePaint.setStyle(Paint.Style.FILL);
			// Half transparent grey, laid over the sprite when DISABLED is set.
			mDisablePaint.setARGB(128,128,128,128);
		}
		mSelectedPaint.setARGB(180,255,79,0);
		mSelectedFramePaint.setARGB(255,255,97,0);
		mSelectedFramePaint.setStyle(Paint.Style.STROKE);
		mSelectedFramePaint.setStrokeWidth(2*ScreenDensity.Scale);
		mSuggestPaint.setColor(Color.GREEN);
		mSuggestPaint.setStyle(Paint.Style.STROKE);
		mSuggestPaint.setStrokeWidth(3);


	}
	
	protected boolean mSelected;

	public boolean isSelected() {
		return mSelected;
	}

	public void setSelected(boolean selection) {
		this.mSelected = selection;
	}

	/**
	 * Bit flags for mState; draw tests DISABLED, SUGGESTION and SELECTED.
	 */
	public static final int kPASS = 0x10;
	public static final int SUGGESTION = 8;
	public static final int ENABLED   = 4;
	public static final int DISABLED = 2;
	public static final int SELECTED = 0x20;
	public static final int LEGAL    = 0x40;
	public static final int BLACKBACK = 0x80;
	public Bitmap mBitmap;
	public Rect srcRect;
	//TODO combine mSelected with mState someday
	public int boneValue = -1;

	@Override
	public void draw(Canvas canvas) {
		int width = (int) mWidth;
		mDst.left = 0;
		// With mWidth 40, mHeight 60 and mScale 1.5 the rectangle is 0..60 by 0..90.
		mDst.right = (int) (width*mScale + 0f);
		mDst.top = 0;
		mDst.bottom = (int)(mHeight*mScale + 0f);
		canvas.save();
		// Tiles repeat the bitmap at its own size from the canvas origin, ignoring position, scale
		// and rotation, until they cover mWidth by mHeight; for width 100 and a 40 px bitmap they
		// start at x 0, 40 and 80.
		if (this.tile) {
			if (mBitmap.isRecycled()) {
				canvas.restore();
				return;
			}

			float dx = mBitmap.getWidth();
			float dy = mBitmap.getHeight();
			float h = mHeight;
			float w = mWidth;
			
		
			for (float y = 0; y < h; y += dy)
				for (float x = 0; x < w; x += dx)
					try {
						canvas.drawBitmap(mBitmap, x, y, null);
					} catch (Exception e) {
					}
		
			canvas.restore();
			return;
		} else {
		//set up matrix 
		
			m.reset();
			if (this.angle != 0) {
				// The pivot is the center of the scaled rectangle before translation, so the
				// sprite turns in place.
				m.postRotate(this.angle,(mWidth/2f)*mScale,(mHeight/2f)*mScale);
			}
			m.postTranslate(x,y);
			if (scroller != null)
				m.postTranslate(scroller.x,scroller.y);
			// setMatrix replaces the canvas matrix rather than adding to it; each path out of draw
			// calls restore.
			canvas.setMatrix(m);
			
					
		if (mBackground != null && !mBackground.isRecycled()) {
			canvas.drawBitmap(mBackground,null,mDst, mPaint);
			if (mBitmap != null)
				canvas.drawBitmap(mBitmap, null , mDst, mPaint);	
		} else synchronized(mBitmap) {
			if (mBitmap.isRecycled())  {
				canvas.restore();
				return;
			}
			if (hidden) {
				
				if (mHiddenBitmap.isRecycled()) {
					canvas.restore();
					return;
				}
				canvas.drawBitmap(mHiddenBitmap, srcRect, mDst, mPaint);
			} else {
				canvas.drawBitmap(mBitmap, srcRect, mDst, mPaint);
			}
		}
		if ((mState & DISABLED) > 0)  {
			canvas.drawRoundRect(mDst, roundedHighlight, roundedHighlight, mDisablePaint);	
		}
		
		if ((mState & SUGGESTION) > 0)  {
			canvas.drawRoundRect(mDst, roundedHighlight, roundedHighlight, mSuggestPaint);	
		}
		
		// SELECTED uses the suggestion paint, so it looks the same as SUGGESTION.
		if ((mState & SELECTED) > 0) {
			canvas.drawRoundRect(mDst, roundedHighlight, roundedHighlight, mSuggestPaint);
		}
		
		
		// The pressed fill is grown by 2 dp on every side (4 px at scale 2) and framed; it is
		// skipped while disabled.
		if (mSelected && (mState & DISABLED) == 0) {
			if (tmpRect == null)
				tmpRect = new RectF();
			
			tmpRect.set(mDst);
			tmpRect.inset(-2 * ScreenDensity.Scale, -2*ScreenDensity.Scale);
			
			canvas.drawRoundRect(tmpRect, roundedHighlight, roundedHighlight, mSelectedPaint);
			canvas.drawRoundRect(mDst, roundedHighlight, roundedHighlight, mSelectedFramePaint);
		}
		canvas.restore();
		}
	}

	protected RectF tmpRect;
	public Bitmap mHiddenBitmap;
	protected Bitmap mBackground;
	protected Paint mPaint  = new Paint();
	protected Paint mSelectedPaint  = new Paint();
	protected Paint mSelectedFramePaint = new Paint();
	protected Paint mSuggestPaint = new Paint();
	protected Paint mTextPaint = new Paint();
	protected Paint mDisablePaint;
	
	protected Matrix m = new Matrix();

	protected RectF mDst = new RectF(); 
	 

	public float roundedHighlight = 0;
	
	@Override
	public void mouseDown() {
		mSelected = true;
		
	}

	@Override
	public void mouseUp() {
		mSelected = false;	
	}
	

	// maps the point into the sprite's own frame (centered, unrotated) and tests it against the half extents
	@Override
	public boolean intersect(float tx, float ty ) {
		Matrix forward = new Matrix();
		
		//scale around center
		//left, right, top, bottom are relative
		//values need to be offset by center of width
	
		forward.reset();
		// Moves the center of the scaled sprite to the origin, removes the scroll offset, then
		// undoes the rotation; with x 100, y 50, width 40, height 20, scale 1 and no angle, point
		// (110, 55) maps to (-10, -5), inside the half extents 20 and 10.
		forward.postTranslate(-x-mWidth*mScale/2f,-y-mHeight*mScale/2f);
		
		if (scroller != null)
			forward.postTranslate(-scroller.x,-scroller.y);
		
		forward.postRotate(-angle,0,0);
		
		float pts[] = new float[2];
		pts[0] = tx;
		pts[1] = ty;
		 
		forward.mapPoints(pts);
		// Strict comparisons, so a point exactly on the edge is not a hit.
		if (Math.abs(pts[0]) < (mWidth*mScale/2f) &&
			Math.abs(pts[1]) < (mHeight*mScale/2f))
			return true;
		else 
			return false;
		
	}

	
}
