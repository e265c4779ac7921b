/*
 * Runs a four-seat Euchre table over EuchreGameModel, which holds the rules and the state.
 * startGame seats the connected players and deals. processMessage relays chat, clears away flags
 * and applies bid, discard and card-play actions, calling the model in the order it needs. After
 * each change transmitModel sends the whole serialized model to every player. Around each change
 * the controller resets modelTime and timeoutDuration, and it schedules a timeout while a seat is
 * due to move.
 */
package com.allatra.euchre;

import com.allatra.card.CardGameController;
import com.allatra.common.game.GameModel;
import com.allatra.common.game.GameStrategy;
import com.allatra.common.game.MessageData;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class EuchreGameController extends CardGameController {

	@Override
	public EuchreGameModel createModel() {
		return new EuchreGameModel();

	}

	@Override
	public void startGame() throws JSONException {
		if (gameModel == null) {
			gameModel = createModel();
		}

		gameModel.addPlayer(0, "You", mPlayers.get(0).mId); 
		
		String names [] = {"Scott", "Jeff", "Joe", "Bob", "Jenny", "Sue", "Lucas", "Tim", "John", "Mary", "Rob", "Kaitlin", "Karen", "Carl","Bart", "Lisa","Maggie", "Doug", "Ryan","Abby", "Mellissa", "Mandy", "Brittany", "Barb", "Collin", "Hannah", "John", "Amy", "Rebecca", "Julie"};
		Random r = new Random();
		
		
		// The cases fall through and fill seats from the end of mPlayers: with 4 players, entries
		// 3, 2 and 1 take seats 1, 2 and 3; with 2 players only seat 3 is filled. Names are drawn
		// with replacement, so they may repeat.
		switch (mPlayers.size()) {
		case 4:
			gameModel.addPlayer(1, names[r.nextInt(names.length)], mPlayers.get(3).mId);
		case 3:
			gameModel.addPlayer(2, names[r.nextInt(names.length)], mPlayers.get(2).mId);
		case 2:
			gameModel.addPlayer(3,names[r.nextInt(names.length)], mPlayers.get(1).mId);
			break;
		}
		EuchreGameModel gm = (EuchreGameModel) gameModel;
		gm.dealer = r.nextInt(4);
		gameModel.deal();
		gm.modelTime = System.currentTimeMillis();
		
		gm.timeoutDuration = 30 * 1000;
		transmitModel();

	}
	@Override
	public void transmitModel() throws JSONException {
	
		//	if we have a player away his timeout duration is 1 sec
		
		int currentPlayer = gameModel.getCurrentPlayer(); 
		if ( currentPlayer >=0) { 
			if (gameModel.away[currentPlayer]) {
				gameModel.timeoutDuration = 1000; 
			}			
		}
		// A non-positive controller-level timeoutDuration stores -1 in the model, so nothing is
		// scheduled below.
		if (timeoutDuration <= 0) {
			gameModel.timeoutDuration = -1;
		}
		
		// currentPlayer is -1 after awardTrick, when no seat is due to move, so no timeout is
		// scheduled then.
		if (currentPlayer >= 0) {
			if (gameModel.timeoutDuration > 0 )
				scheduleTimeout(); 
		}
		
	
		JSONObject s = gameModel.serialize();
		s.put("type", "boardState");

		// tell the players where the board is.
		for (int i = 0; i < mPlayers.size(); i++) {
			mPlayers.get(i).receiveMessage(s);
		}

	}
	@Override
	public GameStrategy getStrategy() {
		return new EuchreStrategy();
	}

	@Override
	public void processMessage(JSONObject msg) throws JSONException {

		String id = msg.getString("id");
		String cmd = msg.getString(MessageData.MSG_TYPE);
		if (cmd.equals(MessageData.COMMAND_CHAT)) {
			for (int i = 0; i < mPlayers.size(); i ++) {
				mPlayers.get(i).receiveChatMessage(id, msg.optString(MessageData.MSG_DATA, ""));
			}
			return;
		} else if (cmd.equals(MessageData.COMMAND_BACK)) {
			// The sender's seat is matched by id. If it is their turn and they were away, their
			// clock restarts with 20 seconds. An id that matches no seat falls through to the
			// action handling below.
			for (int i = 0; i < gameModel.mIds.length; i++) {
				EuchreGameModel gm = (EuchreGameModel) gameModel;
				int currentPlayer = gm.getCurrentPlayer();
				String mid = gm.mIds[i];
				if (mid.equals(id)) {
					if (currentPlayer == i) {
						if (gm.away[i]) {
							gm.away[i] = false;
							gm.modelTime = System.currentTimeMillis();
							gm.timeoutDuration = 20 * 1000;
						}
						
					}
					gm.away[i] = false;
					transmitModel();
					return;
				}
				
			}
		} 
		
		int action = msg.optInt("action", -1);

		if (action == -1) {

			return;
		}
		// Every action resets the allowance to 20 seconds and is broadcast, even when the model
		// drops it because the sender's seat is not on turn.
		EuchreGameModel gm = (EuchreGameModel) gameModel;
		
		// We got an action from a client
		gameModel.timeoutDuration = 20 * 1000;
		if (action == EuchreGameModel.FIRST_ROUND || action == EuchreGameModel.SECOND_ROUND) {
		
			int bid = msg.getInt("bid");
			int suit = msg.getInt("suit");

			gm.modelTime = System.currentTimeMillis();
			gm.doBid(id, bid, suit);

			transmitModel();
			
			// HAND_OVER here means every seat passed in both rounds, so the hand is redealt and
			// broadcast again.
			if (gm.state == EuchreGameModel.HAND_OVER) {
				gameModel.timeoutDuration = 20 * 1000;

				gm.nextHand();
				
				gm.modelTime = System.currentTimeMillis();
				transmitModel();
				
			}
		} else if (action == EuchreGameModel.DISCARD) {
			int card = msg.getInt("card");
			gm.doDiscard(id, card);

			gm.modelTime = System.currentTimeMillis();
			transmitModel();
		} else if (action == EuchreGameModel.TRICK_TACKING) {

			int card = msg.getInt("card");
			gm.playCard(id, card);
			gm.modelTime = System.currentTimeMillis();
			transmitModel();

			// trickWinner stays -1 until the last card of a trick is played, and the finished
			// trick has just been broadcast. The winner then leads the next trick with a 10-second
			// allowance.
			if (gm.trickWinner >= 0) {
				gm.startPlayer = gm.trickWinner;
				gm.startNewTrick();
				gm.timeoutDuration = 10 * 1000;

				// The scored hand is broadcast before nextHand redeals, so clients see the result;
				// after GAME_OVER there is no redeal.
				if (gm.handOver()) {

					gm.scoreHand();

					if (gm.gameOver()) {

						gm.state = EuchreGameModel.GAME_OVER;
					}
					transmitModel();
					if (!gameModel.gameOver()) {
						gameModel.timeoutDuration = 20 * 1000;
						gm.nextHand();
					}
				}

				gm.modelTime = System.currentTimeMillis();
				transmitModel();
			}
		}
	}

	@Override
	public void setGameModel(GameModel gm) {
		gameModel = (EuchreGameModel) gm;
	}
	

	@Override
	public GameModel getGameModel() {
		return gameModel;
	}
	
	

}
