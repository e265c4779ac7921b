/*
 * Checks Pinochle's winner rule, meld scoring and bid handling. Two tests play whole four-seat
 * games, one single deck and one double deck, through EngineGame.play and pass the finished model
 * to assertRulesWinner. The others set model fields by hand and call one rule method, or send one
 * message through the controller.
 */
package com.allatra.pinochle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.allatra.gameengine.EngineGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PinochleEngineTest {
    static void assertRulesWinner(PinochleGameModel m) throws Exception {
        int w = m.gameWinner;
        assertTrue("winner " + w, w == 0 || w == 1);
        // The bidder's team is its seat % 2. When the bidder goes out, that team may win with the
        // lower score; otherwise the winner's score must be strictly higher.
        boolean bidderOut = m.bidderGoesOut && m.bidder % 2 == w;
        assertTrue("scores " + m.scores[0] + "/" + m.scores[1], bidderOut || m.scores[w] > m.scores[1 - w]);
        // The copy is built with the same deck size before it loads the save, and it must come
        // back as a game that is over.
        PinochleGameModel copy = new PinochleGameModel(m.doubleDeck);
        copy.deserialize(m.serialize());
        assertTrue(copy.isGameOver());
    }

    @Test
    public void singleDeckGameEndsWithItsWinner() throws Exception {
        assertRulesWinner((PinochleGameModel) EngineGame.play(new PinochleGameController(), 4));
    }

    @Test
    public void doubleDeckGameEndsWithItsWinner() throws Exception {
        PinochleGameController controller = new PinochleGameController() {
            @Override
            public PinochleGameModel createModel() {
                // Overriding createModel is how the double-deck model reaches the game being
                // played.
                return new PinochleGameModel(true);
            }
        };
        assertRulesWinner((PinochleGameModel) EngineGame.play(controller, 4));
    }

    @Test
    public void theHighTeamWinsWhenTheBidderIsNotOut() {
        PinochleGameModel m = new PinochleGameModel(false);
        m.bidder = 0;
        m.scores[0] = -50;
        m.scores[1] = 1010;
        assertEquals(1, m.getWinner());
    }

    @Test
    public void doubleDeckMarriagesInThreeSuitsScoreTwoEach() {
        com.allatra.pinochle.CardSet2 hand = new com.allatra.pinochle.CardSet2(true, 0L);
        for (int suit = 1; suit < 4; suit++) {
            // Suits 1 and 2 get two copies each of ranks 10 and 11, suit 3 gets one copy of each,
            // and suit 0 gets none. meldPts must total 10 for this hand.
            for (int copy = 0; copy < (suit == 3 ? 1 : 2); copy++) {
                hand.addCard(com.allatra.card.Card.make(suit, 10));
                hand.addCard(com.allatra.card.Card.make(suit, 11));
            }
        }
        assertEquals(10, new PinochleUtils().meldPts(hand, 0));
    }

    @Test
    public void singleDeckBidIsLiftedToTheMinimum() throws Exception {
        PinochleGameController controller = new PinochleGameController();
        java.util.List<com.allatra.common.game.Connection> seats = new java.util.ArrayList<>();
        PinochleGameModel m = controller.createModel();
        // Each connection's id is also written into mIds, so the message from "p3" names the same
        // seat as mIds[3].
        for (int i = 0; i < 4; i++) {
            com.allatra.common.game.Connection c = new com.allatra.common.game.Connection();
            c.mId = "p" + i;
            m.mIds[i] = c.mId;
            seats.add(c);
        }
        controller.init(seats);
        controller.setGameModel(m);
        m.state = 8;
        m.currentPlayer = 3;
        // The other three seats hold PASS_BID, which leaves seat 3, the current player, to bid.
        m.bids = new int[] { PinochleGameModel.PASS_BID, PinochleGameModel.PASS_BID, PinochleGameModel.PASS_BID, -1 };
        controller.processMessage(new org.json.JSONObject().put("id", "p3").put("r_t", "play").put("action", 8).put("bid", 12));
        // The bid of 12 sent by seat 3 is expected to be stored as 15.
        assertEquals(15, m.bids[3]);
    }
}
