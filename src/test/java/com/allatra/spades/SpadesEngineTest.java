package com.allatra.spades;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
        controller.setGameModel(rules);
        return (SpadesGameModel) EngineGame.play(controller, 4);
    }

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
        assertEquals(-200, m.getScoreDiff(1));
        assertEquals(-200, m.getScoreDiff(3));
        assertEquals(200, m.getScoreDiff(2));
    }

    @Test
    public void nilRiskCountsEachSuitOnce() {
        SpadesStrategy s = new SpadesStrategy();
        SpadesGameModel m = new SpadesGameModel();
        long hand = com.allatra.card.Card.makeFromString("SAKQJ HA D2 C3");
        int spades = s.getSuitNilRisk(m, hand, 0, false);
        assertTrue("spades carry risk in this hand", spades > 0);
        int expected = s.getNilSpadeRisk(m, hand, false, 0, false);
        for (int suit = 1; suit < 4; suit++) {
            expected += s.getSuitNilRisk(m, hand, suit, false);
        }
        assertEquals(expected, s.getNilBidRisk(m, hand, 0, false));
    }
}
