/*
 * Animates a Renderable by linear interpolation of position, angle and scale from start to end
 * values over a time window. The constructor registers the Translator as the sprite's animation,
 * and increment is called with the current uptime on each frame.
 */
package com.allatra.graphicsengine;

import android.os.SystemClock;

public class Translator {
	protected float startX, startY, startAngle, endAngle, endScale, startScale;
	public float endX, endY;
	protected boolean mDone = false;
	protected long startTime, endTime;
	protected Renderable r;
	public Translator() {
		
	}
	public Translator(Renderable s, float x, float y, float angle, float scale, float ex, float ey, float end_angle, float end_scale, long delay, long dur) {
		r = s;
		startX = x;
		startY = y;
		endX = ex;
		endY = ey;
		startTime = delay;
		endTime = dur;
		startAngle = angle;
		endAngle = end_angle;
		endScale = end_scale;
		startScale = scale;
		r.animation = this;
	}
	public boolean isDone() {
		return mDone;
	}
	protected boolean mRunning = false;
	public void increment(long currTime) {
		if(!mRunning) {
			mRunning = true;
			// convert relative time start/end time into absolute
			startTime = SystemClock.uptimeMillis() + startTime;
			// On the first call, delay and duration become absolute times; e.g. delay 100 and
			// duration 500 at uptime 1000 give a window from 1100 to 1600.
			endTime += startTime;
		}
		if(mDone) return;
		// Past the end, the final values are set exactly and the sprite's animation is cleared, so
		// later calls return early. Before startTime nothing changes, not even mVisible.
		if (currTime > endTime) {
			currTime = endTime;
			r.x = endX;
			r.y = endY;
			r.angle = endAngle;
			r.mScale = endScale;
			r.mVisible = true;
			mDone = true;
			r.animation = null;
		} else if (currTime >= startTime) {
			r.mVisible = true;
			final float delta = currTime-startTime;
			final float dx = (endX - startX) / (endTime - startTime);
			// At time 1350 in that window, delta is 250, so each value is halfway between its
			// start and end.
			final float x = startX + (dx * delta);
			final float dy = (endY - startY) / (endTime - startTime);
			final float y = startY + (dy * delta);
			final float dangle = (endAngle - startAngle) / (endTime - startTime);
			final float angle = startAngle + (dangle * delta);
			final float dscale = (endScale - startScale) / (endTime - startTime);
			final float scale = startScale + (dscale * delta);
			r.x = x;
			r.y = y;
			r.angle = angle;
			r.mScale = scale;
		}
	}
}
