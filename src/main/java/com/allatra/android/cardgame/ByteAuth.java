/*
 * Contract for an authentication flow that can be started, cancelled, and given activity results.
 */
package com.allatra.android.cardgame;

import android.content.Intent;

public interface ByteAuth {
	public abstract void onActivityResult(int requestCode, int resultCode, Intent data);
	public abstract void cancel();
	public abstract void auth();
}
