// Stand-in for the Facebook SDK 3 (sign-in service, not rebuilt): the one active session; it opens as the stand-in user when the login button is pressed and tells
// every registered status callback.
package com.facebook;

import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Session {
    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    private static Session active;
    static final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
    private SessionState state = SessionState.CREATED;

    public static Session getActiveSession() {
        // Never null here, since one is made on first call; the SDK returns null until a session
        // is set.
        if (active == null) {
            active = new Session();
        }
        return active;
    }

    static GraphUser standInUser() {
        try {
            return new GraphUser(new JSONObject().put("id", "100001").put("first_name", "Facebook")
                    .put("name", "Facebook User"));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public boolean isOpened() {
        return state.isOpened();
    }

    /** Opens the session as the stand-in user, as a completed login does. */
    public void open() {
        setState(SessionState.OPENED);
    }

    public void closeAndClearTokenInformation() {
        setState(SessionState.CLOSED);
    }

    private void setState(SessionState newState) {
        state = newState;
        for (StatusCallback callback : new ArrayList<StatusCallback>(callbacks)) {
            callback.call(this, state, null);
        }
    }
}
