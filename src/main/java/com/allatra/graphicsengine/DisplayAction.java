/*
 * A queued Runnable with flags telling CardMover whether it waits for animations and blocks later
 * actions.
 */
package com.allatra.graphicsengine;

public class DisplayAction {
	
	String name;
	
public Runnable r;
	
	public DisplayAction(Runnable r, boolean waitUntilEmpty,
			boolean block,String name) {
		this.r = r;
		mWaitTilEmpty = waitUntilEmpty;
		mWaitToStartNext  = block;
		this.name = name;
	}

	boolean mWaitToStartNext;
	boolean mWaitTilEmpty;

}
