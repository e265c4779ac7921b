// Stand-in for the nullwire crash-report library (not served by any registry): registers a handler that
// keeps each uncaught exception's trace in the app's files folder and sends nothing.
package com.nullwire.trace;

import android.content.Context;
import android.os.Build;

public class ExceptionHandler {
    public static boolean register(Context context, String url) {
        G.FILES_PATH = context.getFilesDir().getAbsolutePath();
        G.ANDROID_VERSION = Build.VERSION.RELEASE;
        G.PHONE_MODEL = Build.MODEL;
        Thread.setDefaultUncaughtExceptionHandler(new DefaultExceptionHandler(Thread.getDefaultUncaughtExceptionHandler()));
        return true;
    }
}
