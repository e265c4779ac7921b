/*
 * Plays local Spades games through the UI, with a fresh Seat for each test holding the activity,
 * table and model. The tests cover the bid dialog's choices and delivery, the blind-bid flow with
 * Show cards, playing cards by tap and by drag, the round and game end, and passing a card. Each
 * test changes the default shared preferences before starting a variant.
 */
package com.allatra.android.spades;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.allatra.android.cardgame.Cards;
import com.allatra.card.Card;
import com.allatra.gameengine.Views;
import com.allatra.host.Drive;
import com.allatra.spades_ads.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LocalGameTest {
    Seat s;

    @Before
    public void startAndAcceptEula() {
        s = new Seat();
    }

    @Test
    public void bidDialogOffersTheLegalBidsAndTheBidReachesTheController() throws Exception {
        s.startVariant(SpadesGameService.PARTNERS);
        Drive.until("the bid dialog", s::bidding);
        ListView list = s.a.bidDialog.getListView();
        int legal = s.model().getLegalBids(s.me());
        int offered = 0;
        for (int i = 0; i < list.getCount(); i++) {
            String item = (String) list.getItemAtPosition(i);
            // Builds a bit mask of the offered labels with Nil as bit 0, e.g. Nil, 1 and 2 give
            // 0b111 = 7.
            offered |= 1 << (item.equals("Nil") ? 0 : Integer.parseInt(item));
        }
        // 0x3fff keeps bits 0 to 13, the numbered bids the dialog can list.
        assertEquals(legal & 0x3fff, offered);
        String chosen = (String) list.getItemAtPosition(3);
        // Picks the fourth entry, so at least four legal bids are needed.
        list.performItemClick(null, 3, 3);
        Drive.until("the bid at the controller", () -> s.model().bids[s.me()] == Integer.parseInt(chosen));
    }

    @Test
    public void aBidIsPromptedOnceAndShowCardsLeadsToTheSeenHandsBids() throws Exception {
        // Turns on the Partners blind-nil option, so the first prompt is the face-down one that
        // ends with Show cards.
        PreferenceManager.getDefaultSharedPreferences(s.a).edit().putString("partnerblindNIl", "3").commit();
        s.startVariant(SpadesGameService.PARTNERS);
        Drive.until("the blind bid", s::bidding);
        ListView list = s.a.bidDialog.getListView();
        int showCards = list.getCount() - 1;
        assertEquals("Show cards", list.getItemAtPosition(showCards));
        list.performItemClick(null, showCards, showCards);
        // the table draws the board that asked once more, as it does when the banner's height changes
        s.table.postUpdateBoard();
        Drive.until("the bids for the hand", s::bidding);
        list = s.a.bidDialog.getListView();
        // cardsShownRound keeps Show cards from coming back in this round.
        assertNotEquals("Show cards", list.getItemAtPosition(list.getCount() - 1));
        // Dialogs shown so far; after the bid and another redraw the count must not grow, since
        // bidSentRound blocks a second prompt.
        int prompts = ShadowDialog.getShownDialogs().size();
        list.performItemClick(null, 0, 0);
        s.table.postUpdateBoard();
        Drive.until("the bid at the controller", () -> s.model().bids[s.me()] >= 0);
        // Runs pending main-thread work so any new prompt would have been shown.
        ShadowLooper.idleMainLooper();
        assertEquals(prompts, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void cardsArePlayedByTapAndByDragWithTheSoundOn() throws Exception {
        // Sound on, so playing a card should play the play sound.
        PreferenceManager.getDefaultSharedPreferences(s.a).edit().putBoolean("sound", true).commit();
        s.startVariant(SpadesGameService.CUT_THROAT);
        s.playUntil("the user's first turn to play", 60, s::myTurnToPlay);
        int tapped = s.lowestLegal();
        Drive.tap(s.table, Cards.sprite(s.table, tapped));
        Drive.until("the tapped card on the trick", () -> !Card.hasCard(s.model().cards[s.me()], tapped));
        // Twelve cards left means one trick is done and this is the next turn.
        s.playUntil("the user's next turn to play", 60, () -> Card.count(s.model().cards[s.me()]) == 12 && s.myTurnToPlay());
        int dragged = s.lowestLegal();
        // Dragging the sprite onto the table's drop target plays it too.
        Drive.drag(s.table, Cards.sprite(s.table, dragged), s.table.dropTarget);
        Drive.until("the dragged card on the trick", () -> !Card.hasCard(s.model().cards[s.me()], dragged));
        assertTrue(shadowOf(Views.sounds(s.table)).wasResourcePlayed(R.raw.play));
    }

    @Test
    public void roundSummaryGoesOnWithATapAndTheGameEndsAtTheSettingsLengthBackToTheMenu() throws Exception {
        // Sets gameOverScore to 4 for Cut-throat, so the game ends within a few rounds.
        PreferenceManager.getDefaultSharedPreferences(s.a).edit().putString("cuthroatgameLength", "4").commit();
        s.startVariant(SpadesGameService.CUT_THROAT);
        s.playUntil("the first round summary", 180, () -> s.table.summary.mVisible);
        // State 4 at the round summary, 0 once the next deal starts and 5 at the end, as these
        // checks expect.
        assertEquals(4, s.model().state);
        Drive.tap(s.table, s.table.summary);
        Drive.until("the next deal", () -> !s.table.summary.mVisible && s.model().state == 0);
        s.playUntil("the end summary", 600, () -> s.table.summary.mVisible && s.model().state == 5);
        // four hands (more while the lead is tied), unless the mercy rule ended it sooner
        int[] scores = s.model().scores;
        // Lowest of the four scores, for the mercy check.
        int lowest = Math.min(Math.min(scores[0], scores[1]), Math.min(scores[2], scores[3]));
        assertTrue("round " + s.model().round + " lowest " + lowest, s.model().round >= 4 || lowest <= -250);
        assertTrue(s.model().isGameOver());
        Drive.tap(s.table, s.table.summary);
        Drive.until("the menu", () -> s.a.findViewById(R.id.mainView).getVisibility() == View.VISIBLE
                && s.a.findViewById(R.id.local).getVisibility() == View.VISIBLE);
    }

    @Test
    public void withPassingTheUserChoosesAndPassesACard() throws Exception {
        // Turns on passing for Partners.
        PreferenceManager.getDefaultSharedPreferences(s.a).edit().putString("partnerpassing", "1").commit();
        s.startVariant(SpadesGameService.PARTNERS);
        Drive.until("the bid dialog", s::bidding);
        s.a.bidDialog.getListView().performItemClick(null, 0, 0);
        s.playUntil("the pass", 60, () -> s.model().state == 2 && s.table.passSprite.mVisible);
        assertEquals("no card chosen yet", 0, s.table.passSprite.cardCount);
        long hand = s.model().cards[s.me()];
        // The lowest card in the hand's bit mask, e.g. 0b1100 gives card 2.
        int card = Long.numberOfTrailingZeros(hand);
        // Waits for the card to stop moving so the tap hits where it rests.
        Drive.until("the card still", () -> !s.table.mCardMover.animated(Cards.sprite(s.table, card)));
        Drive.tap(s.table, Cards.sprite(s.table, card));
        Drive.until("the pass button", () -> s.table.passSprite.cardCount == 1 && !s.table.mCardMover.animated(s.table.passSprite));
        Drive.tap(s.table, s.table.passSprite);
        // Either the card left the hand or the game moved past the passing state.
        Drive.until("the card passed", () -> !Card.hasCard(s.model().cards[s.me()], card) || s.model().state != 2);
    }
}
