package com.allatra.android.spades;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;

import com.allatra.android.cardgame.Cards;
import com.allatra.card.Card;
import com.allatra.host.Drive;
import com.allatra.host.Host;
import com.allatra.spades.SpadesGameModel;
import com.allatra.spades_ads.R;

import java.util.function.BooleanSupplier;

import org.json.JSONException;
import org.robolectric.shadows.ShadowDialog;

/** The user at the table: what a person sees and does there. */
class Seat {
    SpadesActivity a;
    SpadesTableView table;
    int lastTapped = -1;

    /** Starts the app and accepts the EULA through its button. */
    Seat() {
        // Each Seat starts a new app instance, and the fields below refer to that instance.
        a = Host.start().get();
        // the first start shows the EULA
        if (ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()) {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        table = a.findViewById(R.id.cardTable);
        // Each new Seat replaces Drive.state, so it describes only the latest app.
        Drive.state = () -> "table " + describe() + " summary " + table.summary.mVisible
                + " dialog " + (a.bidDialog != null && a.bidDialog.isShowing()) + " play " + table.dropTarget.play;
    }

    String describe() {
        try {
            return model() == null ? null : model().serialize().toString();
        } catch (JSONException e) {
            return e.toString();
        }
    }

    SpadesGameModel model() {
        return (SpadesGameModel) table.model;
    }

    int me() {
        return model().getIndex(table.playerId);
    }

    boolean dealt() {
        // False until a model exists and the user's seat holds all 13 cards.
        return model() != null && me() >= 0 && Card.count(model().cards[me()]) == 13;
    }

    /** Picks the variant beside Start, presses Start and waits for the deal. */
    void startVariant(int variant) throws InterruptedException {
        ((android.widget.Spinner) a.findViewById(R.id.GameType)).setSelection(variant);
        a.findViewById(R.id.startGame).performClick();
        Drive.until("the deal", this::dealt);
    }

    int lowestLegal() {
        // This is the index of the lowest set bit in the legal-play mask. An empty mask gives 64.
        return Long.numberOfTrailingZeros(model().getLegalPlays(table.playerId));
    }

    /** The user's turn to play, with the hand laid out and still. */
    boolean myTurnToPlay() {
        SpadesGameModel m = model();
        // Requiring no trick winner and no animation on the card means the hand is still, so a tap
        // lands on the sprite.
        return m != null && me() >= 0 && m.state == 1 && m.getCurrentPlayer() == me() && m.trickWinner < 0
                && table.dropTarget.play && !table.mCardMover.animated(Cards.sprite(table, lowestLegal()));
    }

    boolean bidding() {
        return a.bidDialog != null && a.bidDialog.isShowing();
    }

    /** Plays the user's seat as a person does (a bid of about three, lowest legal card, taps the summary) until done. */
    void playUntil(String what, int seconds, BooleanSupplier done) throws InterruptedException {
        Drive.until(what, seconds, () -> {
            if (done.getAsBoolean()) {
                return true;
            }
            if (bidding()) {
                ListView bids = a.bidDialog.getListView();
                // The bid is row 3, or the last row if there are fewer. With 6 rows it is row 3;
                // with 2 rows it is row 1.
                int choice = Math.min(3, bids.getCount() - 1);
                bids.performItemClick(null, choice, choice);
            } else if (table.summary.mVisible) {
                Drive.tap(table, table.summary);
            } else if (myTurnToPlay() && lowestLegal() != lastTapped) {
                lastTapped = lowestLegal();
                Drive.tap(table, Cards.sprite(table, lastTapped));
            }
            return false;
        });
    }
}
