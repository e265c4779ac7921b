// Stand-in for the Facebook SDK 3 (sign-in service, not rebuilt): a picker of graph objects.
package com.facebook.widget;

import android.support.v4.app.Fragment;

import com.facebook.FacebookException;

public class PickerFragment<T> extends Fragment {
    public interface OnErrorListener {
        void onError(PickerFragment<?> fragment, FacebookException error);
    }

    public interface OnDoneButtonClickedListener {
        void onDoneButtonClicked(PickerFragment<?> fragment);
    }

    /**
     * Listeners here are never called.
     */
    public void setOnErrorListener(OnErrorListener listener) {
    }

    public void setOnDoneButtonClickedListener(OnDoneButtonClickedListener listener) {
    }

    public void loadData(boolean forceReload) {
    }
}
