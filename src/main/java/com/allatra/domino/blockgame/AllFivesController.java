/*
 * Sets up the All Fives variant of the draw game: drawing allowed, muggins scoring, play off the
 * spinner, and All Fives bots. A play scores the open-end pip total when that total is a multiple
 * of five.
 */
package com.allatra.domino.blockgame;

public class AllFivesController extends DrawGameController {


    public AllFivesController() {
        draw = true;
        
    }

    @Override
    public DominoStrategy getStrategy() {
        return new AllFivesStrategy();
    }

    @Override
    public BlockGameModel createModel() {
        BlockGameModel model =  new BlockGameModel(draw);
        model.mugginsScoring = true;
        model.playOffSpiner = true;
        model.canDraw = true;
        return model;
    }

    @Override
    protected int getWinningScore() {
        return mPlayers.size() == 2 ? 250 : 200;
    }

    @Override
    protected void scorePlay(BlockGameModel.Player p) {

        // Example: ends totalling 15 add 15 and record 15 as lastPoints; a total of 17 records 0.
        // A total of 0 also passes the test and adds nothing.
        int count = gameModel.getEndPipCount();
        if (count%5 == 0) {
            p.score = p.score += count;
            p.lastPoints = count;
        } else
            p.lastPoints = 0;
        gameModel.winningPlayer = gameModel.winningPlayer();

    }

    @Override
    int getTileCount() {
        // Two players get 9 tiles, three get 7, any other count 5.
        return mPlayers.size() == 2 ? 9 : (mPlayers.size() == 3 ? 7 : 5);
    }
}
