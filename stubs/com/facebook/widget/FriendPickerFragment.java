// Stand-in for the Facebook SDK 3 (sign-in service, not rebuilt): the friend picker; the stand-in user has no friends, so nothing is ever selected.
package com.facebook.widget;

import android.os.Bundle;

import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.List;

public class FriendPickerFragment extends PickerFragment<GraphUser> {
    public FriendPickerFragment() {
    }

    public FriendPickerFragment(Bundle args) {
        setArguments(args);
    }

    /**
     * Always empty in this stub, unlike the SDK.
     */
    public List<GraphUser> getSelection() {
        return new ArrayList<GraphUser>();
    }
}
