/*
 * Animation step that moves a renderable from its start values to its end values through
 * Translator. On each increment it adds the sprite to the renderer while the animation runs and
 * removes it once isDone reports finished.
 */
package com.allatra.android.cardgame;

import com.allatra.graphicsengine.CanvasSurfaceView;
import com.allatra.graphicsengine.Renderable;
import com.allatra.graphicsengine.Translator;

public class Pulse extends Translator {

	CanvasSurfaceView.Renderer mRender;
	
	public Pulse(Renderable r, float startX, float startY, float startAngle, float startScale, float endX, float endY, float endAngle, float endScale, long startTime, long duration, CanvasSurfaceView.Renderer render) {
		super(r, startX, startY, startAngle, startScale, endX, endY, endAngle,
				endScale, startTime, duration);
		mRender=render;
	}

	@Override
	public void increment(long now) {
		super.increment(now);
		if(isDone()){
			mRender.removeSprite(r);
		}else{
			mRender.addSprite(r);
		}
	}

}
