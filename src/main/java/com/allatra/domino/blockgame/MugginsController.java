/*
 * Muggins rules: a play scores the whole end total when that total is a multiple of 5.
 */
package com.allatra.domino.blockgame;

public class MugginsController extends DrawGameController
{
  public MugginsController() { draw = true; }

  @Override
  public DominoStrategy getStrategy() { return new MugginsStrategy(); } 
  
  @Override
  public BlockGameModel createModel()
  {
     BlockGameModel model = new BlockGameModel(draw); 
     model.mugginsScoring = true;
     return model;
  }

  /**
   * Two players play to 250, and more play to 200.
   */
  @Override
  protected int getWinningScore() { return mPlayers.size() == 2 ? 250 : 200; }
  
  @Override
  protected void scorePlay(BlockGameModel.Player player)
  {
    int end = gameModel.getEndPipCount();
    
    // For example, an end total of 20 adds 20. A total of 0 passes the test but adds nothing.
    if (end % 5 == 0)
    {
      player.score += end;
      player.lastPoints = end;
    }
    else
      player.lastPoints = 0;
    
    gameModel.winningPlayer = gameModel.winningPlayer();
  }

  @Override
  int getTileCount() { return mPlayers.size() == 2 ? 7 : 5; }
  
}
