/*
 * Fives-and-threes rules. Each play scores end/5 when the open-end pip total is a multiple of 5,
 * plus end/3 when it is a multiple of 3. Drawing is switched off in the model.
 */
package com.allatra.domino.blockgame;

public class FivesThreesController extends DrawGameController
{
  public FivesThreesController() { draw = true; }

  @Override
  public DominoStrategy getStrategy() { return new FivesThreesStrategy(); }

  @Override
  public BlockGameModel createModel()
  {
    // Builds the model with false and canDraw off, so no bones are drawn despite the constructor's
    // flag.
    BlockGameModel model = new BlockGameModel(false);
    model.fivesthreesScoring = true;
    model.playOffSpiner = false;
    model.canDraw = false;
    model.winningScore = getWinningScore();
    return model;
  }
  
  @Override
  protected int getWinningScore() { return 61; }

  @Override
  protected void scorePlay(BlockGameModel.Player player)
  {
    int end = gameModel.getEndPipCount();
    int points = 0;
    
    player.lastPoints = 0;
    
    // For example, an end total of 15 scores 3 + 5 = 8, and 10 scores 2.
    if (end % 5 == 0)
      points = end / 5;
    if (end % 3 == 0)
      points += end / 3;
    
    // Going out adds one more point.
    if (player.bones.size() == 0)
      points += 1;
    
    // A play that would take the score past 61 scores nothing.
    if (player.score + points > 61)
      points = 0;
    
    player.score += points;
    player.lastPoints = points;
    
    gameModel.winningPlayer = gameModel.winningPlayer();
  }
  
  @Override
  int getTileCount() {int count = 5; if (mPlayers.size() == 2) count = 7; else if (mPlayers.size() == 3) count = 5; return count; }

  
  
}
