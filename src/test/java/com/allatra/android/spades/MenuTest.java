/*
 * Robolectric tests that drive the local game's menu entry points and check the activities,
 * dialogs and intents they produce, including buttons, options-menu items and the tablet popup
 * menu. Before each test a fresh Seat starts the app and accepts the EULA, so every test begins at
 * the main menu. Some tests go on into a game started with Seat.startVariant and wait on table
 * conditions through Drive.until. The helpers shows and dialog read a view's visibility and the
 * latest dialog Robolectric recorded.
 */
package com.allatra.android.spades;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import com.allatra.GameEngine2.GameActivity;
import com.allatra.gameengine.HelpActivity;
import com.allatra.host.Drive;
import com.allatra.host.Host;
import com.allatra.spades_ads.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    /**
     * The user's seat for the current test; leavingMidGameAndComingBackRestoresTheGame replaces it
     * after Host.leave so that later reads go to the restored activity.
     */
    Seat s;

    /**
     * Runs before each test, so no test sees an activity, dialog or game left by another.
     */
    @Before
    public void startAndAcceptEula() {
        s = new Seat();
    }

    /**
     * Only VISIBLE counts; INVISIBLE and GONE both give false. The id must be in the activity's
     * current layout, because the found view is dereferenced.
     */
    boolean shows(int id) {
        return s.a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Casts whatever dialog Robolectric shadowed last, so the caller must expect an AlertDialog to
     * be on top.
     */
    AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void settingsOpenFromTheButtonAndTheMenuAndReachTheTableAndTheNextGame() throws Exception {
        // getNextStartedActivity consumes the recorded intent, so the second check below sees only
        // the start made by the options menu.
        s.a.findViewById(R.id.Settings).performClick();
        assertEquals(GameSettings.class.getName(), shadowOf(s.a).getNextStartedActivity().getComponent().getClassName());
        s.a.onOptionsItemSelected(new RoboMenuItem(GameActivity.MENU_OPTIONS));
        assertEquals(GameSettings.class.getName(), shadowOf(s.a).getNextStartedActivity().getComponent().getClassName());
        // Robolectric does not launch started intents, so the settings screen is built on its own
        // to read and change its preferences.
        GameSettings settings = Robolectric.buildActivity(GameSettings.class).setup().get();
        assertEquals("0", ((ListPreference) settings.findPreference("cardAppearence")).getValue());
        assertEquals("landscape", ((ListPreference) settings.findPreference("immersive")).getValue());
        ((ListPreference) settings.findPreference("speed_preference")).setValue("2.0");
        ((CheckBoxPreference) settings.findPreference("descendingSort")).setChecked(false);
        ((ListPreference) settings.findPreference("cuthroatgameLength")).setValue("8");
        ((CheckBoxPreference) settings.findPreference("cuthroatmustBeat")).setChecked(true);
        // The setters above write shared preferences, and the running table already reflects the
        // speed string "2.0" as 2.0f and the unchecked sort as false.
        assertEquals(2.0f, s.table.mSpeed, 0f);
        assertFalse(s.table.mSortOrder);
        // The cut-throat length and must-beat options show only in the model of a new game, so a
        // game is dealt before they are checked.
        s.startVariant(SpadesGameService.CUT_THROAT);
        assertEquals(8, s.model().gameOverScore);
        assertTrue(s.model().mustBeatOption);
        assertFalse(s.model().partner);
    }

    @Test
    public void helpAboutAndEulaOpen() {
        s.a.findViewById(R.id.helpButton).performClick();
        Intent help = shadowOf(s.a).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
        // The help intent is passed in so that HelpActivity receives the extras the button set.
        HelpActivity h = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
        ViewGroup content = h.findViewById(android.R.id.content);
        // The help text is the first child of the first child of the content frame; a change in
        // that nesting breaks this lookup.
        TextView text = (TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        assertTrue(text.getText().toString().startsWith("Spades is played"));
        s.a.onOptionsItemSelected(new RoboMenuItem(GameActivity.MENU_ABOUT));
        AlertDialog about = dialog();
        assertEquals(s.a.getText(com.allatra.gameengine.R.string.about_text).toString(),
                ((TextView) about.findViewById(R.id.about_text_view)).getText().toString());
        // Pressing About's negative button must bring up a second, distinct dialog that is
        // showing.
        about.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs the work posted to the main looper so that the new dialog exists before it is
        // checked.
        ShadowLooper.idleMainLooper();
        assertTrue(dialog() != about && dialog().isShowing());
    }

    @Test
    public void endGameFromTheMenuReturnsToTheMenu() throws Exception {
        s.startVariant(SpadesGameService.PARTNERS);
        // the table shows every board that reached it before the end
        Drive.until("the user's bid", s::bidding);
        // Ending the game is requested while the bid prompt is up, which checks that the prompt is
        // dismissed together with the game.
        s.a.onOptionsItemSelected(new RoboMenuItem(GameActivity.MENU_NEWGAME));
        // The menu is back only when the main view and the local panel show and the service
        // reports no running game.
        Drive.until("the menu", () -> shows(R.id.mainView) && shows(R.id.local) && !s.a.mGameService.isGameRunning());
        assertFalse("the bid prompt outlived the game", s.bidding());
    }

    @Test
    public void reportAProblemBuildsTheMailWithTheLog() throws Exception {
        s.a.onOptionsItemSelected(new RoboMenuItem(GameActivity.MENU_REPORT));
        // The report first asks for confirmation, and only its positive button builds the mail.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent chooser = shadowOf(s.a).getNextStartedActivity();
        // The started intent is a chooser, and the actual ACTION_SEND mail is carried in its
        // EXTRA_INTENT extra.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The body must carry the device model and OS release; the body itself is the failure
        // message, so a failing run prints it.
        assertTrue(body, body.contains(android.os.Build.MODEL) && body.contains(android.os.Build.VERSION.RELEASE));
    }

    @Test
    public void moreGamesAsksForTheStoreAndSurvivesItsAbsence() {
        s.a.findViewById(R.id.moreGamesButton).performClick();
        Intent store = shadowOf(s.a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://search?q=pub:Sample Studio", store.getDataString());
        // with no store on the device, startActivity throws, and the button catches it
        shadowOf(s.a.getApplication()).checkActivities(true);
        s.a.findViewById(R.id.moreGamesButton).performClick();
    }

    @Test
    public void leavingMidGameAndComingBackRestoresTheGame() throws Exception {
        s.startVariant(SpadesGameService.CUT_THROAT);
        // every robot has bid, so each one keeps its own hand in its memory
        s.playUntil("the user's turn to play", 60, s::myTurnToPlay);
        // The user's hand is a bit mask, and it is compared as a whole after the restore.
        long hand = s.model().cards[s.me()];
        String[] robots = robotMemories();
        Host.leave();
        s = new Seat();
        // A new Seat starts the app again, and the restore is proved when the same hand returns to
        // the same user.
        Drive.until("the restored game", () -> s.model() != null && s.me() >= 0 && s.model().cards[s.me()] == hand);
        assertFalse(shows(R.id.mainView));
        assertArrayEquals(robots, robotMemories());
    }

    /** What the strategy at each robot's seat keeps. */
    String[] robotMemories() throws Exception {
        // Only seats 1 to 3 are filled; slot 0 stays null in both snapshots, so it compares equal.
        String[] memories = new String[4];
        for (int seat = 1; seat < 4; seat++) {
            org.json.JSONObject memory = new org.json.JSONObject();
            // Each strategy writes its state into a JSON object, whose string form is what the two
            // snapshots compare.
            s.a.mGameService.mGameInterface.getStrategy(s.model().getPlayer(seat)).save(memory);
            memories[seat] = memory.toString();
        }
        return memories;
    }

    @Test
    @Config(qualifiers = "xlarge")
    public void onATabletTheMenuButtonOpensTheSameMenu() {
        View menu = s.a.findViewById(R.id.menuButton);
        assertTrue(menu.getVisibility() == View.VISIBLE);
        menu.performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertTrue(popup.getMenu().findItem(GameActivity.MENU_ABOUT) != null);
        // Choosing the item through the popup must reach the same handler as the options menu,
        // which opens the About dialog.
        popup.getMenu().performIdentifierAction(GameActivity.MENU_ABOUT, 0);
        assertTrue(dialog().findViewById(R.id.about_text_view) != null);
    }
}
