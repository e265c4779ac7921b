package com.allatra.hearts;

import static org.junit.Assert.assertEquals;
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
            if (i != m.gameWinner) {
                assertTrue(m.scores[m.gameWinner] < m.scores[i]);
            }
        }
        assertTrue(max >= 100);
        HeartsGameModel copy = new HeartsGameModel(100, false, false);
        copy.deserialize(m.serialize());
        assertTrue(copy.isGameOver());
        assertEquals(m.gameWinner, copy.gameWinner);
    }
}
