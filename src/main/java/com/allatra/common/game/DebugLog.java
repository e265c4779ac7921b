/*
 * Collects newline-separated log lines in one static buffer; reset empties it.
 */
package com.allatra.common.game;

public class DebugLog {

    public static StringBuilder sb = new StringBuilder();
    public static void reset() {
        sb.setLength(0);
    }
    public static void log(String msg) {
        sb.append(msg);
        sb.append("\n");
    }
}
