/*
 * Draws a bitmap with its y measured up from the canvas bottom, flipping it into Canvas
 * coordinates using the sprite height.
 */
package com.allatra.graphicsengine;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class CanvasSprite extends Renderable {
	 private Bitmap mBitmap;
	
	 public CanvasSprite(Bitmap bitmap) {
		  mBitmap = bitmap;
	 }

	 @Override 
	 public void draw(Canvas canvas) {
		  canvas.drawBitmap(mBitmap,x, canvas.getHeight() - (y + mHeight) , null);
	 }
}
