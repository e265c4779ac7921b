/*
 * Runs a hearts table: processMessage, synchronized on the controller, takes each player's JSON
 * command, applies it to the shared HeartsGameModel and broadcasts the model with transmitModel
 * after each change. Chat is relayed to every player, and a back command clears the sender's away
 * flag. Action 2 records a pass and action 1 plays a card, which drives the game from passing
 * through tricks to the end of the hand and of the game. A timeout is rescheduled after moves.
 * During passing, a single HeartTimeout with an empty id marks every seat that has not passed as
 * away.
 */
package com.allatra.hearts;

import com.allatra.card.CardGameController;
import com.allatra.common.game.Connection;
import com.allatra.common.game.GameController;
import com.allatra.common.game.GameStrategy;
import com.allatra.common.game.MessageData;
import com.allatra.util.Log;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class HeartsGameController extends CardGameController {

	boolean draw;
	
	@Override
	public synchronized void processMessage(JSONObject data) throws JSONException {
		String id = data.getString("id");
		HeartsGameModel model = (HeartsGameModel) gameModel;
        String command = data.getString(MessageData.MSG_TYPE);

        if(command.equals(MessageData.COMMAND_CHAT)) {
            for(int i = 0; i < mPlayers.size(); i++) {
            	mPlayers.get(i).receiveChatMessage(id, data.optString(MessageData.MSG_DATA, ""));
            }
			return;
        }		
		if(command.equals(MessageData.COMMAND_BACK)) {
			for(int i = 0; i < model.mIds.length; i++) {
				int winningPlayer = model.getCurrentPlayer();
				String mId = model.mIds[i];
				if(mId.equals(id)) {
					// A returning player who is also the current player gets a fresh 20 second
					// clock, counted from now.
					model.away[i] = false;
					if(i == winningPlayer) {
						model.modelTime = System.currentTimeMillis();
						model.timeoutDuration = 20000;
						scheduleTimeout();
					}
					transmitModel();
					return;
				}
			}
		}		
		
		// A back message whose id matches no seat falls through to here, so it too must carry an
		// action field.
		int action = data.getInt("action");
		// action 2: pass cards, action 1: play a card
		if(action == 2) {
			if(model.state == HeartsGameModel.PASSING) {
				long cards = data.getLong("cards");
				model.passCards(id, cards);
				if(!model.donePassing()) {
					int left = 0;
					int away = 0;
					for(int i = 0; i < 4; i++) {
						if(model.passingCards[i] == 0) {
							left++;
							if(model.away[i]) {
								away++;
							}
						}
					}
					// When every seat still to pass is away, a 50 ms timeout fires almost at once
					// instead of waiting out the full passing time.
					if(left == away && away > 0) {
						gameModel.timeoutDuration = 50;
						scheduleTimeout();
					}
				}
				else {
					// All four passes are in, so the cards are swapped and trick taking starts
					// with the holder of the two of clubs. If that seat is away, the first timeout
					// is 1 second instead of 20.
					model.doPass();			
					transmitModel();

					model.timeoutDuration = 20000;
					model.startNewRound();
					if(model.away[model.getCurrentPlayer()]) {
						gameModel.timeoutDuration = 1000;
					} 
					scheduleTimeout();					
				}
				transmitModel();
			}					
		}
		else if(action == 1) {
			if(model.state == HeartsGameModel.TRICK_TACKING) {
			cancelTimeout();
			int card = data.getInt("card");
				model.playCard(id, card);
				model.modelTime = System.currentTimeMillis();

				model.timeoutDuration = 15000;
				transmitModel();

				// trickWinner is 0 or more only after the model has awarded a full trick; the
				// winner then leads the next one.
				if(model.trickWinner >= 0) {
					model.startPlayer = model.trickWinner;
					model.currentPlayer = model.startPlayer;
					model.startNewTrick();

					// restAreMine sets tricksPlayed to 13, so the handOver check below ends the
					// hand at once.
					if(model.willWinRestofTricks(model.startPlayer)) {
						model.state = HeartsGameModel.THE_REST_ARE_MINE;
						model.restAreMine();
						transmitModel();
						for(int i = 0; i < 4; i++) {
							model.cards[i] = 0;
						}
					}

					if(model.handOver()) {
						model.state = HeartsGameModel.HAND_OVER;
						model.scoreHand();
						
						boolean gameOver = model.gameOver();
						if(gameOver) {
							model.state = HeartsGameModel.GAME_OVER;
						}	
						model.timeoutDuration = 35000;							
						transmitModel();

						if(gameOver) {
							updateHighScores(model);
							cancelTimeout();
							return;
						}

						// passDirection cycles 0, 1, 2, 3. nextHand deals and sets PASSING, but
						// when the new direction is 3 the hand skips passing and goes straight to
						// trick taking. For example, 2 becomes 3 and startNewRound runs, while 3
						// becomes 0 and the players pass again.
						model.passDirection = (model.passDirection + 1) % 4;
						model.nextHand();
						if(model.passDirection == 3) {
							model.startNewRound();
						} else {
							model.timeoutDuration = 35000;	
							model.state = HeartsGameModel.PASSING;
							model.currentPlayer = -1;
						} 

					}					
					transmitModel();
				}	
				scheduleTimeout();
			}
			else {
				// A play outside trick taking changes nothing, but the model is still re-sent.
				transmitModel();
			}
		}
		else {
			Log.e("processMessage  start ", "opps");
		}		
	}

	private void updateHighScores(HeartsGameModel model)
	{
	}

	@Override
	public HeartsGameModel createModel() {		
		return new HeartsGameModel(100, false, false);
	}

	@Override
	public GameStrategy getStrategy() {
		return new HeartsStrategy(-1);
	}
	
	/**
	 * During passing a passing timeout is used that has no player id, since it covers
	 * every seat; other states use the parent's per-player timeout.
	 */
	@Override
	protected void scheduleTimeout() {
		HeartsGameModel hm = (HeartsGameModel) gameModel;
		if(timeoutDuration > 0) {
			cancelTimeout();
			if(hm.state == HeartsGameModel.PASSING) {
				// The empty id ties this timeout to no seat. Its run method checks the state again
				// and, outside passing, does nothing for an empty id.
				timeout = new HeartTimeout("");
				timeoutFuture = GameController.timeoutController.schedule(timeout, gameModel.timeoutDuration, TimeUnit.MILLISECONDS);
			}
			else {
				super.scheduleTimeout();
			}
		}
	}

	class HeartTimeout extends CardGameController.Timeout {

		public HeartTimeout(String id) {
			super(id);		
		}

		@Override
		public void run() {
			HeartsGameModel hm = (HeartsGameModel) gameModel;
			int currentPlayer = gameModel.getCurrentPlayer();
			if(hm.state == HeartsGameModel.PASSING) {
				// players who have not passed yet are marked away
				for(int i = 0; i < mPlayers.size(); i++) {
					Connection player = mPlayers.get(i);
					int index = hm.getIndex(player.mId);
					boolean passed;
					// the model is read and written under the lock that processMessage holds;
					// the strategy's pass, which goes through processMessage, is made outside it
					synchronized(HeartsGameController.this) {
						passed = hm.passingCards[index] != 0;
						if(!passed) {
							hm.away[index] = true;
						}
					}
					if(!passed) {
						player.timedOut();
					}
				}
			}
			else {	
				// A passing timeout that fires after passing has ended has an empty id and stops
				// here without acting.
				if(!mId.equals("")) {
					super.run();
				}
				
			}
		}

	}
}
