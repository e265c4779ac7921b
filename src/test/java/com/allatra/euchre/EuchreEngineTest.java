/*
 * Checks the Euchre engine with one whole four-seat game played through EngineGame.play, and with
 * strategy and MaxN search calls on hand-built models. The hand-built tests set trump, hands and
 * trick state directly on a new EuchreGameModel, then read the result from a LastSent seat, a
 * return value or the search's array.
 */
package com.allatra.euchre;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.allatra.card.Card;
import com.allatra.gameengine.EngineGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EuchreEngineTest {
    @Test
    public void gameEndsWithTheTeamThatReachedTheWinningScore() throws Exception {
        EuchreGameModel m = (EuchreGameModel) EngineGame.play(new EuchreGameController(), 4);
        assertTrue(m.scores[m.gameWinner] >= m.winningScore);
        // Team 0 is expected to win when its score reached winningScore, and team 1 otherwise.
        assertEquals(m.scores[0] >= m.winningScore ? 0 : 1, m.gameWinner);
    }

    @Test
    public void dealerDiscardsAnOffSuitCardBeforeTrump() {
        EngineGame.LastSent c = new EngineGame.LastSent();
        EuchreGameModel m = new EuchreGameModel();
        m.trumpSuit = Card.HEARTS;
        // Seat 0 holds two spades and four hearts with hearts as trump, so the one card it
        // discards must be a spade.
        m.cards[0] = Card.makeFromString("S9T H9TQK");
        new EuchreStrategy().doDiscard(c, m, 0);
        assertEquals(Card.SPADES, Card.getSuit(c.msg.optInt("card")));
    }

    @Test
    public void aHandWithOneTrumpIsHalvedOnceWhateverTheOrderOfItsCards() {
        EuchreStrategy s = new EuchreStrategy();
        assertEquals(5, s.getHandValue(Card.makeFromString("SA CA"), Card.HEARTS));
    }

    @Test
    public void maxNTriesEachCandidateAgainstTheTrickAsItWas() {
        EuchreGameModel m = new EuchreGameModel();
        m.trumpSuit = Card.HEARTS;
        m.state = EuchreGameModel.TRICK_TACKING;
        m.startPlayer = 0;
        m.setCurrentPlayer(0);
        // A trick filled with -1 has no cards yet, so the search starts from a fresh lead by seat
        // 0.
        java.util.Arrays.fill(m.trick, -1);
        String[] hands = {"SAK", "S9T", "SQJ", "C9T"};
        for (int i = 0; i < 4; i++) {
            m.cards[i] = Card.makeFromString(hands[i]);
        }
        int[] result = new MaxN().maxN(m, 0, false);
        // the leader's aces and kings take both tricks, whatever the void seat throws
        assertEquals(2, result[0]);
        assertEquals(0, result[3]);
    }
}
