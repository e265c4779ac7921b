// Stand-in for Google Analytics v3 (analytics service, not rebuilt): keeps the hits it is given on the
// device, in memory, and sends nothing.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EasyTracker {
    private static EasyTracker instance;
    public final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

    public static synchronized EasyTracker getInstance(Context context) {
        if (instance == null) {
            instance = new EasyTracker();
        }
        return instance;
    }

    private Map<String, String> screen(String type, Activity activity) {
        Map<String, String> hit = new HashMap<String, String>();
        hit.put("&t", type);
        hit.put("&cd", activity.getClass().getName());
        return hit;
    }

    public void activityStart(Activity activity) {
        send(screen("activityStart", activity));
    }

    public void activityStop(Activity activity) {
        send(screen("activityStop", activity));
    }

    /**
     * Kept in memory only and never dispatched, unlike the real tracker.
     */
    public synchronized void send(Map<String, String> params) {
        hits.add(params);
    }
}
