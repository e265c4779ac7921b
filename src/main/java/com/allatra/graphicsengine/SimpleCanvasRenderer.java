/*
 * Holds the sprite list, draws it each frame sorted by z, and answers hit and drop-target queries.
 * Other threads queue additions, removals and whole-list swaps under the object lock. At the start
 * of a frame drawFrame applies them: the swap first, then removals, then additions, and only then
 * sorts and draws. cancel sets an abort flag that stops the current frame's draw loop.
 */
package com.allatra.graphicsengine;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.nullwire.trace.DefaultExceptionHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SimpleCanvasRenderer implements CanvasSurfaceView.Renderer {

	@Override
	public void cancel() {
		// The flag stays set for 50 ms so that a draw loop already running can see it; drawFrame
		// clears it when it breaks out.
		mAbort = true;
		try {
			Thread.sleep(50);
		} catch (InterruptedException e) {
		}
		mAbort = false;
	}
	
	public SimpleCanvasRenderer() {
		paint.setTextSize(24);
		paint.setColor(Color.WHITE);
	}
	private List<Renderable> mSprites = new ArrayList<Renderable>();
    Paint paint = new Paint();
    long sum = 0;
    public List<Renderable> newIndvSprites = new ArrayList<Renderable>();
    @Override
    public synchronized void addSprite(Renderable playerSprite) {
    	newIndvSprites.add(playerSprite);
    }
    ArrayList<Renderable> mSpritesToRemove = new ArrayList<Renderable>();
	public synchronized void clearSprites() {
		// Sprites are only marked here; they leave the list at the next drawFrame.
		mSpritesToRemove.addAll(mSprites);
	}
	@Override
	public void drawFrame(Canvas canvas, long avgMS) {
		synchronized (this) {
			canvas.setMatrix(null);
			synchronized (this) {
				// Because of this order, a swapped-in list still gets queued removals and
				// additions, so a sprite added just after newSpriteList is kept.
				if(newSprites != null) {
					mSprites = newSprites;
					newSprites = null;
				}
				mSprites.removeAll(mSpritesToRemove);
				mSpritesToRemove.clear();
				mSprites.addAll(newIndvSprites);
				newIndvSprites.clear();
			}
			if(mSprites == null)  return;
			// Draw sprites from back to front
			zSort();
			// zSort puts higher z first, so walking from the end draws low z first and leaves
			// higher z on top.
			for (int x = mSprites.size()-1; x>=0; x--) {
				Renderable s = mSprites.get(x);
				if(mAbort) {
					mAbort = false;
					break;
				}
				if(s != null && s.mVisible == true)
                try {
					s.draw(canvas);
				} catch(Exception ex) {
					// An exception in one sprite is caught and reported with the sprite, so the
					// other sprites still draw.
					DefaultExceptionHandler h = new DefaultExceptionHandler(null);
					String msg = "";
					msg = s.toString() + "\n";
					if(ex != null) {
						msg += ex.toString();
					}
					if(msg == null)
						msg = "no String";
					ex = new Exception(msg);
					h.caughtException(Thread.currentThread(), ex, "SimpleCanvasRenderer::drawFrame");
				}
			}
		}
	}
	@Override
	public Renderable getHit(float x, float y) {
		// Check sprites from front to back for hit detection

		for (int i = 0; i < mSprites.size(); i++) {
			Renderable ts = mSprites.get(i);
			if (ts != null && ts.mVisible == true && ts.clickable()) {
				boolean intersect = ts.intersect(x, y);
				if (intersect) {
					return ts;
				}
			}
		}
		return null;
	}
	@Override
	public synchronized void removeSprite(Renderable mSuitSprite) {
		mSpritesToRemove.add(mSuitSprite);
	}
	@Override
	public void sizeChanged(int w, int h) {
	}
    synchronized void zSort() {
    	try {
    	// Orders by descending z; equal z compares as 0, and because the sort is stable those
    	// sprites keep their previous relative order.
    	Collections.sort(mSprites, new Comparator<Renderable>() {
			@Override
			public int compare(Renderable object1, Renderable object2) {
				if(object1 == null || object2 == null)
					return -1;
				if(object1.z < object2.z)
					return 1;
				else if(object1.z <= object2.z)
					return 0;
				else		
					return -1;
			}
    		});
    	} catch(Exception ex) {
    		//invalid state for sort on list
    	}
    	
    }
    
    List<Renderable> newSprites;
    
	@Override
	public Renderable getDropTarget(Renderable mLastTouched, float x, float y) {
		RectF f = new RectF();
		for (int i = 0; i < mSprites.size(); i++) {
			Renderable ts = mSprites.get(i);
			// The dragged sprite itself is skipped, and the test uses only the touch point, not
			// the dragged sprite's bounds.
			if (ts != mLastTouched && ts != null && ts.mVisible == true && ts.dropTarget) {
				boolean intersect = ts.intersect(x, y);
				f.top = mLastTouched.y;
				f.left = mLastTouched.x;
				
				if (intersect) {
					return ts;
				}
			}
		}
		return null;
	}
	boolean mAbort = false;
	public synchronized void newSpriteList(ArrayList<Renderable> newSprites) {
		// The list is taken by reference at the next frame and replaces the current one.
		this.newSprites = newSprites;
	}

}
