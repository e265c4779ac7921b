/*
 * Holds the base state for a four-seat card game: arrays indexed by seat 0 to 3 for ids, names and
 * away flags, plus the current player, a text log, timing values and the winner. Subclasses supply
 * startGame, deal and gameOver. Seat lookups by connection id go through getIndex.
 */
package com.allatra.card;

import com.allatra.common.game.GameModel;
import com.allatra.util.Log;

import java.util.Random;

public abstract class CardGameModel implements GameModel {

	public int currentPlayer;
	public String [] mIds = {"","","",""};
	public String [] mName = {"","","",""};
	public StringBuilder mLog = new StringBuilder();
	public boolean [] away;
	public long modelTime;
	public int round;
	public long timeoutDuration = 60;
	/**
	 * -1 means no winner, so getIsWinner returns false for every seat.
	 */
	public int gameWinner = -1;

	protected Random r = new Random();


	public int getCurrentIndex() {
		return currentPlayer;
	}





	/**
	 * Linear search by id; a duplicate id returns the first seat, and an unknown or null id
	 * returns -1.
	 */
	public int getIndex(String id) {
		for (int i=0; i< 4; i++)
			if (mIds[i].equals(id))
				return i;
		return -1;
	}

	public CardGameModel() {
		away = new boolean[4];
		round = 0;
	}

	public void addPlayer(int p, String name, String id) {
		mIds[p] = id;
		// A null name is stored as an empty string, so mName entries are never null.
		if (name != null)
			mName[p] = name;
		else
			mName[p] = "";			
	}

	public String getPlayer(int p){
		return mIds[p];
	}

	public void setCurrentPlayer(int p) {
		Log.e("SpadesGameModel", String.valueOf(p));
		currentPlayer = p;
	}

	public abstract void startGame();
	public abstract void deal();

	public int getCurrentPlayer() {
		return currentPlayer;
	}

	@Override
	public int getNumPlayers() {
		return 4;
	}

	@Override
	public String getPlayerId(int index) {
		return mIds[index];
	}

	@Override
	public boolean getIsWinner(int index) {
		return (gameWinner == index);
	}


	@Override
	public boolean getIsAway(int index) {
		return away[index];
	}

	public abstract boolean gameOver();



}
