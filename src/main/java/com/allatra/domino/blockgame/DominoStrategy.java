/*
 * Picks a move for a computer player. makePlay waits briefly, checks that the turn belongs to this
 * strategy's mId, and then sends either a pass or the heaviest legal bone through the connection.
 */
package com.allatra.domino.blockgame;

import com.allatra.common.game.Connection;
import com.allatra.common.game.GameModel;
import com.allatra.common.game.GameStrategy;

import java.util.List;

import org.json.JSONObject;

public class DominoStrategy extends GameStrategy
{

  @Override
  public void updateState(JSONObject message)
  {

  }

  @Override
  public void makePlay(GameModel gameModel, Connection connection)
  {
    try
    {
      Thread.sleep(150);
    }
    catch (InterruptedException e)
    {
      e.printStackTrace();
    }
    
    BlockGameModel bonesModel = (BlockGameModel) gameModel;
    BlockGameModel.Player player = bonesModel.getCurrent();

    if (player != null && player.mId.equals(mId))
    {
      List<Integer> legal = bonesModel.getLegalPlayers(player);

      // With no legal bone it sends -1, which the controller treats as a draw request or a pass.
      if (legal.size() == 0)
        connection.sendPlay(-1, 0);

      else
      {
        int play = legal.get(0);
        int value = -1;

        // pick the legal bone with the highest pip value, doubles counted extra
        for (Integer proposed : legal)
        {
          int left = DominoUtils.getLeft(proposed);
          int right = DominoUtils.getRight(proposed);

          int total = left + right;

          // A double counts its pip value one extra time, so 6-6 scores 18 against 11 for 5-6. On
          // a tie, the earlier bone in the list is kept.
          if (DominoUtils.isDouble(proposed))
            total += left;

          if (total > value)
          {
            value = total;
            play = proposed;
          }
        }

        // The bone goes left whenever legalLeftPlay reports a positive value, and right otherwise.
        connection.sendPlay(play, bonesModel.legalLeftPlay(play) > 0 ? BlockGameModel.kLeft : BlockGameModel.kRight);
      }
    }
  }

}
