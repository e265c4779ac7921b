/*
 * When the application is created, registers the imported crash handler with the report address
 * held in crashString.
 */
package com.allatra.android.cardgame;

import android.app.Application;

import com.nullwire.trace.ExceptionHandler;

public class GameApplication extends Application {
	public String crashString = "http://www.crashreports.example/crash/crash.php";
	@Override
	public void onCreate() {
		ExceptionHandler.register(this, crashString);
	}
}
