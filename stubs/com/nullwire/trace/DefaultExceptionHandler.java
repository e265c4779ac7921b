// Stand-in for the nullwire crash-report library (not served by any registry): writes a trace to a
// .stacktrace file in G.FILES_PATH (the device), then hands uncaught ones to the previous handler.
package com.nullwire.trace;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class DefaultExceptionHandler implements Thread.UncaughtExceptionHandler {
    private final Thread.UncaughtExceptionHandler previous;

    public DefaultExceptionHandler(Thread.UncaughtExceptionHandler previous) {
        this.previous = previous;
    }

    public void caughtException(Thread thread, Throwable e, String where) {
        if (G.FILES_PATH == null) {
            return;
        }
        File file = new File(G.FILES_PATH, System.nanoTime() + ".stacktrace");
        try (PrintWriter out = new PrintWriter(new FileWriter(file))) {
            out.println(where);
            out.println(G.ANDROID_VERSION + " " + G.PHONE_MODEL + " " + thread.getName());
            e.printStackTrace(out);
        } catch (IOException ignored) {
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        caughtException(thread, e, "uncaught");
        if (previous != null) {
            previous.uncaughtException(thread, e);
        }
    }
}
