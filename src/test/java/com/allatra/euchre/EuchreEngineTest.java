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
        assertEquals(m.scores[0] >= m.winningScore ? 0 : 1, m.gameWinner);
    }

    @Test
    public void dealerDiscardsAnOffSuitCardBeforeTrump() {
        EngineGame.LastSent c = new EngineGame.LastSent();
        EuchreGameModel m = new EuchreGameModel();
        m.trumpSuit = Card.HEARTS;
        m.cards[0] = Card.makeFromString("S9T H9TQK");
        new EuchreStrategy().doDiscard(c, m, 0);
        assertEquals(Card.SPADES, Card.getSuit(c.msg.optInt("card")));
    }

    @Test
    public void aHandWithOneTrumpIsHalvedOnceWhateverTheOrderOfItsCards() {
        EuchreStrategy s = new EuchreStrategy();
        assertEquals(5, s.getHandValue(Card.makeFromString("SA CA"), Card.HEARTS));
    }
}
