/*
 * Shows frames that a Renderer paints on a separate CanvasThread, and turns touches into press,
 * click and drag-and-drop calls on the Renderables the Renderer reports as hit. setRenderer starts
 * the thread, and lifecycle and surface callbacks reach it only after that. The thread sleeps
 * while idle, paused, unfocused or without a surface, and wakes on notify from requestRender,
 * onResume, focus gain or surface creation. Each pass runs the event Runnable, reports any size
 * change, then locks, draws and posts one frame. noThreadMainLoop instead draws on the calling
 * thread and reposts itself while its CardMover still has work.
 */
package com.allatra.graphicsengine;

import android.content.Context;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.allatra.android.logger.AppLog;

/**
 * A SurfaceView that draws the Renderables of a Renderer on a dedicated thread
 * and handles touch, click and drag-and-drop of those Renderables.
 */
public class CanvasSurfaceView extends SurfaceView  implements SurfaceHolder.Callback {
	/**
	 * drawFrame is called while the caller holds the renderer's monitor, so other code that
	 * synchronizes on the renderer keeps frames out while it runs.
	 */
	public interface Renderer  {
		public void addSprite(Renderable r);
		public void removeSprite(Renderable r);
		public void drawFrame(Canvas c, long millisec);
		public void sizeChanged(int w, int h);
		public Renderable getHit(float x, float y);
		public Renderable getDropTarget(Renderable mLastTouched, float x, float y);
		public void cancel();
	}

	/**
	 * Set once the pressed Renderable's startDrag accepts, and reset on each press that hits a
	 * Renderable.
	 */
	boolean drag = false;
	/**
	 * Press position, used only for the small-movement threshold in onTouchEvent.
	 */
	float startX = 0, startY = 0;
	Runnable noThreadRunnable = new NoThreadUpdate();

	@Override
	public void draw(Canvas canvas) {
		try {
			super.draw(canvas);
		} catch (NullPointerException e) {
			AppLog.log("CanvasSurfaceView::draw nullpointer");
		}
	}

	/**
	 * Called on the drawing thread after each frame that got a canvas, from both CanvasThread and
	 * noThreadMainLoop; subclasses may override it.
	 */
	protected void frameRendered() {}
    
	public void clearEvent() {
		if (mCanvasThread != null)
			mCanvasThread.clearEvent();
	}

	class NoThreadUpdate implements Runnable {
		@Override
		public void run() {
		}
	}

	/**
	 * Drop target the dragged Renderable is currently over, so dropEnter and dropLeave fire only
	 * when it changes.
	 */
	Renderable oldTarget;
	/**
	 * oldX and oldY hold the last handled move position; each drag step moves the sprite by the
	 * delta from them.
	 */
	float oldX;
	public float oldY;
	public Renderable mLastTouched;


	public SurfaceHolder getSurfaceHolder() {
		return mHolder;
	}

	public void idle() {
		if (mCanvasThread != null)
			mCanvasThread.idle();
	}

	/**
	 * Marks the thread paused, then polls up to 20 times at 20 ms (about 400 ms) for a frame in
	 * progress to finish, returning after that even if mDrawing is still set.
	 */
	public void onPause() {
		if (mCanvasThread != null) {
			this.removeCallbacks(noThreadRunnable);
			mCanvasThread.onPause();
			int count = 20;
			while (mCanvasThread.mDrawing && count > 0) {
				count--;
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {

				}
			} 

		}
	}

	public void onResume() {
		if (mCanvasThread != null)
			mCanvasThread.onResume();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The hit test runs on every event, so r is what lies under the finger now, not
		// necessarily what was pressed.
		Renderable r = mRenderer.getHit(event.getX(),event.getY());

		// Only a press that hits a Renderable records it; a press on empty space leaves
		// mLastTouched as it was.
		if (r != null && event.getAction() == MotionEvent.ACTION_DOWN) {
			mLastTouched = r;
			oldX = event.getX();
			oldY = event.getY();
			startX = oldX;
			startY = oldY;
			r.mouseDown();
			requestRender();
			drag = false;
		}

		// A click needs no drag, a clickable target and release over the same Renderable that was
		// pressed; mouseUp goes to the pressed one in any case.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (!drag && r != null && r == mLastTouched && r.mClickable)  {
				r.performClick();
			} 
			if (mLastTouched != null)
				mLastTouched.mouseUp();

