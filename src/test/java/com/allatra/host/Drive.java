package com.allatra.host;

import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.allatra.gameengine.GameView;
import com.allatra.graphicsengine.Renderable;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

/** What a person does: waits for the screen, taps and drags. */
public class Drive {
    /** Tells where things stand when a wait times out. */
    public static java.util.function.Supplier<String> state = () -> "";

    public static void until(String what, BooleanSupplier condition) throws InterruptedException {
        until(what, 60, condition);
    }

    /**
     * Polls for up to the given seconds of wall-clock time, advancing Robolectric's main looper by
     * 100 ms each round; the default is 60 seconds.
     */
    public static void until(String what, int seconds, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            // Robolectric's clock moves only when the host moves it; the table's animations run on it.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) {
                return;
            }
            // A short sleep gives background threads time to work between polls.
            Thread.sleep(2);
        }
        // Always fails here, naming what was awaited and appending state.
        assertTrue("timed out waiting for " + what + " " + state.get(), false);
    }

    /**
     * Down time and event time are the same; the event is recycled after dispatch and must not be
     * kept.
     */
    static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** A point where the sprite shows, not covered by another one. */
    static float[] visiblePoint(GameView v, Renderable r) {
        // Draws a frame before hit-testing, as the screen would show it.
        Host.frame();
        // Scans from 2 px inside the sprite, every 4 px down and 2 px across, and takes the first
        // point where the hit test returns this sprite.
        for (float y = r.y + 2; y < r.y + r.mHeight; y += 4) {
            for (float x = r.x + 2; x < r.x + r.mWidth; x += 2) {
                if (v.spriteRenderer.getHit(x, y) == r) {
                    return new float[] { x, y };
                }
            }
        }
        // On failure, reports what the hit test finds at the sprite's centre instead.
        Renderable h = v.spriteRenderer.getHit(r.x + r.mWidth / 2, r.y + r.mHeight / 2);
        throw new AssertionError("sprite not visible " + r.x + "," + r.y + " " + r.mWidth + "x" + r.mHeight + " vis=" + r.mVisible + " click=" + r.clickable() + " angle=" + r.angle + " hit=" + (h == null ? null : h.getClass() + " " + h.x + "," + h.y + " z=" + h.z + " rz=" + r.z) + " view=" + v.getWidth() + "x" + v.getHeight());
    }

    public static void tap(GameView v, Renderable r) {
        float[] p = visiblePoint(v, r);
        touch(v, MotionEvent.ACTION_DOWN, p[0], p[1]);
        touch(v, MotionEvent.ACTION_UP, p[0], p[1]);
    }

    /** Drags a sprite, first a little to lift it, then until its top centre lies on the target's centre, and lets go. */
    public static void drag(GameView v, Renderable r, Renderable target) {
        float[] p = visiblePoint(v, r);
        float x = p[0], y = p[1];
        touch(v, MotionEvent.ACTION_DOWN, x, y);
        // A 20 px move upward lifts the sprite before the long move.
        y -= 20;
        touch(v, MotionEvent.ACTION_MOVE, x, y);
        // Moves by the gap between the centres across, and from the sprite's top to the target's
        // centre down. Example: sprite top 100, target at 300 with height 80: y moves a further
        // 240.
        x += target.x + target.mWidth / 2 - (r.x + r.mWidth / 2);
        y += target.y + target.mHeight / 2 - r.y;
        touch(v, MotionEvent.ACTION_MOVE, x, y);
        touch(v, MotionEvent.ACTION_UP, x, y);
    }
}
