/*
 * Runs a block-dominoes game for a list of connections. startGame builds the model through
 * createModel, seats the players, deals, arms the turn timer and broadcasts the board.
 * processMessage then handles "back" and "play" commands: it places, draws or passes, advances the
 * turn, and redeals after a round. After each change it rebroadcasts and reschedules the timer.
 * Subclasses change the rules by overriding createModel, getWinningScore, getTileCount, scorePlay
 * and getStrategy. init must run before startGame, and gameModel must exist (from startGame or
 * setGameModel) before any message arrives.
 */
package com.allatra.domino.blockgame;

import com.allatra.common.game.Connection;
import com.allatra.common.game.GameController;
import com.allatra.common.game.GameModel;
import com.allatra.common.game.GameStrategy;
import com.allatra.common.game.MessageData;
import com.allatra.util.Log;

import java.util.List;
import java.util.Random;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class DominoGameController extends GameController
{
  public BlockGameModel gameModel;
  List<Connection> mPlayers;

  public boolean penalty = false;
  long oldTime = 0;
  /**
   * Passed to the BlockGameModel constructor by createModel; the draw-game subclasses set it to
   * true.
   */
  boolean draw;

  /**
   * Fires when a turn's time runs out. It only acts if the player it was scheduled for still holds
   * the turn, so a timer left over from an earlier turn does nothing.
   */
  class Timeout implements Runnable
  {
    String mId;
    
    Timeout(String id) {mId = id;}
    @Override
    public void run()
    {
      Log.e("timeout", "Player timed out");
      BlockGameModel.Player current = gameModel.getCurrent();
      
      if (current.mId.equals(mId))
      {
        // Marks the player away, which makes later timeouts for that player much shorter, and
        // notifies each connection carrying the same id.
        current.away = true;
        for (int i = 0; i < mPlayers.size(); i++)
        {
          if (mPlayers.get(i).mId.equals(mId))
          {
            Log.e("gameController", "calling timedout");
            mPlayers.get(i).timedOut();
          }
        }
      }
    }    
  }  
  ScheduledFuture<?> timeoutFuture;
  /**
   * The latest timeout; scheduleTimeout makes a new one for each turn, so one that has already
   * started keeps the id it was scheduled for.
   */
  Timeout timeout = new Timeout(null);
  
  // id of the player the current timeout was scheduled for
  String pending;
  
  

  @Override
  public GameStrategy getStrategy() { return new DominoStrategy(); }

  @Override
  public void init(List<Connection> localConnections)
  {
    mPlayers = localConnections;
  }
  
  @Override
  public void processMessage(JSONObject msg) throws JSONException
  {
    String command;
    String id;
    command = msg.getString(MessageData.MSG_TYPE);
    id = msg.getString(MessageData.MSG_SRC);
    
    // A returning player clears the away flag. If it is that player's turn, the clock restarts at
    // the full duration so they are not cut short by the shortened timer.
    if (command.equals(MessageData.COMMAND_BACK))
    {
      for (int i = 0; i < mPlayers.size(); i++)
      {
        BlockGameModel.Player player = gameModel.players.get(i);
        if (player.mId.equals(id))
        {
          player.away = false;
          if (player == gameModel.getCurrent())
          {
            gameModel.modelTime = System.currentTimeMillis();
            gameModel.timeoutDuration = timeoutDuration;
            scheduleTimeout();
          }
          transmitModel();
          return;
        }
      }
    }    
    
    if (command.equals(MessageData.COMMAND_PLAY))
    {
      int bone = msg.getInt("boneToPlay");
      int dst = msg.getInt("dst");
      BlockGameModel.Player player = gameModel.get(id);

      // Plays from anyone but the current player are only logged and ignored.
      if (player == gameModel.getCurrent())
      {
        player.lastPlay = bone;
        player.lastPoints = 0;
        
        gameModel.modelTime = System.currentTimeMillis();
        gameModel.timeoutDuration = timeoutDuration;
        
        // speed up play for away users
        if(player.away)
          gameModel.timeoutDuration = timeoutDuration / 15;
                
        // A non-negative bone is placed at dst. A negative bone asks to draw, or to pass when
        // drawing is not possible.
        if (bone >= 0)
        {
          gameModel.add(player, bone, dst);
          Log.e("GameController", id + " play " + bone);
          scorePlay(player);
        }
        else
        {
          // A successful draw returns before nextPlayer, so the same player keeps the turn with a
          // fresh timer.
          if (gameModel.canDraw && gameModel.boneyard.size() > 0)
          {
            gameModel.draw(player);
            transmitModel();
            scheduleTimeout();
            return;
          }

          Log.e("GameController", id + " Pass");
        }

        // The round-over check runs before the turn moves on, so it judges the board the player
        // just left.
        boolean over = gameModel.roundOver();
        gameModel.nextPlayer();        

        // speed up play for away users
        if(gameModel.getCurrent().away)
          gameModel.timeoutDuration = timeoutDuration / 30;
        else
          gameModel.timeoutDuration = timeoutDuration;

        // if game over, we don't want to timeout when displaying
        // winner, etc.  
        if (gameModel.winningPlayer >= 0)
          gameModel.timeoutDuration = 0;
        
        if (over)
        {
          // With currentPlayer at -1, the broadcast below shows the finished round with nobody to
          // move. scoreGame runs only if no one has already won.
          gameModel.currentPlayer = -1;          
          if (gameModel.winningPlayer() < 0)
            gameModel.scoreGame();
        }

        transmitModel();

        if (over)
        {
          // A won game stops here, with no redeal and no timer, since timeoutDuration was set to 0
          // above.
          if (gameModel.winningPlayer >= 0)
            return;

          gameModel.currentPlayer = gameModel.startingPlayer;
          gameModel.deal();
          
          // if current player is away, shorten the timeout
          gameModel.timeoutDuration = timeoutDuration;
          if(gameModel.getCurrent().away)
            gameModel.timeoutDuration = timeoutDuration / 10;
          
          transmitModel();
        }

        scheduleTimeout();       
      }
      else
      {
        Log.e("GameController", "Playing out of turn");
      }
    }
    else
    {
      Log.e("GameController", "Unkown command");
    }
  }

  /**
   * Does nothing once a winner exists or the duration is 0. Otherwise it cancels the previous
   * future, interrupting it if it is running, so only the latest turn's timer stays live.
   */
  void scheduleTimeout()
  {
    Log.e("gameController", "set timeout");
    if (gameModel.winningPlayer < 0 && gameModel.timeoutDuration > 0)
    {
      if (timeoutFuture != null)
        timeoutFuture.cancel(true);
      
      pending = gameModel.getCurrent().mId;
      timeout = new Timeout(pending);
      Log.e("gameController", "set timeout to " + gameModel.timeoutDuration);
      timeoutFuture = 
          GameController.timeoutController.schedule(timeout, gameModel.timeoutDuration, TimeUnit.MILLISECONDS);
    }
    
  }
  
  @Override
  public void refresh(Connection id) { 

  }    
  
  
  @Override
  public void startGame() throws JSONException
  {
    // The first connection is always seated first, named "You" if it has no name. The switch below
    // falls through, seating connections 3, 2 and then 1. Any count other than 2 to 4 seats only
    // the first. Random fallback names can repeat.
    gameModel = createModel();
    gameModel.timeoutDuration = timeoutDuration;
    gameModel.penaltyScoring = penalty;
    String name = mPlayers.get(0).getName();
    
    if (name == null)
      name = "You";
    
    gameModel.addPlayer(name, mPlayers.get(0).mId);

    String names[] = new String[]{"Scott", "Jeff", "Joe", "Bob", "Jenny", "Sue",
        "Lucas", "Tim", "John", "Mary", "Rob","Kaitlin", "Karen", "Carl", "Bart",
        "Lisa", "Maggie", "Doug", "Ryan", "Abby", "Mellissa", "Mandy", "Brittany", 
        "Barb", "Collin", "Hannah", "John", "Amy", "Rebecca", "Julie"}; 

    Random r = new Random();
    
    switch (mPlayers.size())
    {
      case 4:
        name = mPlayers.get(3).getName();
        if (name == null)
          name = names[r.nextInt(names.length)];
        gameModel.addPlayer(name, mPlayers.get(3).mId);
      case 3:
        name = mPlayers.get(2).getName();
        if (name == null)
          name = names[r.nextInt(names.length)];
        gameModel.addPlayer(name, mPlayers.get(2).mId);
      case 2:
        name = mPlayers.get(1).getName();
        if (name == null)
          name = names[r.nextInt(names.length)];
        gameModel.addPlayer(name, mPlayers.get(1).mId);
      case 1: break;
    }
    
    gameModel.winningScore = getWinningScore();
    gameModel.numBones = getTileCount();
    // The opening player is picked at random from the seated players.
    gameModel.currentPlayer = r.nextInt(gameModel.players.size());
    gameModel.deal();
    scheduleTimeout();
    transmitModel();
  }

  @Override
  public BlockGameModel createModel() { return new BlockGameModel(draw); }

  /**
   * 100 points for a two-player game, 61 for more.
   */
  protected int getWinningScore() { return mPlayers.size() == 2 ? 100 : 61; }
  
  protected void scorePlay(BlockGameModel.Player player) {}
  
  /**
   * Two players get 7 bones each, and any other count gets 5.
   */
  int getTileCount() {return mPlayers.size() == 2 ? 7 : 5;}
  
  @Override
  public void transmitModel() throws JSONException
  {
    // One JSONObject, tagged "boardState", is handed to every connection in turn.
    JSONObject msg = gameModel.serialize();
    msg.put("type", "boardState");

    for (int i = 0; i < mPlayers.size(); i++)
      mPlayers.get(i).receiveMessage(msg);

  }

  @Override
  public void setGameModel(GameModel model)
  {
    // Throws ClassCastException if model is not a BlockGameModel.
    gameModel = (BlockGameModel)model;
  }

  public boolean isGameOver()
  {
    return gameModel.isGameOver();
  }

  @Override
  public GameModel getGameModel()
  {
    return gameModel;
  }  
}
