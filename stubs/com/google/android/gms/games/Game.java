// Stand-in for Google Play services (sign-in and multiplayer service, not rebuilt): a game.
package com.google.android.gms.games;

public class Game {
    private final String displayName;

    public Game(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }
}
