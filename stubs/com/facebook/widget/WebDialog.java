// Stand-in for the Facebook SDK 3 (sign-in service, not rebuilt): the web dialog is a plain Dialog that reports its completion, with the parameters it was given,
// when it closes.
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.Session;

public class WebDialog extends Dialog {
    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    WebDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        private final String action;
        private final Bundle params;
        private OnCompleteListener listener;

        public Builder(Context context, Session session, String action, Bundle params) {
            this.context = context;
            this.action = action;
            this.params = params;
        }

        public Builder setOnCompleteListener(OnCompleteListener listener) {
            this.listener = listener;
            return this;
        }

        public WebDialog build() {
            WebDialog dialog = new WebDialog(context);
            dialog.setTitle(action);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface d) {
                    if (listener != null) {
                        // Any dismissal, a cancel included, reports the given parameters and no
                        // error; the SDK reports a cancel as a FacebookOperationCanceledException
                        // with no values.
                        listener.onComplete(params, null);
                    }
                }
            });
            return dialog;
        }
    }
}
