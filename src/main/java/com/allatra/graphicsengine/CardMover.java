/*
 * Steps animations and a queue of display actions; each run call is one step, run by the view as
 * its event Runnable. A step advances every Translator to the current uptime, drops finished ones,
 * starts at most one pending DisplayAction when allowed, and tells the view to idle once nothing
 * is left to animate or start. Adding work wakes the view through requestRender. Every method
 * locks the mover, so a step never interleaves with changes from other threads.
 */
package com.allatra.graphicsengine;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

public class CardMover implements Runnable {

	public CardMover(CanvasSurfaceView view) {
		this.v = view;
	}
	
	public List<Translator> mAnimates = new ArrayList<Translator>();
	/**
	 * Queue of actions run first to last; addPendingFront puts one at the head.
	 */
	List<DisplayAction> mPending = new ArrayList<DisplayAction>();
	
	CanvasSurfaceView v;
	
	
	public synchronized void add(Translator t) {
		mAnimates.add(t);
		if (v != null)
			v.requestRender();
	}
	public synchronized void addPending(DisplayAction action) {
		if (action != null) {
			mPending.add(action);
			
		}
		if (v != null)
			v.requestRender();
	}
	/**
	 * No requestRender here, so the action waits until something else wakes the view.
	 */
	public synchronized void addPendingFront(DisplayAction d) {
		if (d != null) {
			mPending.add(0, d);
			
		}
		
	}
	public synchronized void cleanup() {
		mAnimates.clear();
		mPending.clear();
		v = null;
		
	}
	/**
	 * Unlike cleanup, keeps the view link and resets mWait.
	 */
	public synchronized void clearAll() {
		mAnimates.clear();
		mPending.clear();
		mWait = false; 
	}
	//animate state between beginning and end
	@Override
	public synchronized void run() { 
		long time = SystemClock.uptimeMillis();
		for (int i = 0; i < mAnimates.size(); i++) {
			Translator t = mAnimates.get(i);
			t.increment(time);
		}
		// Walks backward so removals don't shift the entries still to be checked.
		for (int i = mAnimates.size()-1; i >=0; i--) {
			Translator t = mAnimates.get(i);
			if (t.isDone()) {
				mAnimates.remove(i);
			}
		}
		// Starts the head action only if no animations run or the last action did not block, the
		// queue is not empty, nothing told it to wait, and no start is under way; mStarting stops
		// a nested run call from the action itself starting another.
		if ((mAnimates.isEmpty() || !mBlockActions) && !mPending.isEmpty() && !mWait && !mStarting) {
			mStarting = true;
			try {
				DisplayAction next = mPending.get(0);
				boolean skip = false;
				if (next == null) { 
					// Null entries are dropped without running.
					DisplayAction d = mPending.remove(0);
				} else {			
					// Such an action stays at the head, blocking all behind it, until no
					// animations run; with mBlockActions false and two animations running it is
					// skipped this step.
					if (next.mWaitTilEmpty) {
						if (mAnimates.size() == 0)
							skip = false;
						else 
						
							skip = true;
					}
				
					if (!skip) {
						DisplayAction a = mPending.remove(0);
						if (a != null && a.r != null) {
							// Set before the action runs, so the animations it adds hold back the
							// next action if it blocks.
							mBlockActions = a.mWaitToStartNext;
							a.r.run();
						}
					}
				}
			} catch (java.lang.IndexOutOfBoundsException e) {
				mStarting = false;
				return;
			} catch (Throwable e) {
				e.printStackTrace();
				mStarting = false;
				return;
			}
			mStarting = false;
		}
		// Idle when nothing animates and the queue is empty or on hold.
		if (mAnimates.isEmpty()  && (mWait || mPending.isEmpty())) {
			if (v != null)
				v.idle();
		}
	}
	public synchronized void setRenderables(List<Translator> renderables) {
		for (Translator t : renderables) {
			mAnimates.add(t);		
		}
		if (v != null)
			v.requestRender();
	}
	/**
	 * Starts true, so before any action has run, animations hold back the queue.
	 */
	public boolean mBlockActions = true;
	boolean mStarting = false;
	
	Boolean mWait = false;
	public synchronized void setWait(boolean b) {
		mWait = b;
		if (mWait == false)
			if (v != null)
				v.requestRender();
	}
	public synchronized boolean animated(Renderable r) {
		for (int i = 0; i < mAnimates.size(); i++) {
			Translator t = mAnimates.get(i);
			if (t.r == r)
				return true;
		}
		return false;
	}

	public synchronized Translator getAnimation(Renderable r) {
		Translator t;
		int size = mAnimates.size();
		for (int i = 0; i < size; i++) {
			t = mAnimates.get(i);
			if (t.r == r)
				return t;
		}
		return null;
	}
	// cancels remaining animation frames and leaves sprite at ending location
	public synchronized void cancelAnimation(Renderable r) {
		// Snaps every matching translator to its end values and marks it done.
		for (int i = mAnimates.size()-1; i >= 0; i--) {
			Translator t = mAnimates.get(i);
			if (t.r == r) {
				r.x  = t.endX;
				r.y = t.endY;
				r.mScale = t.endScale;
				r.angle = t.endAngle;
				t.mDone = true;
			} 
		}
	}
}
