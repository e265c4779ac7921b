// Stand-in for the older Vungle SDK (video ad service, not rebuilt): it never has a video to display.
package com.vungle.sdk;

public class VunglePub {
    private static EventListener listener;

    public interface EventListener {
        void onVungleView(double timeWatched, double secondsLeft);

        void onVungleAdEnd();

        void onVungleAdStart();
    }

    public static void setEventListener(EventListener eventListener) {
        listener = eventListener;
    }

    public static boolean isVideoAvailable() {
        return false;
    }

    public static boolean displayAdvert() {
        return false;
    }
}
