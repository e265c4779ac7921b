// Stand-in for Google Play services (sign-in and multiplayer service, not rebuilt): extras of the opponent picker's result.
package com.google.android.gms.games.multiplayer;

public class Multiplayer {
    public static final String EXTRA_PLAYERS = "players";
    public static final String EXTRA_MIN_AUTOMATCH_PLAYERS = "min_automatch_players";
    public static final String EXTRA_MAX_AUTOMATCH_PLAYERS = "max_automatch_players";
}
