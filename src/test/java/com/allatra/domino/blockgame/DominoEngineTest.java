/*
 * Plays each domino variant to its end on two seats with the engine's strategies, and checks a
 * single scoring move and a save round trip. Each whole-game test hands a controller to
 * EngineGame.play, which waits up to 240 seconds for game over, and assertPlayedToAWinner checks
 * the model that comes back. The other tests build a BlockGameModel by hand from a controller's
 * createModel.
 */
package com.allatra.domino.blockgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.allatra.gameengine.EngineGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DominoEngineTest {
    /**
     * A negative winningPlayer fails with the target score in the message. Otherwise that seat
     * must be flagged a winner and hold at least winningScore.
     */
    static void assertPlayedToAWinner(DominoGameController controller) throws Exception {
        BlockGameModel m = (BlockGameModel) EngineGame.play(controller, 2);
        int winner = m.winningPlayer();
        assertTrue("no one reached " + m.winningScore, winner >= 0);
        assertTrue(m.getIsWinner(winner));
        assertTrue(m.players.get(winner).score >= m.winningScore);
    }

    @Test
    public void blockGame() throws Exception {
        assertPlayedToAWinner(new DominoGameController());
    }

    @Test
    public void drawGame() throws Exception {
        assertPlayedToAWinner(new DrawGameController());
    }

    @Test
    public void allFives() throws Exception {
        assertPlayedToAWinner(new AllFivesController());
    }

    @Test
    public void muggins() throws Exception {
        assertPlayedToAWinner(new MugginsController());
    }

    @Test
    public void fivesAndThrees() throws Exception {
        assertPlayedToAWinner(new FivesThreesController());
    }

    @Test
    public void allFivesPlaysTheBoneThatScores() {
        // LastSent keeps only the last message the strategy sends, so c.msg holds the move it
        // chose.
        EngineGame.LastSent c = new EngineGame.LastSent();
        BlockGameModel m = new AllFivesController().createModel();
        BlockGameModel.Player p = m.new Player();
        p.mId = "me";
        p.bones.add(DominoUtils.makeBone(3, 6));
        p.bones.add(DominoUtils.makeBone(5, 2));
        m.players.add(p);
        m.playedBones.add(DominoUtils.makeBone(3, 5));
        AllFivesStrategy s = new AllFivesStrategy();
        s.mId = "me";
        s.makePlay(m, c);
        // With 3-5 on the table, playing 5-2 on the 5 end leaves open ends 3 and 2, which sum to
        // 5. Playing 3-6 on the 3 end would leave 6 and 5 instead, so the strategy is expected to
        // send 5-2 with dst 1.
        assertEquals(DominoUtils.makeBone(5, 2), c.msg.optInt("boneToPlay"));
        assertEquals(1, c.msg.optInt("dst"));
    }

    @Test
    public void aModelWithOnePlayerComesBackFromItsSave() throws Exception {
        BlockGameModel m = new DominoGameController().createModel();
        BlockGameModel.Player p = m.new Player();
        p.mId = "me";
        p.name = "Me";
        p.bones.add(DominoUtils.makeBone(3, 6));
        m.players.add(p);
        BlockGameModel copy = new DominoGameController().createModel();
        // A fresh model filled from serialize alone must bring back the single player with the
        // same bones.
        copy.deserialize(m.serialize());
        assertEquals(1, copy.players.size());
        assertEquals(p.bones, copy.players.get(0).bones);
    }
}
