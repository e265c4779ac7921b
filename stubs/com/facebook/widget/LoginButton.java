// Stand-in for the Facebook SDK 3 (sign-in service, not rebuilt): the login button, a plain Button inflated from XML; a click opens the active session as the
// stand-in user and reports that user to the callback.
package com.facebook.widget;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphUser;

public class LoginButton extends Button {
    public interface UserInfoChangedCallback {
        void onUserInfoFetched(GraphUser user);
    }

    public interface OnErrorListener {
        void onError(com.facebook.FacebookException error);
    }

    private UserInfoChangedCallback userInfoChangedCallback;

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A click opens the session at once with no login dialog, unlike the SDK's button.
        setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Session session = Session.getActiveSession();
                session.open();
                Request.executeMeRequestAsync(session, new Request.GraphUserCallback() {
                    public void onCompleted(GraphUser user, Response response) {
                        if (userInfoChangedCallback != null) {
                            userInfoChangedCallback.onUserInfoFetched(user);
                        }
                    }
                });
            }
        });
    }

    public void setFragment(Fragment fragment) {
    }

    public void setUserInfoChangedCallback(UserInfoChangedCallback callback) {
        userInfoChangedCallback = callback;
    }

    public void setOnErrorListener(OnErrorListener listener) {
    }
}
