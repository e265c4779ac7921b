/*
 * Appends each logged line, plus a newline, to one static buffer that reset empties.
 */
package com.allatra.android.cardgame;

public class DebugLog {
static	StringBuilder sb = new StringBuilder();
public static void reset() {
	sb.setLength(0);
}
public static void log(String what) {
	sb.append(what);
	sb.append("\n");
}
}
