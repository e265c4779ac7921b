package com.allatra.host;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;

import com.allatra.android.spades.SpadesActivity;

import gameserver.StandInGameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The README's start: the stand-in game server on a loopback port, the app's server setting pointed at it,
 * and the app started from its launcher intent in Robolectric. Screenshots go to target/: the EULA of the
 * first start, then the menu after Accept.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        StandInGameServer server = new StandInGameServer(500);
        // Port 0 lets the system choose a free port; port() reads back the one chosen.
        server.start(0);
        // commit writes synchronously, so the setting is stored before the activity starts and
        // reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("server_host", "127.0.0.1").putString("server_port", Integer.toString(server.port())).commit();
        SpadesActivity a = Host.start().get();
        // Waits for the first frame so the screenshot includes the table.
        Drive.until("the first frame", () -> Host.frame() != null);
        Host.screenshot(a, "target/start-eula.png");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The condition is true at once, but one 100 ms idle of the main looper still runs the
        // work the Accept click posted.
        Drive.until("the menu", () -> true);
        Host.screenshot(a, "target/start-menu.png");
        System.out.println("app started; stand-in game server on 127.0.0.1:" + server.port()
                + "; screenshots in target/start-eula.png and target/start-menu.png");
        server.stop();
    }
}
