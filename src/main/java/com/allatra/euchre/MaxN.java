package com.allatra.euchre;

import android.util.Log;

import com.allatra.card.Card;

/**
 * Apply the MaxN algorithm to determine what the best play is
 *
 */
public class MaxN {
    int nodesExamined;

    /**
     * Recursive search: each player picks the legal card that maximizes its own trick count.
     * Returns tricks won by players 0-3 in slots 0-3 and the chosen card in slot 4.
     */
    int[] maxN(final EuchreGameModel model, int player, boolean first) {
        // Scores start at -100 so any real result beats them; slot 4 holds 4 until a card is
        // chosen.
        int[] bestScore = {-100, -100, -100, -100, 4};
        int[] newscore;
        long cardset = model.getLegalPlays(player);

        // Snapshot taken before any card is tried, so each branch can be undone from it.
        EuchreGameModel.GameState copy = new EuchreGameModel.GameState();
        model.getState(copy);
        for (int i = 0; i <= 4; i++) {
            if (Card.getSuit(cardset, i) != 0) {
                // Only ranks 7 through 12 are tried in each suit.
                for (int j = 7; j <= 12; j++) {
                    int c = Card.make(i, j);
                    if (Card.hasCard(cardset, c)) {
                        nodesExamined++;
                        if (first) {
                            Log.e("MaxN Test", "Player " + player + " card " + Card.getCardString(cardset)
                                    + "  nodes " + nodesExamined + " Left  " + Card.getCardString(model.cards[player]));
                        }

                        //play current card and get result
                        model.playCard(player, c);
                        // Saved before the recursion, because the model's trick winner changes
                        // further down the tree.
                        int winner = model.trickWinner;
                        if (model.trickWinner >= 0) {
                            model.startPlayer = model.trickWinner;
                            // ends a trick: test hand over
                            if (model.handOver()) {
                                //score the hand
                                bestScore = new int[]{model.tricksWon[0], model.tricksWon[1], model.tricksWon[2], model.tricksWon[3], 5};
                                model.restoreState(copy);
                                return bestScore;
                            } else {
                                model.startNewTrick();
                            }

                        }

                        newscore = maxN(model, model.getCurrentPlayer(), false);
                        // keep this card if it gives the current player a better result
                        if (newscore[player] > bestScore[player]) {
                            for (int k = 0; k < 4; k++) {
                                bestScore[k] = newscore[k];
                                bestScore[4] = c;
                            }
                        }
                        // Undoes the trick this play completed: its count, cards and leader; the
                        // recursion below undoes its own tricks.
                        if (winner >= 0) {
                            model.restoreState(copy);
                        }
                    }
                    // Puts the hand, trick slot and turn back before the next candidate card is
                    // tried.
                    model.cards[player] = copy.cards[player];
                    model.trick[player] = -1;
                    model.setCurrentPlayer(copy.currentPlayer);
                }
            }
        }

        // Full restore so the caller sees the model unchanged after the search.
        model.restoreState(copy);
        return bestScore;
    }

}
