/*
 * Activity whose onCreate only calls the base class and sets no layout.
 */
package com.allatra.android.cardgame;

import android.app.Activity;
import android.os.Bundle;

public class StatsActivity extends Activity{
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

}
