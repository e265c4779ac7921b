/*
 * Adds trick-taking state to the card model: each seat's hand as a 64-bit card mask, the cards in
 * the current trick, scores, tricks won and a state code. playCard accepts a card only when the
 * seat is current, the state is TRICK_TACKING, the hand holds the card and the subclass's
 * getLegalPlays allows it. It then moves the card into the trick and advances the turn, and calls
 * awardTrick once play returns to startPlayer.
 */
package com.allatra.card;

import com.allatra.util.Log;

/**
 * Generic code for modelling games played in tricks:  Spades, Euchre
 */
public abstract class TrickCardGameModel extends CardGameModel {

	public int dealer;
	public long [] cards = new long[4];
	/**
	 * -1 marks a seat that has not played to this trick.
	 */
	public int [] trick = {-1,-1,-1,-1};
	public int [] scores = new int[4];
	public long [] passingCards = new long[4];
	public int startPlayer;
	public int []tricksWon = new int[4];

	public int state;
	public int trickWinner = -1;

	public static final int TRICK_TACKING = 1;
	public static final int PASSING = 2;
	public static final int PassedCards = 3;
	public static final int HAND_OVER = 4;
	public static final int GAME_OVER = 5;
	public static final int SHOWCARDS = 6;
	public static final int THE_REST_ARE_MINE  =7;

	public abstract long getLegalPlays(String id);
	public abstract long getLegalPlays(int index);
	public abstract void awardTrick();


	/**
	 * Wraps from seat 3 back to seat 0.
	 */
	public int nextPlayer()
	{
		return (getCurrentPlayer()+1)%4;
	}


	public void log(String l)
	{
		mLog.append(l);
		mLog.append("\n");
	}

	public void playCard(String id, int card) {
		int index = getIndex(id);
		Log.e("Player "+id +" playerIndex "+ index, Card.getCardString(Card.toMask(card)) );
		playCard(index, card);
	}

	public void playCard(int index, int card)
	{
		Log.e("playerIndex " + index, Card.getCardString(Card.toMask(card)) );

		// If any check fails, the play is ignored silently, with no state change.
		if (index == getCurrentPlayer() && state == TRICK_TACKING)
			if ((cards[index] & Card.toMask(card)) != 0)
			{
				long legal = getLegalPlays(index);
				if ((Card.toMask(card) & legal) != 0) {
					trick[index] = card;
					cards[index] &= ~Card.toMask(card);
					log("["+index+"] plays " + Card.getCardString(Card.toMask(card)));
					// Seats with empty hands are skipped. For example, if startPlayer is 0, seat 0
					// plays and seat 1's hand is empty, the turn passes to seat 2; reaching
					// startPlayer ends the trick.
					while (true) {
						setCurrentPlayer(nextPlayer());
						if (getCurrentPlayer() == startPlayer) {
							awardTrick();
							return;
						} else if (cards[getCurrentPlayer()] != 0) {

							break;
						}
					}
				}
			}
	}





}
