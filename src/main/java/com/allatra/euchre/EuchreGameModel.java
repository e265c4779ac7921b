/*
 * Holds the rules and state of a four-seat Euchre game: a 24-card deck with ranks 7-12 in four
 * suits, one long bit mask per hand, and a state that moves from FIRST_ROUND through SECOND_ROUND
 * and DISCARD to TRICK_TACKING, then HAND_OVER or GAME_OVER. deal sets up a hand, and doBid and
 * doDiscard settle trump and the lead. playCard places cards until awardTrick names a winner; the
 * caller then calls startNewTrick, and once handOver is true, scoreHand and nextHand.
 * getEuchreSuit and getEuchreRank treat the Card.JACK of the suit paired with trump, (trump + 2) %
 * 4, as trump.
 */
package com.allatra.euchre;

import com.allatra.card.Card;
import com.allatra.card.TrickCardGameModel;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EuchreGameModel extends TrickCardGameModel {


	public static final int FIRST_ROUND = 0;
	public static final int SECOND_ROUND = 1;
	public static final int DISCARD = 2;
	public static final int TRICK_TACKING = 3;
	public static final int HAND_OVER = 4;
	public static final int GAME_OVER = 5;
	/**
	 * Bid codes stored in bids, where -1 means no bid yet this round; 3 and 5 are the lone bids
	 * that doBid and scoreHand check.
	 */
	public static final int pass = 1;
	public static final int pickup = 2;
	public static final int pickup_alone = 3;
	public static final int name_trump = 4;
	public static final int name_trump_alone = 5;

	public int upCard;
	public int upSuit;
	public int bidder;
	public int trumpSuit = -1;
	public boolean requireSuitToPickUp = false;
	public int[] bids = {-1, -1, -1, -1 };
	public boolean screwDealer = true;
	public int ptsEarned = 0;
	public int winningScore = 10;
	public long[] passingCards = new long[4];
	

	public EuchreGameModel() {
	}

	
	@Override
	public long getLegalPlays(String id) {
		int index = getIndex(id);
		return getLegalPlays(index);
		
	}

	/**
	 * Scores the bidder's team, the seats with the bidder's parity, on the tricks both partners
	 * won. 5 tricks give 4 points alone or 2 otherwise, and 3 or 4 tricks give 1; fewer than 3
	 * give the defenders 2, with ptsEarned set to -2. Example: seat 1 bids pickup_alone and takes
	 * 5 tricks, so scores[1] rises by 4. The final gameOver call only refreshes gameWinner.
	 */
	void scoreHand() {
		int bidderTricks = tricksWon[bidder]
				+ tricksWon[getPartnerIndex(bidder)];
		boolean goAlone =  bids[bidder] == name_trump_alone || bids[bidder] == pickup_alone;

		state = EuchreGameModel.HAND_OVER;
		int team = bidder % 2;
		int otherTeam = (bidder + 1) % 2;
		if (bidderTricks == 5) {
			if (goAlone ) {
				scores[team] += 4;
				ptsEarned = 4;
			} else {
				scores[team] += 2;
				ptsEarned = 2;
			}
		} else if (bidderTricks >= 3) {
			scores[team] += 1;
			ptsEarned = 1;
		}
		if (bidderTricks < 3) {
			scores[otherTeam] += 2;
			ptsEarned = -2;
		}
		for (int i = 0; i < 2; ++i) {
			log("player[" + i + "]:" + scores[i]);
		}
		
		gameOver();
		
	}

	@Override
	public void awardTrick() {
		// Walks the seats in play order from startPlayer, skipping the -1 left by a seat sitting
		// out, and keeps whichever card compareCards says beats the best so far. Setting
		// currentPlayer to -1 leaves no seat on turn until startNewTrick.
		int max = -1;
		int winIndex = -1;
		for (int i = 0; i < 4; i++) {

			int current = (startPlayer + i) % 4;
			int s = trick[current];
			if (s >= 0) {
				if (max == -1) {
					max = s;
					winIndex = current;
				} else if (compareCards(max, s) > 0) {
					max = s;
					winIndex = current;
				} 
			}
		}
		log("player[" + winIndex + "]: won trick");
		trickWinner = winIndex;
		tricksWon[winIndex]++;
		currentPlayer = -1;
		return;
	}

	void startNewTrick() {
		trickWinner = -1;
		currentPlayer = startPlayer;
		for (int i = 0; i < 4; ++i)
			trick[i] = -1;
	}

	@Override
	public void deal() {
		// The dealer rotates before each deal. Seat 0 always gets the first card, 20 cards go out
		// one at a time so each seat holds 5, and the 21st card of the shuffled 24 becomes upCard.
		// The seat left of the dealer bids first and leads first.
		dealer = (dealer + 1) % 4;
		for (int i = 0; i < 4; i++) {
			bids[i] = -1;
			cards[i] = 0;
			tricksWon[i] = 0;
		}
		trumpSuit = -1;
		bidder = -1;
		state = FIRST_ROUND;

		ArrayList<Integer> fullDeck = new ArrayList<Integer>();
		for (int i = 0; i < 4; i++) {
			for (int j = 7; j <= 12; j++) {
				fullDeck.add(Card.make(i, j));
			}
		}

		Collections.shuffle(fullDeck);
		int index = 0;
		for (int j = 0; j < 20; ++j) {
			cards[index] |= Card.toMask(fullDeck.remove(0));
			index = (index + 1) % 4;
		}

		for (int i = 0; i < 4; i++) {
			log("player[" + i + "]:" + Long.toHexString(cards[i]));
		}

		upCard = fullDeck.remove(0);
		upSuit = Card.getSuit(upCard);
		log("Upcard :" + Card.getCardString(Card.toMask(upCard)));
		currentPlayer = (dealer + 1) % 4;
		startPlayer = currentPlayer;
		round++;

	}

	void doBid(String id, int bid, int suit) {
		// Bids from any seat other than currentPlayer are dropped. In the first round a non-pass
		// makes the upcard's suit trump and adds the upcard to the dealer's hand for a discard. In
		// the second round the suit argument becomes trump and play starts at startPlayer.
		int index = getIndex(id);
		if (index != currentPlayer) {
			return;
		}
		// Stored before any check, so a refused dealer pass in the second round still reads as
		// pass while the turn stays with the dealer.
		bids[index] = bid;
		if (bid != pass) {
			bidder = index;
			if (state == FIRST_ROUND) {
				trumpSuit = Card.getSuit(upCard);
				cards[dealer] |= Card.toMask(upCard);
				state = DISCARD;
				currentPlayer = dealer;
			} else {
				trumpSuit = suit;
				state = TRICK_TACKING;
				currentPlayer = startPlayer;
				startNewTrick();
			}
			log("player[" + index + "]: bid" + bid + " suit:" + trumpSuit);
			// A lone bid empties the partner's hand, and a dealer who is that partner skips the
			// discard. The loop moves currentPlayer and startPlayer past empty hands. Example:
			// dealer 0, seat 3 goes alone in round two, seat 1 is emptied, so seat 2 leads.
			if (bid == 3 || bid == 5) {
				// the bidder went alone set partner cards to 0
				int partner = getPartnerIndex(index);
				cards[partner] = 0;
				if (dealer == partner && state == DISCARD) {
					state = TRICK_TACKING;
					currentPlayer = startPlayer;
					startNewTrick();
				}
				while (cards[currentPlayer] == 0) {
					currentPlayer = nextPlayer();
					startPlayer = currentPlayer;
				}
			}
		} else if (state == SECOND_ROUND && screwDealer
				&& currentPlayer == dealer) {
			// screw the dealer: the dealer may not pass in the second round
			return;
		} else {
			currentPlayer = nextPlayer();
			// A full circle of passes in the first round opens the second with the bids cleared.
			// In the second round, which a full circle completes only with screwDealer off, it
			// ends the hand unplayed.
			if (currentPlayer == startPlayer) {
				if (state == FIRST_ROUND) {
					state = SECOND_ROUND;
					for (int i = 0; i < 4; i++) {
						bids[i] = -1;
					}
				} else {
					state = HAND_OVER;
				}
			}

		}
	}

	public void doDiscard(String id, int card) {
		int index = getIndex(id);
		// The discard must come from the seat on turn, normally the dealer, and must be a card it
		// holds. Play then starts left of the dealer, skipping empty hands.
		if (index < 0 || index != currentPlayer)
			return;
		if (card < 0 || (cards[index] & Card.toMask(card)) == 0)
			return;
		cards[index] &= ~Card.toMask(card);
		log("player[" + index + "]: discard " + card);
		state = TRICK_TACKING;
		currentPlayer = startPlayer;
		while (cards[currentPlayer] == 0) {
			currentPlayer = nextPlayer();
			startPlayer = currentPlayer;
		}
	}

	@Override
	public int nextPlayer() {
		return (currentPlayer + 1) % 4;
	}

	/**
	 * Partners sit two apart, which matches team = seat % 2 in scoreHand and getIsWinner.
	 */
	int getPartnerIndex(int index) {
		return (index + 2) % 4;
	}

	@Override
	public int getIndex(String id) {

		// Every seat's id must be set before this lookup. An unknown id returns -1, which the move
		// methods reject.
		for (int i = 0; i < 4; i++) {
			if (mIds[i].equals(id))
				return i;

		}
		return -1;
	}

	@Override
	public void playCard(String id, int card) {
		int index = getIndex(id);
		playCard(index, card);
	}

	@Override
	public void playCard(int index, int card) {
		// Accepts only a legal card from the seat on turn. The loop passes over empty hands and
		// calls awardTrick when the turn comes back to startPlayer. Example: start 1 with seat 3
		// out; after seat 2 plays, 3 is skipped, 0 plays, then reaching 1 awards the trick.
		if(index < 0 || index != currentPlayer) return;
		if (card < 0 || (getLegalPlays(index) & Card.toMask(card)) == 0) return;
		trick[index] = card;
		cards[index] &= ~Card.toMask(card);
		log("player[" + index + "]:" + Card.getCardString(Card.toMask(card)));
		do {
			currentPlayer = nextPlayer();
			if (currentPlayer == startPlayer) {
				// award the trick;
				awardTrick();
				return;
			}
		} while (cards[currentPlayer] <= 0);
	}
	
	void nextHand() {
		startNewTrick();
		deal();
	}

	public boolean handOver() {
		return (cards[0] | cards[1] | cards[2] | cards[3]) == 0;
	}
	
	int compareCards(int card1, int card2) {
		// Returns 1 when card2 beats card1, the best card so far. A card of a different Euchre
		// suit wins only if it is trump; a card of the same suit needs a strictly higher Euchre
		// rank.
		if (getEuchreSuit(card1) != getEuchreSuit(card2)) {
			if (getEuchreSuit(card2) == trumpSuit) return 1;
			return -1;
		}
		if (getEuchreRank(card1) >= getEuchreRank(card2)) return -1;
		return 1;
		
	}
	
	
	public int getEuchreSuitCount(long hand, int suit) {
		// The Card.JACK of the paired suit counts toward trump and is taken off its printed suit.
		// Example: with trump 0 and Card.JACK of suit 2 in hand, suit 0 gets suitCount + 1 and
		// suit 2 gets suitCount - 1. euchreSuitCount computes the same result.
		int count = Card.suitCount(hand, suit);
		
		if (suit == trumpSuit ) {
			if (Card.hasCard(hand, Card.JACK, (trumpSuit + 2) % 4)) {
				count++;
			}
		}
		if ((suit+2)%4 == trumpSuit) {
			if (Card.hasCard(hand, Card.JACK,suit)) {
				count--;
			}
		}
		return count;
	}
	public int getEuchreSuit(int card1) {
		if (trumpSuit == -1)return Card.getSuit(card1);
		if (Card.getRank(card1) == Card.JACK) {
			if ((Card.getSuit(card1) + 2)%4 == trumpSuit) return trumpSuit;
		}
		return Card.getSuit(card1);
	}
	public int getEuchreRank(int card1) {
		// Within trump, rank 9 becomes 14 in trump's own suit and 13 in the paired suit, above
		// ranks 7-12. Every other card keeps Card.getRank.
		if (trumpSuit == -1) return Card.getRank(card1);
		int rank = Card.getRank(card1);
		if (getEuchreSuit(card1) == trumpSuit) {
			if (rank ==  9 ) {
				if (Card.getSuit(card1) == trumpSuit) {
					rank = 14;
				}
				else rank = 13;
			}
		}
		return rank;
	}

	@Override
	public void addPlayer(int index, String name, String id) {
		
		// Only the id is stored; the name argument is not kept.
		mIds[index] = id;
	}
	/**
	 * Snapshot that getState fills and restoreState writes back. The arrays are copied, so later
	 * play leaves a saved snapshot unchanged.
	 */
	static class GameState {
		int currentPlayer;
		int round;
		int startPlayer;
		int[] trick = new int[4];
		int[] tricks = new int[4];
		long[] cards = new long[4];
	}



	
	@Override
	public JSONObject serialize() {
		// Repeated accumulate calls build arrays: two under "score" and four under each per-seat
		// key, which deserialize reads by index. The keys, including "trickerWinner", must match
		// deserialize. A JSONException returns the object as built so far.
		JSONObject jo = new JSONObject();
		try {
			jo.put("upCard", upCard);
			jo.put("trumpSuit", trumpSuit);
			jo.put("bidder", bidder);
			jo.put("currentPlayer", currentPlayer);
			jo.put("startPlayer", startPlayer);
			jo.put("dealer", dealer);
			jo.put("round", round);
			jo.put("trickerWinner", trickWinner);
			jo.put("state",state);
			jo.put("upSuit", upSuit);
			jo.accumulate("score", scores[0]);
			jo.accumulate("score", scores[1]);
			jo.put("screwDealer", screwDealer);
			jo.put("winningScore", winningScore);
			jo.put("ptsEarned",ptsEarned);
			jo.put("gameWinner", gameWinner);
			jo.put("lastPlayTime", modelTime);
			jo.put("timeoutDuration", timeoutDuration);
			
			jo.put("requireSuitToPickUp", requireSuitToPickUp);
			for (int i = 0; i < 4; ++i) {
				jo.accumulate("cards", cards[i]);
				jo.accumulate("tricksWon",tricksWon[i]);
				jo.accumulate("trick", trick[i]);
				jo.accumulate("bids", bids[i]);
				jo.accumulate("mIds", mIds[i]);
				jo.accumulate("away", away[i]);
				jo.accumulate("names",mName[i]);
			}
			return jo;
		} catch (JSONException e) {

		}	
		return jo;
	}

	@Override
	public void deserialize(JSONObject jo) throws JSONException {
		upCard = jo.getInt("upCard");
		screwDealer = jo.getBoolean("screwDealer");
		trumpSuit = jo.getInt("trumpSuit");
		bidder = jo.getInt("bidder");
		currentPlayer = jo.getInt("currentPlayer");
		startPlayer= jo.getInt("startPlayer");
		dealer = jo.getInt("dealer");
		round = jo.getInt("round");
		upSuit = jo.getInt("upSuit");
		trickWinner = jo.getInt("trickerWinner");
		state = jo.getInt("state");
		JSONArray scoreJSONArray = jo.getJSONArray("score");
		scores[0] = scoreJSONArray.getInt(0);
		scores[1] = scoreJSONArray.getInt(1);
		ptsEarned = jo.getInt("ptsEarned");
		gameWinner = jo.getInt("gameWinner");
		winningScore = jo.getInt("winningScore");
		// A missing requireSuitToPickUp reads as true, unlike the field's default of false.
		requireSuitToPickUp = jo.optBoolean("requireSuitToPickUp", true);
		modelTime = jo.getLong("lastPlayTime");
		
		timeoutDuration = jo.getLong("timeoutDuration");
		
		JSONArray cArray = jo.getJSONArray("cards");
		JSONArray tArray = jo.getJSONArray("tricksWon");
		JSONArray trickArray = jo.getJSONArray("trick");
		JSONArray bids = jo.getJSONArray("bids");
		JSONArray mIdsArray = jo.getJSONArray("mIds");
		JSONArray aways = jo.getJSONArray("away");
		JSONArray names = jo.getJSONArray("names");
		
		for (int i = 0; i < 4; i++) {
			cards[i] = cArray.getLong(i);
			tricksWon[i] = tArray.getInt(i);
			trick[i] = trickArray.getInt(i);
			this.bids[i] = bids.getInt(i);
			mIds[i] = mIdsArray.getString(i);
			away[i] = aways.getBoolean(i);
			mName[i] = names.getString(i);
		}
	}


	@Override
	public boolean gameOver() {
		// Team 0 is checked first, and gameWinner is reset to -1 when neither team has reached
		// winningScore. isGameOver only reads the gameWinner left by the last call here.
		if (scores[0] >= winningScore) {
			gameWinner = 0;
			return true;
		} else if (scores[1] >= winningScore) {
			gameWinner = 1;
			return true;
		}
		gameWinner = -1;
		return false;
	}
	
	
	public int getCurrentTrickWinner() {
		// Works like awardTrick but stops at currentPlayer, so only cards already in the trick
		// count, and it returns -1 if there are none. Example: startPlayer 2 with currentPlayer 0
		// compares seats 2 and 3.
		int max = -1;
		int winIndex = -1;
		for (int i = 0; i < 4; i++) {

			int current = (startPlayer + i) % 4;
			if (current == currentPlayer) {
				break;
			}
			int s = trick[current];
			if (s >= 0) {
				if (max == -1) {
					max = s;
					winIndex = current;
				} else if (compareCards(max, s) > 0) {
					max = s;
					winIndex = current;
				} 
			}
		}
		return winIndex;
		
	}
	
	public int euchreSuitCount(final long cards, int suit) {
		int count = Card.suitCount(cards, suit);
		if (suit == trumpSuit) {
			count += Card.hasCard(cards, Card.JACK, (suit + 2) %4)?1:0;
		}
		if ((suit + 2)%4 == trumpSuit) {
			count -= Card.hasCard(cards, Card.JACK, suit)?1:0;
		}
		return count;
		
	}


	@Override
	public String getPlayer(int index) {
		return mIds[index];
	}


	@Override
	public int getCurrentPlayer() {
		return currentPlayer;
	}


	@Override
	public long getLegalPlays(int index) {
		// The leader may play anything. Other seats must follow the Euchre suit of
		// trick[startPlayer], so the paired Card.JACK counts as trump, and a seat with no such
		// card may play any card. This needs the leader's card to be in place already.
		long hand = cards[index];
		if (index == startPlayer) {
			return hand;
		} 
		int card = trick[startPlayer];
		int suit = getEuchreSuit(card);
		// check for players and return legal cards
		long legal = 0;
		for (int c = 0; c < 4; ++c) {
			for (int r = 7; r <= 12; ++r) {
				if (Card.hasCard(hand, r, c)) {
					int p = Card.make(c, r);
					int player = getEuchreSuit(p);
					if ( player == suit) {
						legal = legal | Card.toMask(p);
					}
				}
			}
		}
		if (legal > 0) {
			return legal;
		} else {
			return hand;
		}
	}


	@Override
	public boolean isGameOver() {
		if (gameWinner >= 0 ) return true;
		return false;
	}


	@Override
	public int getNumPlayers() {
		return 4 ;
	}


	@Override
	public String getPlayerId(int index) {
		return mIds[index];
	}


	@Override
	public boolean getIsWinner(int player) {
		if (gameWinner < 0) return false;
		if (player % 2 == gameWinner) return true;
		return false;
	}


	@Override
	public boolean getIsAway(int player) {
		return away[player];
	}


	@Override
	public void startGame() {
		
	}


	@Override
	public int getFinishPosition(int player) {
		return 0;
	}


	@Override
	public int getCurrentIndex() {
		return currentPlayer;
	}


	@Override
	public int getPoints(int player) {
		return 0;
	}

	public void getState(GameState state) {
		state.currentPlayer = getCurrentPlayer();
		state.startPlayer = startPlayer;
		state.round = round;
		System.arraycopy(cards, 0, state.cards, 0, 4);
		System.arraycopy(trick, 0, state.trick, 0, 4);
		System.arraycopy(tricksWon, 0, state.tricks, 0, 4);
	}
	public void restoreState(GameState state)  {
		setCurrentPlayer(state.currentPlayer);
		startPlayer = state.startPlayer;
		round = state.round;
		System.arraycopy(state.cards, 0, cards, 0, 4);
		System.arraycopy(state.trick, 0, trick, 0, 4);
		System.arraycopy(state.tricks, 0, tricksWon, 0, 4);
	}

	public long getEuchreCardsAbove(final long cards, int card) {
		// Collects the cards in cards that share card's Euchre suit and outrank it. For trump, r 9
		// tests the paired suit's rank-9 card and r 13 tests trump's Card.JACK, matching
		// getEuchreRank's 13 and 14. For the paired suit, its rank-9 slot is skipped.
		long hand = 0;
		int min = getEuchreRank(card);
		int suit = getEuchreSuit(card);
		// rank 13 stands for the right bower when the suit is trump
		for (int r = 7; r <= 13; r++ ) {
			int test = 0;
			if (suit == trumpSuit && r == 9) {
				test =  Card.make((suit + 2)%4, 9);
			} else if (suit == trumpSuit && r == 13) {
				test =  Card.make(suit, Card.JACK);
			}else if (r == 9 && suit == (trumpSuit + 2) % 4) {
				continue;
			} else  {
				test =  Card.make(suit, r);
			} 
			if (Card.hasCard(cards, test) && getEuchreRank(test) > min) {
				hand |= Card.toMask(test);
			}  
		}
		
		return hand;
	}
	

}
