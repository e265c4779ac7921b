// Stand-in for Google Play services (sign-in and multiplayer service, not rebuilt): the sign-in button, a plain Button inflated from XML.
package com.google.android.gms.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class SignInButton extends Button {
    public static final int SIZE_WIDE = 1;
    public static final int COLOR_DARK = 0;

    public SignInButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Ignored here; the real button restyles.
     */
    public void setStyle(int size, int colorScheme) {
    }
}
