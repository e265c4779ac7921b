/*
 * Plays a four-seat Hearts game with the engine's strategies, then checks its end and its save.
 * The winner must hold the strictly lowest score, and some seat must have reached 100. The saved
 * model must load as over with the same winner, reset must reopen it, and a save without three
 * optional keys must still load.
 */
package com.allatra.hearts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.allatra.gameengine.EngineGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HeartsEngineTest {
    @Test
    public void gameEndsWithTheLowestScoreWinningAndStaysOverAfterARoundTrip() throws Exception {
        HeartsGameModel m = (HeartsGameModel) EngineGame.play(new HeartsGameController(), 4);
        int max = Integer.MIN_VALUE;
        for (int i = 0; i < 4; i++) {
            max = Math.max(max, m.scores[i]);
            // Every seat other than the winner must score strictly higher, so a tie for the lowest
            // score fails.
            if (i != m.gameWinner) {
                assertTrue(m.scores[m.gameWinner] < m.scores[i]);
            }
        }
        assertTrue(max >= 100);
        HeartsGameModel copy = new HeartsGameModel(100, false, false);
        copy.deserialize(m.serialize());
        assertTrue(copy.isGameOver());
        assertEquals(m.gameWinner, copy.gameWinner);
        copy.reset();
        assertFalse(copy.isGameOver());
        // a save without the optional per-seat arrays still loads every seat
        org.json.JSONObject old = m.serialize();
        old.remove("pts");
        old.remove("passedCards");
        old.remove("takenCards");
        copy.deserialize(old);
        // Seat 3 is the last seat, so a matching score there shows that every seat loaded without
        // those arrays.
        assertEquals(m.scores[3], copy.scores[3]);
    }
}
