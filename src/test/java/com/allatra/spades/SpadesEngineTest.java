/*
 * Checks the Spades engine's rules and strategy. Whole games are played by the engine's strategies
 * through EngineGame.play, and single rule, strategy and search calls are made on hand-built
 * models. The play helper sets partner mode, passing and a game-over score of 300 on the
 * controller's model before the game starts. assertWinnerHasTheTopScore then checks the finished
 * model against those rules, comparing two team scores in partner games and four player scores in
 * cut-throat games.
 */
package com.allatra.spades;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.allatra.card.Card;
import com.allatra.gameengine.EngineGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SpadesEngineTest {
    static SpadesGameModel play(boolean partner, int passing) throws Exception {
        SpadesGameController controller = new SpadesGameController();
        SpadesGameModel rules = controller.createModel();
        rules.partner = partner;
        rules.passing = passing;
        rules.gameOverScore = 300;
        // The configured model is set on the controller before the game starts, so the game's end
        // is judged against these rules.
        controller.setGameModel(rules);
        return (SpadesGameModel) EngineGame.play(controller, 4);
    }

    /**
     * sides is 2 for partner games and 4 for cut-throat games. The winner must be strictly above
     * every other side, and either have reached 300, or be above -250 while the lowest side is at
     * or below -250.
     */
    static void assertWinnerHasTheTopScore(SpadesGameModel m, int sides) {
        assertTrue(m.isGameOver());
        for (int i = 0; i < sides; i++) {
            if (i != m.gameWinner) {
                assertTrue("winner " + m.gameWinner + " scores " + m.scores[m.gameWinner] + " vs " + m.scores[i],
                        m.scores[m.gameWinner] > m.scores[i]);
            }
        }
        assertTrue(m.scores[m.gameWinner] >= 300 || m.scores[m.gameWinner] > -250 && minOf(m.scores, sides) <= -250);
    }

    /**
     * Returns the lowest of the first n scores, or Integer.MAX_VALUE when n is 0.
     */
    static int minOf(int[] scores, int n) {
        int min = Integer.MAX_VALUE;
        for (int i = 0; i < n; i++) {
            min = Math.min(min, scores[i]);
        }
        return min;
    }

    @Test
    public void partnersGameEndsWithTheTopTeamWinning() throws Exception {
        assertWinnerHasTheTopScore(play(true, 2), 2);
    }

    @Test
    public void cutThroatGameWithoutPassingEndsWithTheTopPlayerWinning() throws Exception {
        assertWinnerHasTheTopScore(play(false, 0), 4);
    }

    @Test
    public void scoreDiffComparesTeamsInPartnerGames() {
        SpadesGameModel m = new SpadesGameModel();
        m.partner = true;
        m.scores[0] = 300;
        m.scores[1] = 100;
        // With 300 for team 0 and 100 for team 1, seats 1 and 3 get 100 - 300 = -200 and seat 2
        // gets +200. Each seat's difference is its own team's score minus the other team's.
        assertEquals(-200, m.getScoreDiff(1));
        assertEquals(-200, m.getScoreDiff(3));
        assertEquals(200, m.getScoreDiff(2));
    }

    @Test
    public void nilRiskCountsEachSuitOnce() {
        SpadesStrategy s = new SpadesStrategy();
        SpadesGameModel m = new SpadesGameModel();
        long hand = com.allatra.card.Card.makeFromString("SAKQJ HA D2 C3");
        // Suit 0 is spades here, as Card.make(0, Card.ACE) stands for SA below. Its suit risk must
        // be positive so that counting it twice would change the total.
        int spades = s.getSuitNilRisk(m, hand, 0, false);
        assertTrue("spades carry risk in this hand", spades > 0);
        int expected = s.getNilSpadeRisk(m, hand, false, 0, false);
        // The expected total is the spade risk counted once plus the suit risks of suits 1 to 3.
        // Also adding suit 0's suit risk would break the equality.
        for (int suit = 1; suit < 4; suit++) {
            expected += s.getSuitNilRisk(m, hand, suit, false);
        }
        assertEquals(expected, s.getNilBidRisk(m, hand, 0, false));
    }

    @Test
    public void cardHelpersSeeTheTopSlot() {
        // Bit 63 is the long's sign bit, which makes the hand negative, and both forms of hasCard
        // must still report that top slot as held.
        long hand = 1L << 63 | 1;
        assertTrue(Card.hasCard(hand, 63));
        assertTrue(Card.hasCard(hand, 15, 3));
    }

    @Test
    public void twoCardAlwaysPassingFlagsEverySeatAndTakesTwoCards() {
        SpadesGameModel m = new SpadesGameController().createModel();
        m.partner = true;
        m.passing = SpadesGameModel.kPass2Always;
        m.bids = new int[] {3, 4, 3, 2};
        assertTrue(m.needPass());
        m.startPass();
        // 15 has the four low bits set, one flag per seat. Under kPass2Always two cards are
        // passed, whatever the bids are.
        assertEquals(15, m.passingPlayers);
        assertEquals(2, m.getNumCardsToPass());
    }

    @Test
    public void aNilBidderPassesAsManyDifferentCardsAsAsked() {
        SpadesGameModel m = new SpadesGameController().createModel();
        m.partner = true;
        m.passing = SpadesGameModel.kPass2Nil;
        m.bids = new int[] {0, 3, 5, 3};
        m.cards[0] = Card.makeFromString("SAKQ2 HA D2 C3");
        SpadesStrategy s = new SpadesStrategy();
        // The strategy's right and left opponents are set by hand to seats 3 and 1 around seat 0.
        s.rho = 3;
        s.lho = 1;
        // Card.count counts the bits set in the returned card set, so a result of 2 means two
        // different cards.
        assertEquals(2, Card.count(s.getNilPass(m)));
    }

    @Test
    public void maxNSearchesToTheHandsEndAndLeavesTheModelAsItWas() {
        SpadesGameModel m = new SpadesGameController().createModel();
        m.partner = true;
        m.state = SpadesGameModel.TRICK_TACKING;
        m.spadesBroken = true;
        // At trick 12 with two cards in each hand, the search plays through two tricks to the end
        // of the hand.
        m.trickNumber = 12;
        m.startPlayer = 0;
        m.setCurrentPlayer(0);
        java.util.Arrays.fill(m.trick, -1);
        String[] hands = {"SA H2", "S2 H3", "S3 H4", "D2 HA"};
        for (int i = 0; i < 4; i++) {
            m.cards[i] = Card.makeFromString(hands[i]);
        }
        // The hands are copied first, so the test can check that the search put back every card,
        // the trick number, the current player and the empty trick.
        long[] cards = m.cards.clone();
        int[] result = new MaxN().maxN(m, 0, true);
        // Seat 0 leads SA, seats 1 and 2 must follow with spades, and seat 3 has none, so the ace
        // takes the trick. Seat 0's H2 then loses to seat 3's HA, giving seat 0 one trick with SA
        // as its best card.
        assertEquals(1, result[0]);
        assertEquals(Card.make(0, Card.ACE), result[4]);
        assertArrayEquals(cards, m.cards);
        assertEquals(12, m.trickNumber);
        assertEquals(0, m.getCurrentPlayer());
        assertArrayEquals(new int[] {-1, -1, -1, -1}, m.trick);
    }
}
