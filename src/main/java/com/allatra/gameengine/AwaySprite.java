/*
 * Draws a translucent dark box at the sprite's x and y, with a base size taken from the screen
 * density scale. Inside it go two centred white lines asking the player to tap the screen to
 * rejoin. The constructor sets up the paints and the size, and draw reads the x, y, mWidth,
 * mHeight and mScale fields inherited from Renderable.
 */
package com.allatra.gameengine;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.allatra.graphicsengine.Renderable;
import com.allatra.graphicsengine.ScreenDensity;

/**
 *
 * Draw a banner telling the user to tap the screen
 * to rejoin the game.
 */
public class AwaySprite extends Renderable {
    Paint background = new Paint();
    Paint activeBackground = new Paint();
    boolean active;
    RectF mDst = new RectF();
    public int tileCount;
    Paint text = new Paint();
    Paint mSelectedPaint = new Paint();
    boolean mSelected;

    public AwaySprite() {
        super();
        // An alpha of 200 out of 255 leaves the box slightly see-through.
        background.setARGB(200, 50, 25, 25);
        mWidth = 125.0f * ScreenDensity.Scale;
        mHeight = 50.0f * ScreenDensity.Scale;
        text.setColor(Color.WHITE);
        text.setAntiAlias(true);
        text.setTextSize(32f * ScreenDensity.Scale);
    }
    @Override

    public void draw(Canvas canvas) {
        float centerX;
        String str;

        mDst.left = x;
        mDst.right = (int) (x + mWidth * mScale);
        mDst.top = y;
        mDst.bottom = (int) (y + mHeight * mScale);
        canvas.drawRect(mDst, background);
        str = "Tap the screen";

        // Text is placed inside the box, from x and y.
        centerX = x + (mWidth - text.measureText(str)) / 2.0f;
        canvas.drawText(str, centerX, y + mHeight / 2.0f, text);

        str = "to rejoin the game";
        centerX = x + (mWidth - text.measureText(str)) / 2.0f;
        // The second line sits one font spacing below the first and is centred by the same rule.
        canvas.drawText(str, centerX, y + mHeight / 2.0f + text.getFontSpacing(), text);

    }
}
