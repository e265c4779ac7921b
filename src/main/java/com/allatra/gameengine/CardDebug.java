/*
 * Holds two global debug switches, both off by default.
 */
package com.allatra.gameengine;

public class CardDebug {
    public static boolean AUTOPLAY = false;
    public static boolean SUGGESTION = false;
}
