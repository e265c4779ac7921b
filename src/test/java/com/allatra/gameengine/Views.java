package com.allatra.gameengine;

import android.media.SoundPool;

/** What a game view holds that a person hears. */
public class Views {
    /**
     * Lives in GameView's package so tests in other packages can read its soundPool field.
     */
    public static SoundPool sounds(GameView view) {
        return view.soundPool;
    }
}
