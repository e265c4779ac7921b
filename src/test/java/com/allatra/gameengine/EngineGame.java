package com.allatra.gameengine;

import static org.junit.Assert.assertTrue;

import com.allatra.common.game.Connection;
import com.allatra.common.game.GameController;
import com.allatra.common.game.GameModel;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/** Plays a whole game through LocalGame, every seat played by the engine's own strategy. */
public class EngineGame {
    /** A seat that keeps the last message its strategy sent. */
    public static class LastSent extends Connection {
        /**
         * Holds only the latest message; each send overwrites the one before.
         */
        public JSONObject msg;

        @Override
        public synchronized void sendMessage(JSONObject sent) {
            msg = sent;
        }
    }

    /**
     * Plays until gameOver fires or 240 seconds pass. shutdown runs before the assertion, so a
     * game that timed out is stopped before the failure is reported.
     */
    public static GameModel play(GameController controller, int seats) throws Exception {
        // a fresh engine executor, so that tasks left by other tests' games cannot hold this one up
        GameController.timeoutController = new java.util.concurrent.ScheduledThreadPoolExecutor(1);
        final CountDownLatch over = new CountDownLatch(1);
        // This network only releases the latch when the game ends; "-1" and null are passed as
        // they stand.
        LocalNetworkGame network = new LocalNetworkGame(null, "-1", seats, controller) {
            @Override
            public void gameOver(GameModel model) {
                over.countDown();
            }
        };
        LocalGame game = new LocalGame(network, seats, controller, null);
        game.start();
        boolean ended = over.await(240, TimeUnit.SECONDS);
        game.shutdown();
        // On a timeout the failure message carries the model's serialized state.
        assertTrue("the game stopped before its end: " + controller.getGameModel().serialize(), ended);
        return controller.getGameModel();
    }
}
