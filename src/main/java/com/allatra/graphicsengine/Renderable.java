/*
 * Base for everything the renderer draws and hit-tests: position, depth, rotation, scale,
 * visibility, click and drag/drop flags, an optional animation and a click listener. Subclasses
 * supply draw. The renderer reads the public fields for sorting and hit tests, while Translator
 * writes x, y, angle and mScale.
 */
package com.allatra.graphicsengine;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;

import java.lang.ref.WeakReference;

public abstract class Renderable {
	public float angle = 0;
	public boolean mClickable = true;
	public boolean clickable() {
		return mClickable;
	}
	public float x;
	public float y;
	public int z;
	public int mState;
	public boolean intersect(float x, float y) {
		Matrix mtx = new Matrix();
		mtx.reset();
		// The point is shifted so the box centre becomes the origin, then rotated back by angle
		// degrees, so the test runs in the sprite's unrotated frame; e.g. x=10, y=10 and size
		// 20x10 map point (25,12) to (5,-3), which is inside.
		mtx.postTranslate(-this.x-mWidth/2, -this.y-mHeight/2);
		mtx.postRotate(-angle, 0, 0);
		float[] points = new float[]{x, y};
		mtx.mapPoints(points);
		// The box uses mWidth and mHeight as stored; mScale is not applied here.
		return Math.abs(points[0]) < mWidth/2 && Math.abs(points[1]) < mHeight/2;
	}
	// Returns true if given rectangle intersects this sprite
	// Mutates the given rect
	public boolean intersect(RectF rect) {
		// The rect is mapped into the same centred frame as the point test, and compared with the
		// box centred on the origin.
		Matrix mtx = new Matrix();
		mtx.reset();
		mtx.postTranslate(-this.x-mWidth/2, -this.y-mHeight/2);
		mtx.postRotate(-angle, 0, 0);
		mtx.mapRect(rect);
		return rect.intersect(-mWidth/2, -mHeight/2, mWidth/2, mHeight/2);
	}
	
	public float mWidth;
	public float mHeight;
	public float mScale = 1.0f;
	public boolean mVisible = true;
	public void mouseDown() {}
	public void mouseUp() {}
	public void performClick() {
		 ClickListener mClickListener;
    	 if(mWeakClickListener != null) {
    	 	mClickListener = mWeakClickListener.get();
    		 if(mClickListener != null)
    			 mClickListener.onClick(this);
    	 }
	}
	public void setOnClickListener(ClickListener listener) {
		// Only a weak reference is kept, so once the listener is garbage collected performClick
		// does nothing; the caller must keep its own strong reference.
		mWeakClickListener = new WeakReference<ClickListener>(listener);
	}
	public WeakReference<ClickListener> mWeakClickListener;
    public static interface ClickListener {
    	public void onClick(Renderable me);
    }
    public Translator animation;
    public boolean draggable = false;
    public boolean dropTarget = false;
    public boolean receiveDrop(Renderable dragged) {
    		return false; 	
    }
    public void dropLeave() {
    }
    
	public void dropEnter(Renderable from) {
		
	}
    public void endDrag(boolean inTarget) {
    	
    }
    /**
     * Returns draggable unless a subclass overrides it.
     */
    public boolean startDrag() {
    	return draggable;
    }
	public abstract void draw(Canvas canvas);
	public Object mData;
}
