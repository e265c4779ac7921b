/*
 * Shows settings from the preference resource in rscId; the field is public and static, so another
 * resource can be set before launching.
 */
package com.allatra.gameengine;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class PreferencesActivity extends PreferenceActivity {
	public static int rscId = R.xml.preferences;
	
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(rscId);
    }
}
