/*
 * Estimates the points a play leaving an end total of end would earn, for the computer player's
 * choices.
 */
package com.allatra.domino.blockgame;

public class FivesThreesStrategy extends AllFivesStrategy
{

  @Override
  int getPoints(int end, BlockGameModel gameModel)
  {
    int points = 0;
    
    if (end % 5 == 0)
      points = end / 5;
    if (end % 3 == 0)
      points += end / 3;
    
    BlockGameModel.Player player = gameModel.getCurrent();
    // The current player still holding one bone will go out with this play, so it adds the extra
    // point.
    if(player.bones.size() == 1)
      points += 1;
    
    if (points > gameModel.winningScore)
      points = 0;
    
    return points;
  }  

  

  
  
}