			// A drop goes to doDrop when newDrop is set, otherwise to the current target's
			// receiveDrop, and endDrag learns whether it was accepted.
			if (drag) {
				boolean dropped = false;
				if (newDrop)
					dropped = doDrop(oldTarget,mLastTouched);
				else if(oldTarget != null)
					dropped = oldTarget.receiveDrop(mLastTouched);
				if (mLastTouched != null)
					mLastTouched.endDrag(dropped);
			} 
			// Cleared on every release, so the next gesture starts fresh.
			mLastTouched = null;
			oldTarget = null;
			requestRender();
		}

		if (mLastTouched != null && event.getAction() == MotionEvent.ACTION_MOVE) {
			// With ScreenDensity.Scale 2 the threshold is 30 px: a move to startX+20, startY+10 is
			// ignored, while startX+40 is handled.
			if (Math.abs(startX - event.getX()) < 15 * ScreenDensity.Scale && Math.abs(startY - event.getY()) < 15 * ScreenDensity.Scale)  {
				super.onTouchEvent(event);
				return true;  // ignore small movements 
			}
			// Before a drag starts, sliding off the pressed Renderable cancels the press, so the
			// later release cannot click.
			if (!drag && r != mLastTouched) {
				mLastTouched.mouseUp();
				requestRender();
				mLastTouched = null;
				super.onTouchEvent(event);
				return true;
			} else if (drag) {
				r = mLastTouched;
			}
			if (r.draggable) {
				if (!drag) {
					drag = r.startDrag();
					// If startDrag refuses, drag stays false and the next move asks again.
					if (!drag)
						return false;
				}
				if (drag) {
					if (mLastTouched != null) {
						// Moves by the delta since the last move, for example oldX 100 to 110 adds
						// 10 to x.
						mLastTouched.x += event.getX()-oldX;
						// a CanvasSprite's y is measured up from the bottom edge
						mLastTouched.y += (mLastTouched instanceof CanvasSprite ? -1 : 1) * (event.getY()-oldY);
					}
					// The target is probed at the sprite's horizontal center and its current y.
					Renderable dropTarget = getDropTarget(mLastTouched.x + mLastTouched.mWidth/2f, mLastTouched.y);
					if ( dropTarget != oldTarget) {
						if (oldTarget != null) {
							oldTarget.dropLeave();
						}
						if (dropTarget != null) {
							dropTarget.dropEnter(mLastTouched);
						}
						oldTarget = dropTarget; 
					}
					oldX = event.getX();
					oldY = event.getY();
					requestRender();
				}
			} 
		}
		super.onTouchEvent(event);
		return true;
	}
	
	/**
	 * When true, drops go to doDrop(target, source) instead of the target's receiveDrop; this
	 * doDrop reports no drop.
	 */
	protected boolean newDrop = false;
	
	protected boolean doDrop(Renderable target, Renderable source) {
		return false;
	}

	private Renderable getDropTarget(float x, float y) {

		Renderable dropTarget = mRenderer.getDropTarget(mLastTouched, x, y);
		return dropTarget;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (mCanvasThread != null) 
			mCanvasThread.onWindowFocusChanged(hasFocus);
	}

	/**
	 * Wakes the thread and counts a requested frame; mDirty is set even when no thread exists.
	 */
	public void requestRender() {
		if (mCanvasThread != null) 
			mCanvasThread.requestRender();
		mDirty = true;
	}
	boolean mDirty = true;
	private Runnable mEvent;

	/**
	 * Needs setRenderer first, since it hands r to the thread without a null check; the stored
	 * copy is what noThreadMainLoop runs.
	 */
	public void setEvent(Runnable r) {
		mCanvasThread.setEvent(r);
		mEvent = r;
	}

	/**
	 * The new thread starts without focus, so it waits until a focus gain, a surface and a
	 * positive size have all been reported.
	 */
	public void setRenderer(Renderer renderer) {
		mRenderer = renderer;
		mCanvasThread = new CanvasThread(mHolder,renderer, this);
		mCanvasThread.start();

	}
	

	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		if (mCanvasThread != null)
			mCanvasThread.onWindowResize(w,h);
	}

	public void surfaceCreated(SurfaceHolder holder) {
		if (mCanvasThread != null)
			mCanvasThread.surfaceCreated();
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		if (mCanvasThread != null)
			mCanvasThread.surfaceDestroyed();
	}

	private Renderer mRenderer;
	private CanvasThread mCanvasThread;
	private SurfaceHolder mHolder;

	/**
	 * Standard View constructor. In order to render something, you must call
	 * {@link #setRenderer} to register a renderer.
	 * @param context
	 */
	public CanvasSurfaceView(Context context) {
		super(context);
		init();
	}

	/**
	 * Standard View constructor. In order to render something, you must call
	 * {@link #setRenderer} to register a renderer.
	 * @param context
	 * @param attrs
	 */
	public CanvasSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	 
	/**
	 * Registering this callback is what forwards surface creation, size and destruction to the
	 * thread.
	 */
	private void init() {
		mHolder = getHolder();
		mHolder.addCallback(this);

		mHolder.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		if (mCanvasThread != null) {
			// Blocks the calling thread until the render loop has returned.
			mCanvasThread.requestExitAndWait();

			mHolder.removeCallback(this);
			mCanvasThread = null;
			mHolder = null;
		}
	}

	/**
	 * Flags set from other threads are changed under this thread's monitor and followed by notify,
	 * so the wait loop in run checks them again.
	 */
	static class CanvasThread extends Thread {
		CanvasThread(SurfaceHolder holder, Renderer renderer, CanvasSurfaceView view) {
			super();
			mRenderer = renderer;
			mSurfaceHolder = holder;
			mView = view;
			setName("CanvasThread");
		}

		public void clearEvent() {
			synchronized(this) {
				mEvent = null;
			
			}
			
		}

		/**
		 * Takes effect only when no requested frames remain (frameCount 0), so a requestRender
		 * since the last drawn frame keeps the loop running.
		 */
		public void idle() {
			if (frameCount == 0)
				mIdle = true;
		}

		public void onPause() {
			synchronized (this) {
				mPaused = true;
			}
		}

		public void onResume() {
			synchronized (this) {
				mPaused = false;
				notify();
			}
		}

		public void onWindowFocusChanged(boolean hasFocus) {
			synchronized (this) {
				mHasFocus = hasFocus;
				if (mHasFocus == true) {
					notify();
				}
			}
		}

		public void onWindowResize(int w, int h) {
			synchronized (this) {
				mWidth = w;
				mHeight = h;
				mSizeChanged = true;
			}
		}

		public void requestExitAndWait() {
			// don't call this from CanvasThread thread or it is a guaranteed
			// "deadlock"
			synchronized (this) {
				mDone = true;
				notify();
			}
			try {
				join();
			} catch (InterruptedException ex) {
				Thread.currentThread().interrupt();
			}
		}

		public void requestRender() {
			synchronized (this) {
				mIdle = false;
				notify();
				// Counts requests; run subtracts one per drawn frame and clamps at zero.
				frameCount++;
			}
		}

		@Override
		public void run() {
			long lastTime = 0;
			while (mDone != true) {
				/**
				 * Update the asynchronous state (window size)
				 */
				int w = 0;
				int h = 0;

				synchronized (this) {
					while (needToWait()) {
						try {
							// The ten-minute timeout and the loop mean that any wakeup only
							// rechecks needToWait.
							wait(10 * 60 * 1000);
						} catch (InterruptedException ex) {
						}
					}
				}

				// needToWait returns false once mDone is set, so exit is checked right after
				// waking.
				if (mDone) {
					break;
				}
				if (mHasSurface == false)
					continue;


				boolean tellRendererSurfaceChanged;
				// Read and cleared under the lock that onWindowResize sets them with, so no resize
				// is lost.
				synchronized (this) {
					tellRendererSurfaceChanged = mSizeChanged;
					w = mWidth;
					h = mHeight;
					mSizeChanged = false;
				}

				// The event Runnable runs once before each frame on this thread, before the size
				// change is reported.
				if (mEvent != null) {
					try {
						mEvent.run();
					} catch (NullPointerException e) {
						Log.e("CanvasThread","exception");
					}
				}

				if (tellRendererSurfaceChanged) {
					mRenderer.sizeChanged(w, h);
				}

				// Frames are drawn only after surfaceChanged has reported a positive size.
				if (w > 0 && h > 0) {
					Canvas canvas = mSurfaceHolder.lockCanvas();
					// onPause and surfaceDestroyed poll this flag to wait for a frame in progress.
					mDrawing = true;
					if (canvas != null) {
						try {synchronized (mRenderer) {
							mRenderer.drawFrame(canvas, lastTime);
						}
						} finally {
							try {
								if (canvas != null) {
									mSurfaceHolder.unlockCanvasAndPost(canvas);
								}
								mDrawing = false;
							} catch (IllegalArgumentException e) {
								//occurs when drawing on a surface that has been destroyed
							} catch (IllegalStateException e) {
								//occurs when drawing on a surface that has been destroyed
							}
						}
						// Reached only when a canvas was obtained, so a failed lock neither
						// reports a frame nor uses up a request.
						mView.frameRendered();
						frameCount--;
						if (frameCount < 0)
							frameCount = 0;
					}
				}
			}
			// References are dropped when the loop ends.
			mEvent = null;
			mRenderer = null;
			mSurfaceHolder = null;
		}

		int frameCount = 0;
		private Runnable mEvent;

		public void setEvent(Runnable r) {
			synchronized (this) {
				mEvent = r;
			}
		}

		public void surfaceCreated() {
			synchronized (this) {
				mHasSurface = true;
				mContextLost = false;
				notify();
			}
		}

		/**
		 * Holds the thread's lock while cancelling the renderer and polling up to 30 times at 10
		 * ms for the current frame to end.
		 */
		public void surfaceDestroyed() {
			synchronized (this) {
				mHasSurface = false;
				mRenderer.cancel();
				notify();
				int count = 30;
				while (mDrawing && count > 0) {
					count--;
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {

					}
				}
			}
		}
		boolean mDrawing = false;

		/**
		 * True while any blocking condition holds, unless exit was requested.
		 */
		private boolean needToWait() {
		

			return (mIdle 
			  || mPaused 
			     || !mHasFocus 
			         || !mHasSurface 
			                 || mContextLost)
					&& !mDone;
		}
		
		private CanvasSurfaceView mView;
		private boolean mDone = false;
		private boolean mHasFocus;
		private boolean mHasSurface;
		private boolean mContextLost;
		/**
		 * Starts true so the first pass after waking reports the current size to the renderer.
		 */
		private boolean mSizeChanged = true;
		private Renderer mRenderer;
		private SurfaceHolder mSurfaceHolder;
		private boolean mIdle;
		private boolean mPaused;

		private int mWidth = 0;
		private int mHeight = 0;
	}
	/**
	 * Draws one frame on the calling thread, passing 0 as the time; mEvent must be a CardMover or
	 * null, because it is cast below.
	 */
	void noThreadMainLoop() {
		
		mDirty = false;
		long lastTime = 0;
		long now = SystemClock.uptimeMillis();

		if (mEvent != null) {
			try {
				mEvent.run();
			} catch (NullPointerException e) {
				Log.e("Exception","ex");
			}
		}

		Canvas canvas = getSurfaceHolder().lockCanvas();
		if (canvas != null) {
			synchronized (mRenderer) {
				mRenderer.drawFrame(canvas,lastTime);
			}
			frameRendered();
		}
		try {
			getSurfaceHolder().unlockCanvasAndPost(canvas);
		} catch (IllegalArgumentException e) {
			//occurs when drawing over a destroyed surface
		}

		// Reposts itself every 5 ms while the mover has queued actions or running animations and
		// is not told to wait.
		CardMover cm = (CardMover)mEvent;
		if (cm != null && (cm.mPending.size() > 0 || cm.mAnimates.size() > 0)) {
			if (!cm.mWait) {
				mDirty = true;
				postDelayed(new Runnable() {

					@Override
					public void run() {
						mDirty = true;
						noThreadMainLoop();
					}
					
				}, 5);
			}
		}
	}

}
