package com.allatra.spades;

import com.allatra.card.CardGameController;
import com.allatra.common.game.Connection;
import com.allatra.common.game.GameController;
import com.allatra.common.game.GameStrategy;
import com.allatra.common.game.MessageData;
import com.allatra.util.Log;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class SpadesGameController  extends CardGameController
{
	boolean draw;
	
@Override
	public synchronized void processMessage(JSONObject source) throws JSONException 
	{
		String id = source.getString(MessageData.MSG_SRC);
		SpadesGameModel spadesGameModel = (SpadesGameModel)gameModel;
    	
    	String command = source.getString(MessageData.MSG_TYPE);
    	// Chat is sent to every player and needs no "action" field.
    	if (command.equals(MessageData.COMMAND_CHAT))
    	{
    		for (int i=0; i<mPlayers.size(); i++)
    		{
    			mPlayers.get(i).receiveChatMessage(id, (source.optString(MessageData.MSG_DATA, "")));
    		}
    		return;
    	}
    	if (command.equals(MessageData.COMMAND_BACK))
    	{
    		for (int i=0; i<spadesGameModel.mIds.length; i++)
    		{
    			int currentPlayer = spadesGameModel.getCurrentPlayer();
    			String curId = spadesGameModel.mIds[i];
    			// Only the player whose turn it is and who was away restarts the 20 second turn
    			// timer; any matching player is marked present.
    			if (curId.equals(id))
        		{
        			if (i == currentPlayer)
        				if (spadesGameModel.away[i])
	    				{
	    					spadesGameModel.away[i] = false;
	    					spadesGameModel.modelTime = System.currentTimeMillis();
	    					spadesGameModel.timeoutDuration = 20000L;
	        				scheduleTimeout();
	    				}
        			spadesGameModel.away[i] = false;
    				transmitModel();
	    			return;
        		}
    		}
    	}
		
		// Non-chat messages with no "action" field throw JSONException to the caller.
		int action = source.getInt("action");
		if (action == 6)
		{
			spadesGameModel.showCards(id);
    		spadesGameModel.modelTime = System.currentTimeMillis();
    		spadesGameModel.timeoutDuration = 30000L;
			transmitModel();
    		scheduleTimeout();
		}
		else if (action == 0)
		{
			source.getInt("bid");
			// Bids are taken only while bidding; later bids are dropped without sending the model.
			if (spadesGameModel.state != SpadesGameModel.BIDDING) {
				return;
			}
			int bid = source.getInt("bid");
    		spadesGameModel.doBid(id, bid);
    		spadesGameModel.timeoutDuration = 20000L;
    		spadesGameModel.modelTime = System.currentTimeMillis();
			transmitModel();
    		if (spadesGameModel.isBiddingOver())
			{
				if (spadesGameModel.needPass())
					spadesGameModel.startPass();
				else
					spadesGameModel.startNewRound();
				transmitModel();
			}
    		scheduleTimeout();
		}
		else if (action == 2)
		{
			if (spadesGameModel.state != SpadesGameModel.PASSING)
				return;
			long cards = source.getLong("cards");
			spadesGameModel.passCards(id, cards);
			
			if (!spadesGameModel.donePassing())
			{
				int waiting = 0;
				int away = 0;
				// count how many are away
				for (int i=0; i < 4; i++)
				{
					String waitingId = spadesGameModel.mIds[i];
					if (spadesGameModel.waitingForIdToPass(waitingId))
					{
						waiting++;
						if (spadesGameModel.away[i])
							away++;
					}
				}
				// if the only ones that are waiting are away then set the timeout
				if (waiting == away && away > 0)
				{
					gameModel.timeoutDuration = 50L;	// 50ms
	    			scheduleTimeout();
				}
				transmitModel();
				return;
			}
			else
				spadesGameModel.doPass();
			transmitModel();
    		spadesGameModel.timeoutDuration = 15000L;
			spadesGameModel.startNewRound();
			transmitModel();
    		scheduleTimeout();
		}
		else if (action == 1)
		{
			// A card in any state but trick taking is rejected, but the model is still sent so the
			// sender can resync.
			if (spadesGameModel.state != SpadesGameModel.TRICK_TACKING)
			{
				Log.e("wrong state", "didn't expect this");
				transmitModel();
				return;
			}
			int card = source.getInt("card");
			
			spadesGameModel.playCard(id, card);
    		spadesGameModel.modelTime = System.currentTimeMillis();
    		spadesGameModel.timeoutDuration = 15000L;
			transmitModel();
			if (spadesGameModel.trickWinner >= 0)
			{
				spadesGameModel.startPlayer = spadesGameModel.trickWinner; 
				// new trick
				spadesGameModel.startNewTrick();
				// The new trick is started before the hand-over check, so trickWinner and
				// startPlayer are already set for the next trick.
				if (spadesGameModel.handOver())
				{
					spadesGameModel.state = SpadesGameModel.HAND_OVER;
					// set current player to -1
					spadesGameModel.currentPlayer = -1;
					spadesGameModel.scoreHand();
					boolean gameOver = spadesGameModel.gameOver();
					// Once the game is over the model is sent once more and the timeout is cancelled,
					// so nothing fires after the game ends.
					if (gameOver)
						spadesGameModel.state = SpadesGameModel.GAME_OVER;
					spadesGameModel.timeoutDuration = 35000L;		// 35 secs
					transmitModel();
					if (gameOver)
					{
						cancelTimeout();
						return;
					}
					spadesGameModel.nextHand();
		    		spadesGameModel.timeoutDuration = 35000L;		// 35 secs
				}
				transmitModel();
			}
    		scheduleTimeout();
		}
		else 
			Log.e("processMessage  start ", "opps");
		}
	@Override
	public SpadesGameModel createModel()
	{
		return new SpadesGameModel();
	}
	@Override
	public GameStrategy getStrategy()
	{
		return new SpadesStrategy();
	}
	
	class SpadesTimeout extends CardGameController.Timeout
	{
		public SpadesTimeout(String id)
		{
			super(id);
		}
		
		@Override
		public void run()
		{
			SpadesGameModel model = (SpadesGameModel)gameModel;
			// While passing, the timeout marks as away everyone still to pass, not only the current
			// player.
			if (model.state == SpadesGameModel.PASSING)
			{
				// the current player is not the one to eject; eject the players that have not finished passing
				for (int i = 0; i < mPlayers.size(); i++)
				{
					Connection connection = mPlayers.get(i);
					int index = model.getIndex(connection.mId);
					if (model.waitingForIdToPass(connection.mId))
					{
						model.away[index] = true;
						connection.timedOut();
					}
				}
			}
			else if (!mId.equals(""))
				super.run();
		}
	}
	
	@Override
	protected void scheduleTimeout()
	{
		SpadesGameModel model = (SpadesGameModel)gameModel;
		// This checks the controller's timeoutDuration, while the passing timeout is scheduled
		// with the model's.
		if (timeoutDuration > 0 )
		{
			cancelTimeout();
			if (model.state == SpadesGameModel.PASSING)
			{
				timeout = new SpadesTimeout("");
				timeoutFuture = GameController.timeoutController.schedule(timeout, gameModel.timeoutDuration, TimeUnit.MILLISECONDS);				
			}
			else
				super.scheduleTimeout();
		}
	}
}
