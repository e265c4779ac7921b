/*
 * Declares an empty configuration class with no fields or methods.
 */
package com.allatra.gameengine;

public class GameConfig {
}
