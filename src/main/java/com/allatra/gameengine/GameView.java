/*
 * An abstract surface view that serves as the base for a card game screen. It builds a tiled
 * background sprite sized to the view and queues board refreshes on the CardMover instead of
 * running them directly. It also sets system UI visibility from an "immersive" preference.
 * Subclasses implement updateBoard and may override the empty hooks for cards, chat, ads and
 * cleanup. spriteRenderer and mCardMover must both be set before background or board updates have
 * a visible effect.
 */
package com.allatra.gameengine;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.SoundPool;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.allatra.GameEngine2.GameActivity;
import com.allatra.common.game.GameModel;
import com.allatra.graphicsengine.CanvasSurfaceView;
import com.allatra.graphicsengine.CardMover;
import com.allatra.graphicsengine.DisplayAction;
import com.allatra.graphicsengine.ImageSprite;
import com.allatra.graphicsengine.Renderable;
import com.allatra.graphicsengine.SimpleCanvasRenderer;
import com.allatra.graphicsengine.Translator;

import java.util.HashMap;

public abstract class GameView extends CanvasSurfaceView {
    protected ImageSprite mBackgroundSprite;
    protected int backgroundId = 0;
    protected Bitmap mBackground = null;
    public SimpleCanvasRenderer spriteRenderer;

    /**
     * Before layout the width is zero, so only the resource id is stored and the background is not
     * built yet.
     */
    public void setBackground(int key) {
        backgroundId = key;
        if (getWidth() > 0) {
            createbackground();
        }
    }
    public GameModel model;
    public long lastModelTime = 0;
    public long lastClientTime = 0;
    public String playerId;
    public int playerIndex;
    public float mSpeed = 2.0f;
    public boolean mSortOrder = false;

    public CardMover mCardMover;
    public int viewWidth = 0;


    protected HashMap<Integer, Integer> soundPoolMap;
    protected SoundPool soundPool;

    public boolean mPlaySound;

    public Renderable.ClickListener mClickListener;

    /**
     * Any Throwable from normal touch dispatch is caught and the event is reported as unhandled
     * (false), so an error in a touch handler does not end the app.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean result = false;

        try {
            result = super.dispatchTouchEvent(ev);
        } catch (Throwable t) {
            //ignore any error raised while dispatching the touch event
        }

        return result;
    }

    /**
     * Detaching calls freeResources, which is empty here and can be overridden by subclasses.
     */
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        freeResources();
    }

    public void freeResources() {

    }

    /**
     * Tiles the backgroundId bitmap across a new view-sized bitmap, starting at the top left, with
     * the last row and column clipped at the edges. For example, a 200x200 tile on a 1080x720 view
     * draws 6 columns and 4 rows. The old background sprite is removed first, so repeated calls
     * leave only one background sprite in the renderer.
     */
    protected synchronized void createbackground() {
        int h = getHeight();
        int w = getWidth();

        if (h > 0 && w > 0) {
            if (spriteRenderer != null) {
                spriteRenderer.removeSprite(mBackgroundSprite);
            }

            // ARGB_4444 uses two bytes per pixel, half the memory of ARGB_8888.
            Bitmap background = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);
            Bitmap backgroundTemplate = BitmapFactory.decodeResource(getResources(), backgroundId);
            Canvas tempCanvas = new Canvas();
            tempCanvas.setBitmap(background);

            int dx = backgroundTemplate.getWidth();
            int dy = backgroundTemplate.getHeight();

            for (int y = 0; y < h; y += dy) {
                for (int x = 0; x < w; x += dx) {
                    tempCanvas.drawBitmap(backgroundTemplate, x, y, null);
                }
            }
            Rect srcRect = new Rect(0, 0, w, h);
            ImageSprite sprite = new ImageSprite(background, srcRect, null);
            mBackgroundSprite = sprite;
            sprite.mClickable = false;
            sprite.z = 0;

            // Without a renderer the sprite is still built and kept in mBackgroundSprite, but it
            // is neither added nor rendered; with one, mCardMover must not be null.
            if (spriteRenderer != null) {
                spriteRenderer.addSprite(sprite);
                mCardMover.add(new Translator(sprite, 0, 0, 0,
                        0, 0, 0, 0, 1, 0, 100));
                requestRender();
            }
        }
    }


    public GameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GameView(Context context) {
        super(context);
    }

    public void loadCards(int size) {

    }

    public void setSortOrder(boolean sortOrder) {
        mSortOrder = sortOrder;
        //post the board update to the card mover
        postUpdateBoard();
    }

    /**
     * Wraps updateBoard in a DisplayAction queued on the CardMover, then requests a render; with
     * no mover the update is dropped.
     */
    public void postUpdateBoard() {
        if (mCardMover!= null) {
            mCardMover.addPendingFront(new DisplayAction(new Runnable() {
                @Override
                public void run() {
                    updateBoard();
                }
            }, false, false, "postUpdateBoard"));
            requestRender();
        }
    }

    public abstract void updateBoard();

    public void updateChat(String chatText, String playerId) {
    }

    public void endGame() {
    }

    public void updateAdSize() {
    }

    public void cleanup() {
    }

    /**
     * Acts only on API 18 and later, and requires the context to be a GameActivity. The
     * "immersive" preference, which defaults to "landscape", chooses the mode. "never", or
     * "landscape" while the device is in portrait, shows the system bars and sets the window to
     * fullscreen in landscape or not fullscreen in portrait. Otherwise, with focus, the status and
     * navigation bars are hidden in sticky immersive mode; without focus they are shown.
     */
    public void hideSystemUI(boolean focus) {

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            GameActivity activity = ((GameActivity) getContext());
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
            String orientation = prefs.getString("immersive", "landscape");
            int curOrientation = activity.getResources().getConfiguration().orientation;
            if (orientation.equals("never") ||
                    (orientation.equals("landscape") && curOrientation != Configuration.ORIENTATION_LANDSCAPE)) {
                setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                if (curOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    // Each branch adds one window flag and clears its opposite, so the two flags
                    // are never both left set.
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                } else {
                    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }

            } else if (focus) {
                int newUiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
                // Sticky immersive mode lets a swipe show the bars briefly and then hides them
                // again.
                newUiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;


                setSystemUiVisibility(newUiOptions);
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            } else {
                setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }
        }
    }
}
