/*
 * Drives the Spades app through its first start and through its card images under Robolectric. The
 * first test starts the app through Host.start, accepts the EULA dialog and checks that the menu
 * views show. The second renders the deck, renders it again at a wider card width, then leaves and
 * starts again to check that the deck is read back from the saved files. Each wait goes through
 * Drive.until, which idles the main looper until its condition holds or 60 seconds pass.
 */
package com.allatra.android.spades;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.allatra.android.cardgame.CardBitmapFactory;
import com.allatra.android.cardgame.Cards;
import com.allatra.card.Card;
import com.allatra.host.Drive;
import com.allatra.host.Host;
import com.allatra.spades_ads.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void firstStartShowsEulaAndAcceptLeadsToTheMenu() {
        ActivityController<SpadesActivity> c = Host.start();
        AlertDialog eula = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(eula.isShowing());
        eula.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The click's effects can be posted to the main looper, so idling it runs them before the
        // menu's views are checked.
        ShadowLooper.idleMainLooper();
        SpadesActivity a = c.get();
        assertEquals(View.VISIBLE, a.findViewById(R.id.local).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.mainView).getVisibility());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theTraditionalDeckIsRenderedToFilesOnceAndLoadedFromThemOnTheNextStart() throws Exception {
        Cards.newProcess();
        SpadesActivity a = new Seat().a;
        int aceOfSpades = CardBitmapFactory.getCardBitmapIndex(Card.make(0, 12));
        // AS.svg's colour, which the stop-gap cards drawn meanwhile do not have
        Drive.until("the rendered deck", () -> CardBitmapFactory.mCardsLoaded && Cards.face(aceOfSpades) == 0xFF141414);
        // Each width's images end with that width and .png, so filtering by this suffix counts
        // only the current width's set, and 53 are expected.
        assertEquals(53, a.getFilesDir().list((dir, name) -> name.endsWith(CardBitmapFactory.cardWidth + ".png")).length);
        // a new card width (a new screen size) renders the deck again at that width
        int wider = CardBitmapFactory.cardWidth + 10;
        CardBitmapFactory.loadCards(a, wider, 0);
        // The wait covers the files on disk as well as the loaded flag, so the restart below
        // begins only once the whole wider set has been written.
        Drive.until("the deck at the new width", () -> CardBitmapFactory.mCardsLoaded && !Cards.rendering()
                && a.getFilesDir().list((dir, name) -> name.endsWith(wider + ".png")).length == 53
                && Cards.face(aceOfSpades) == 0xFF141414);
        // Leaving pauses, stops and destroys the activity, and destroys the service if it stopped
        // itself, before the second start.
        Host.leave();
        Cards.newProcess();
        new Seat();
        Drive.until("the deck", () -> CardBitmapFactory.mCardsLoaded && CardBitmapFactory.mDeck == 0);
        // The same face colour with rendering not running shows that the second start took the
        // deck from the saved files instead of drawing it again.
        assertEquals(0xFF141414, Cards.face(aceOfSpades));
        assertFalse(Cards.rendering());
        Host.leave();
    }
}
