/*
 * Callback handed the renderable whose drag has just ended.
 */
package com.allatra.android.cardgame;

import com.allatra.graphicsengine.Renderable;

public interface DropListener {
	public void endDrag(Renderable r);
}
