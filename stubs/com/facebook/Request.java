// Stand-in for the Facebook SDK 3 (sign-in service, not rebuilt): requests are answered on the UI thread, with no network: the "me" request with the stand-in user,
// any other with an empty data list.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Request {
    public interface Callback {
        void onCompleted(Response response);
    }

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    private final Callback callback;

    /**
     * Session, path, parameters and method are ignored; the callback alone is kept.
     */
    public Request(Session session, String graphPath, Bundle parameters, HttpMethod method, Callback callback) {
        this.callback = callback;
    }

    public static void executeBatchAsync(Request... requests) {
        for (final Request request : requests) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    try {
                        GraphObject empty = new GraphObject(new JSONObject().put("data", new JSONArray()));
                        // A null callback throws here, though the SDK accepts a request without
                        // one.
                        request.callback.onCompleted(new Response(empty));
                    } catch (JSONException e) {
                        throw new IllegalStateException(e);
                    }
                }
            });
        }
    }

    public static void executeMeRequestAsync(final Session session, final GraphUserCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                GraphUser user = session.isOpened() ? Session.standInUser() : null;
                callback.onCompleted(user, new Response(user));
            }
        });
    }
}
