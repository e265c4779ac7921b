/*
 * Runs a card game for a list of connections. init stores the connections, and startGame creates
 * or reuses the model, seats the players, deals, sets the turn time and broadcasts the model as a
 * "boardState" JSON object to every connection. scheduleTimeout and cancelTimeout share a single
 * pending timeoutFuture. When a Timeout fires and its player is still current, that seat is marked
 * away and the matching connections are notified.
 */
package com.allatra.card;

import com.allatra.common.game.Connection;
import com.allatra.common.game.GameController;
import com.allatra.common.game.GameModel;
import com.allatra.util.Log;

import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class CardGameController extends GameController {
	public CardGameModel gameModel;
	protected List<Connection> mPlayers;
	protected ScheduledFuture<?> timeoutFuture;
	long oldTime = 0;
	protected Timeout timeout = new Timeout(null);

	public CardGameController() {
		super();
	}

	public void init( List<Connection> players) {
		mPlayers = players;
 	}



	public void refresh(Connection player)
	{

	}

	@Override
	public void startGame() throws JSONException
	{
		// A model already set through setGameModel is reused rather than replaced.
		if (gameModel == null)
			gameModel = (CardGameModel) createModel();

		if (gameModel == null)
			throw new Error("GameModel is null");

		gameModel.addPlayer(0, mPlayers.get(0).getName(), mPlayers.get(0).mId);
		// The cases fall through, so connection 1 takes seat 3, connection 2 takes seat 2 and
		// connection 3 takes seat 1. With two connections the seats used are 0 and 3; any size
		// outside 2 to 4 seats only connection 0.
		switch (mPlayers.size()) {
		case 4:
			gameModel.addPlayer(1, mPlayers.get(3).getName(), mPlayers.get(3).mId);
		case 3:
			gameModel.addPlayer(2, mPlayers.get(2).getName(), mPlayers.get(2).mId);
		case 2:
			gameModel.addPlayer(3, mPlayers.get(1).getName(), mPlayers.get(1).mId);
		}

		gameModel.startGame();
		gameModel.deal();
		gameModel.modelTime = System.currentTimeMillis();
		// Each turn is allowed 20000 ms unless the player is away.
		gameModel.timeoutDuration = 20000;

		scheduleTimeout();
		transmitModel();
	}

	public void transmitModel() throws JSONException
	{

		/// Away players get a short timeout
		if (gameModel.getCurrentPlayer() >= 0)
			if (gameModel.away[gameModel.getCurrentPlayer()])
				gameModel.timeoutDuration = 1000l;

		// This checks the controller's own timeoutDuration, not the model's; a non-positive value
		// marks the model's duration as -1.
		if (timeoutDuration<=0)
		{

			gameModel.timeoutDuration = -1;
		}



		// The same JSON object is sent to every connection.
		JSONObject o = gameModel.serialize();
		o.put("type", "boardState");
		for (int i=0; i< mPlayers.size(); i++)
			mPlayers.get(i).receiveMessage(o);
	}



	public boolean isGameOver() {
		// A missing model counts as a finished game.
		return (gameModel == null) ? true : gameModel.gameOver();
	}

	@Override
	public void setGameModel(GameModel m) {
		gameModel = (CardGameModel)m;
 	}

	@Override
	public String getLog() {
		return (gameModel == null || gameModel.mLog == null) ? "" : gameModel.mLog.toString();
	}

	@Override
	public void setLog(String l) {
		// Requires gameModel to be set.
		gameModel.mLog.append(l);
	}

	@Override
	public GameModel getGameModel()
	{
		return gameModel;
	}

	@Override
	public void cancelTimeout()
	{
		if (timeoutFuture != null) {
			timeoutFuture.cancel(true);
			timeoutFuture = null;
		}

	}
 
	protected void scheduleTimeout()
	{
		// Nothing is scheduled unless the controller's timeoutDuration is positive, and any
		// earlier future is cancelled first so that at most one stays pending.
		if (timeoutDuration > 0)
		{
			cancelTimeout();

			int p = gameModel.getCurrentPlayer();
			if (p >= 0)
			{
				// The timeout captures the current player's id, so a late firing can detect that
				// the turn has already moved on.
				timeout = new Timeout(gameModel.mIds[p]);
				Log.e("timeout", "Setting timed out "+ p + " "+ gameModel.mIds[p] + " duration "+ gameModel.timeoutDuration);
				timeoutFuture = timeoutController.schedule(timeout, gameModel.timeoutDuration, TimeUnit.MILLISECONDS);
			}
		}
	}



	public class Timeout implements Runnable
	{
		public String mId;
		protected Timeout(String id)
		{
			mId = id;
		}

		@Override
		public void run() {
			int p = gameModel.getCurrentPlayer();
			if (p >= 0)
			{
				String id = gameModel.mIds[p];
				// Only acts if the same id still holds the turn when the timer fires.
				if (id.equals(mId)) {
					if (!gameModel.away[p])
					{
						gameModel.away[p] = true;
					}
					// Tell each player the bad news
					for (int i=0; i< mPlayers.size(); i++)
						if (mPlayers.get(i).mId.equals(mId))
							mPlayers.get(i).timedOut();
				}
				else //  Timeout was set for a player who is no longer current
				{
					Log.e("hnn", "Shouldn't be happending very often");
				}
			}
		}
	}
}
