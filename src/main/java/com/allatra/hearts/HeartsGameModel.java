/*
 * Holds one hearts game's state and rules on top of TrickCardGameModel: dealing and passing, the
 * legal plays for a seat, awarding tricks, scoring, the end of the game, and the JSON form shared
 * with clients. A hand runs deal, then passCards for each seat until donePassing, then doPass and
 * startNewRound. Tricks follow, each settled by awardTrick, until handOver. Then come scoreHand,
 * gameOver and nextHand. Per-hand fields are cleared by resetRound or deal, while scores carries
 * across hands until reset.
 */
package com.allatra.hearts;

import com.allatra.card.Card;
import com.allatra.card.TrickCardGameModel;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hearts rules and scoring. Hands, passes and taken cards are 64-bit masks with one bit per card.
 * The states are TrickCardGameModel's: trick taking, passing, hand over, game over, and the
 * rest are mine when the remaining tricks are claimed.
 */
public class HeartsGameModel extends TrickCardGameModel {
	//users options
	private int mGameOver = 100;
	public boolean mQueenBreaksHearts = false;
	public boolean mPtsOnFirstTrick  = false;
	
	/**
	 * mBonus holds each seat's omnibus -10 for the current hand; scoreHand adds it to both scores
	 * and mPts.
	 */
	public int mBonus[] = new int[4];
	public int mBonusWinner = -1;
	boolean mHeartsBroken = false;
	public int mPts[] = new int[4];
	public long mTakenCards[] = new long[4];
	public int passDirection = 0;
	public long passedCards[] = new long[4];
	public int tricksPlayed = 0;
	/**
	 * Set by getWinner only when a game winner is found. awardTrick and restAreMine use a local of
	 * the same name instead.
	 */
	int winningPlayer = -1;
	public boolean mOmnibus; 

	public HeartsGameModel(int gameOverScore, boolean omnibus, boolean queenBreaksHearts) {
	
		super();
		mGameOver = gameOverScore;
		mOmnibus = omnibus;
		mQueenBreaksHearts = queenBreaksHearts;
	}

	@Override
	public void deal() {
		// Builds the 52 cards, shuffles them and deals round robin, so each seat ends with 13
		// bits. Hands are ORed in, so cards must already be zero, which resetRound ensures.
		round++;

        ArrayList<Integer> deck = new ArrayList<Integer>();
        for(int suit = 0; suit < 4; suit++) {
            for(int rank = 0; rank <= 12; rank++) {
                deck.add(Card.make(suit, rank));
            }
        }
		
        Collections.shuffle(deck);
		int playersDealtTo = 0;
        for(int i = 0; i < deck.size(); i++) { 
			cards[playersDealtTo] |= Card.toMask(deck.get(i));
			playersDealtTo = (playersDealtTo + 1) % 4; 
        }
		
		// startPlayer is set now, but startNewRound looks it up again after the pass, because the
		// two of clubs may have changed hands.
		currentPlayer = -1;
		startPlayer = findLeadPlayer();	
		state = PASSING;
		tricksPlayed = 0;
		for(int i = 0; i < 4; i++) {
			mTakenCards[i] = 0;
			log("[" + i + "]: " + Long.toHexString(cards[i]));
		}
	}

	public void doPass() {
		int direction;
		// passDirection 0 passes to seat i+1, 1 to seat i+3 and 2 across to seat i+2; any other
		// value also maps to i+1. For example, with passDirection 1, seat 2 passes to (2+3)%4 = 1.
		if(passDirection == 1) {
			direction = 3;
		}
		else if(passDirection == 2) {
			direction = 2;
		}
		else {
			direction = 1;
		}
		
		for(int i = 0; i < 4; i++) {
			int dest = (i + direction) % 4;
			log("pass [" + i + "]: to [" + dest + "] " + Long.toHexString(passingCards[i]));	
			cards[dest] |= passingCards[i];
			// The received cards come from other hands, so clearing a seat's own passed cards
			// never removes what it was given. passedCards records what each seat received.
			cards[i] &= ~passingCards[i];
			passedCards[dest] = passingCards[i];
		}
	}
	
	/**
	 * Seat holding the two of clubs. If no seat is found and startPlayer was -1, this calls itself
	 * again with nothing changed.
	 */
	public int findLeadPlayer() {
		for(int i = 0; i < cards.length; i++) {
			if(Card.hasCard(cards[i], Card.TWO, Card.CLUBS)) {
				startPlayer = i;
				break;
			}
		}
		if(startPlayer == -1) {
			return findLeadPlayer();
		} 
		return startPlayer;
	}
	
	public int getWinner() {
		// high starts at 0 and low at the largest int, so the first score always sets low.
		int high = 0;
		int low = Integer.MAX_VALUE;
		int lowIndex = 0;
		int lowCount = 0;
		for(int i = 0; i < scores.length; i++) {
			int score = scores[i];
			if(score < low) {
				 low = score;
				 lowIndex = i;
				 lowCount = 1;
			}
			else if(score == low) {
				lowCount++;
			}
			if(score > high) {
				high = score;
			}
		}	
		
		// The lowest score wins only once some score has reached mGameOver and no other seat ties
		// that low; otherwise the result is -1. For example, with a limit of 100, scores 101, 40,
		// 40, 60 give -1, and 101, 39, 40, 60 give seat 1.
		if(high >= mGameOver && lowCount == 1) {
			winningPlayer = lowIndex;
		}
		else {
			lowIndex = -1;
		}
		return lowIndex;
	}	

	@Override
	public long getLegalPlays(int index) {	
		long legalPlays;
		// Leading: any card once hearts are broken, only the two of clubs on the first trick,
		// otherwise non-hearts, or the whole hand if it holds nothing else.
		if(startPlayer == index) {
			if(mHeartsBroken) {
				legalPlays = cards[index];
			}
			// first play of the round
			else if(tricksPlayed == 0) {
				legalPlays = Card.toMask(Card.make(Card.CLUBS, Card.TWO));
				return legalPlays;
			} 
			else { 
				legalPlays = Card.getNonHearts(cards[index]);
				if(legalPlays <= 0) {
					legalPlays = cards[index];
				}
			}
		}
		else {
			// Following: cards of the led suit. If the seat has none, any card may be played,
			// except that on the first trick, with mPtsOnFirstTrick off, point cards are held back
			// unless the hand has nothing else.
			int suit = Card.getSuit(trick[startPlayer]);
			legalPlays = Card.getSuit(cards[index], suit);
			if(legalPlays <= 0) {
				// first play of hand
				if(tricksPlayed == 0 && !mPtsOnFirstTrick) {
					legalPlays = Card.getNoPoints(cards[index]);
					if(legalPlays > 0) {
						return legalPlays;
					}
				}
				legalPlays = cards[index];
			}
		}

		return legalPlays;
	}	

	public int nextDealerSeat() {
		// Advances the dealer through seats 0 to 3 and wraps back to 0.
		dealer++;
		if(dealer > 3) {
			dealer = 0;
		}
		return dealer;
	}
	public void nextRound() {
		this.resetRound();
	}
	public void passCard(int index, long cards) {
		passingCards[index] = cards;
	}
	
	public void reset()
	{
		this.resetTrick();
		this.resetRound();
		for(int i = 0; i < 4; i++) {
			this.scores[i] = 0; 
			this.mPts[i] = 0; 
		}
		winningPlayer = -1;
		gameWinner = -1;
		dealer = 0;
	}

	/**
	 * Clears per-hand state and then deals at once, so the state is PASSING on return.
	 */
	public void resetRound() {
		for(int i = 0; i < 4; i++) {
			cards[i] = 0;
			passingCards[i] = 0;
			mPts[i] = 0;
			mBonus[i] = 0;
			passedCards[i] = 0;
		}
		mBonusWinner = -1;
		resetTrick();
		mHeartsBroken = false;
		deal();
	}
	
	public void resetTrick() {
		for(int i = 0; i < 4; i++) {
			trick[i] = -1;
		}
		trickWinner = -1;
	}	

	@Override
	public void deserialize(JSONObject data) throws JSONException {

		try {		
			mBonusWinner = data.optInt("bonusWinner", -1);
			currentPlayer = data.getInt("currentPlayer");
			startPlayer = data.getInt("startPlayer");
			dealer = data.getInt("dealer");
			tricksPlayed = data.getInt("tricksPlayed");
			mPtsOnFirstTrick = data.optBoolean("PtsOnFirstTrick", false);
			trickWinner = data.getInt("trickerWinner");
			state = data.getInt("state");
			passDirection = data.getInt("passDirection");
			round = data.optInt("round", -1);
			modelTime = data.getLong("lastPlayTime");
			timeoutDuration = data.getLong("timeoutDuration");
			mHeartsBroken = data.getBoolean("HeartsBroken");
			JSONArray ja = data.getJSONArray("score");
			gameWinner = data.getInt("gameWinner");
			mGameOver = data.getInt("gameOver");			
			mOmnibus = data.optBoolean("Omnibus", false);
			mQueenBreaksHearts = data.optBoolean("QueenBreaksHearts", false);
			JSONArray playerCards = data.getJSONArray("cards");
			JSONArray playerTricks = data.getJSONArray("tricks");
			JSONArray playerTrick = data.getJSONArray("trick");
			JSONArray ids = data.getJSONArray("mIds");
			JSONArray away = data.getJSONArray("away");
			JSONArray passingCardsJson = data.optJSONArray("passingCards");
			JSONArray ptsJson = data.optJSONArray("pts");	
			JSONArray passedCardsJson = data.optJSONArray("passedCards");	
			JSONArray takenJson = data.optJSONArray("takenCards");	
			JSONArray namesJson = data.optJSONArray("name");
			for(int i = 0; i < 4; i++) {
				cards[i] = playerCards.getLong(i);
				tricksWon[i] = playerTricks.getInt(i);
				trick[i] = playerTrick.getInt(i);				
				mIds[i] = ids.getString(i);
				scores[i] = ja.getInt(i);
				this.away[i] = away.getBoolean(i);
				if(passedCardsJson != null) {
					passedCards[i] = passedCardsJson.getLong(i);				
				}
				if(passingCardsJson != null) {
					passingCards[i] = passingCardsJson.getLong(i);				
				}
				if(ptsJson != null) {
					mPts[i] = ptsJson.getInt(i);
				}
				if(takenJson != null) {
					mTakenCards[i] = takenJson.getLong(i);
				}
				if(namesJson != null) {
					mName[i] = namesJson.getString(i);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public JSONObject serialize() throws JSONException {

		JSONObject data = new JSONObject();
		try {	
			data.put("PtsOnFirstTrick", mPtsOnFirstTrick);
			data.put("currentPlayer", getCurrentPlayer());
			data.put("startPlayer", startPlayer);
			data.put("dealer", dealer);
			data.put("round", round);
			data.put("trickerWinner", trickWinner);
			data.put("state", state);
			data.put("tricksPlayed", tricksPlayed);
			data.put("gameWinner", gameWinner);
			data.put("gameOver", mGameOver);
			data.put("lastPlayTime", modelTime);
			data.put("timeoutDuration", timeoutDuration);
			data.put("HeartsBroken", mHeartsBroken);
			data.put("passDirection", passDirection);
			data.put("Omnibus", mOmnibus);
			data.put("QueenBreaksHearts", mQueenBreaksHearts);
			for(int i = 0; i < 4; i++) {
				// accumulate turns the four values under each key into a JSON array in seat order,
				// which deserialize reads back by index.
				data.accumulate("cards", cards[i]);
				data.accumulate("tricks", tricksWon[i]);
				data.accumulate("trick", trick[i]);
				data.accumulate("score", scores[i]);
				data.accumulate("mIds", mIds[i]);	
				data.accumulate("away", away[i]);			
				data.accumulate("passingCards", passingCards[i]);
				data.accumulate("pts", mPts[i]);		
				data.accumulate("takenCards", mTakenCards[i]);	
				data.accumulate("passedCards", passedCards[i]);	
				data.accumulate("name", mName[i]);	
			}	
			data.put("bonusWinner", mBonusWinner);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return data;
	}

	@Override
	public boolean isGameOver() {
        return gameWinner >= 0;
    }

	@Override
	public void startGame() {
		dealer = r.nextInt(4);
	}

	@Override
	public boolean gameOver() {
		gameWinner = getWinner();
		if(gameWinner >= 0) {
			return true;
		}
		return false;
	}

	void scoreHand() {		
		// Each seat's hand points go into scores. A seat with all 26 points, the 13 hearts plus
		// the queen, instead adds 26 to each other seat.
		startPlayer = -1;
		int shootTheMoonPlayer = -1;
		
		for(int i = 0; i < 4; i++) {
			int pts = mPts[i];
			if(pts == 26) {
				mPts[i] = 0;
				shootTheMoonPlayer = i;		
				for(int t = 0; t < 4; t++) {
					if(i != t) {
						scores[t] += 26;
						mPts[t] += 26;
					}
				}
				this.getWinner();
				break;
			}
			scores[i] += pts;
		}
		for(int i = 0; i < 4; i++) {
			// The bonus is added after the moon check, so it counts whether or not anyone shot the
			// moon.
			scores[i] += mBonus[i];
			mPts[i] += mBonus[i];
		}

		// If the moon would hand the game to someone else, the +26 is taken back from the others
		// and the shooter loses 26 instead. For example, with a limit of 100, scores 80, 10, 50,
		// 60 and seat 3 shooting become 106, 36, 76, 60. Seat 1 would then win, so the result is
		// 80, 10, 50, 34.
		if(shootTheMoonPlayer >= 0) {
			int newWinningPlayer = this.getWinner();
			// someone else would win: everyone gets -26 instead
			if(newWinningPlayer >= 0 && newWinningPlayer != shootTheMoonPlayer) {
				winningPlayer = -1;
				for(int t = 0; t < 4; t++) {
					if(shootTheMoonPlayer != t) {
						scores[t] -= 26;
						mPts[t] -= 26;
					}
					else {
						scores[shootTheMoonPlayer] -= 26;
						mPts[shootTheMoonPlayer] -= 26;
					}
				}
			}
		}	

		for(int i = 0; i < 4; i++) {
			log("[" + i + "] score:" + scores[i]);	
		}
		
	}

	public void passCards(String id, long cards) {
		int index = getIndex(id);
		// Ignores unknown ids and any mask that is not a subset of the seat's hand with exactly
		// getNumCardsToPass bits. A later valid call replaces an earlier pass.
		if(index < 0 || index >= 4) {
			return;
		}
		if((cards & ~this.cards[index]) != 0 || Card.count(cards) != getNumCardsToPass()) {
			return;
		}
		passCard(index, cards);
	}

	public boolean donePassing() {
		for(int i = 0; i < 4; i++) {
			// A zero mask means the seat has not passed; passCards never stores zero, since it
			// requires three cards.
			if(passingCards[i] == 0) {
				return false;
			}
		}
		return true;
	}

	public void startNewRound() {
		state = TRICK_TACKING;
		startPlayer = findLeadPlayer();	
		currentPlayer = startPlayer;
	}

	public void startNewTrick()
	{
		this.resetTrick();		
	}

	public boolean handOver()
	{
		if(tricksPlayed >= 13) {
			return true;
		}
		return false;
	}

	public void nextHand() {
		this.resetRound();
	}

	@Override
	public void awardTrick() {

		// Each heart scores 1 and the queen of spades 13. The omnibus jack of diamonds gives a -10
		// bonus, kept apart in mBonus. The trick goes to the highest card value of the led suit.
		tricksPlayed++;
		int winningPlayer = startPlayer;
		int winningCard = trick[startPlayer];
		int score = 0;
		int bonus = 0;
		long takenCards = 0;
		for(int i = 0; i < 4; i++) {
			int playerCard = trick[i];
			if(Card.getSuit(playerCard) == Card.HEARTS) {
				score++;
				mHeartsBroken = true;
				takenCards |= Card.toMask(playerCard);
			}
			if(Card.getSuit(playerCard) == Card.SPADES && Card.getRank(playerCard) == Card.QUEEN) {
				score+=13;
				takenCards |= Card.toMask(playerCard);
				if(mQueenBreaksHearts) {
					mHeartsBroken = true;
				}
			} 
			if(mOmnibus && Card.getSuit(playerCard) == Card.DIAMONDS && Card.getRank(playerCard) == Card.JACK) {
				bonus = -10;
				takenCards |= Card.toMask(playerCard);
			}
			if(i != winningPlayer && playerCard >= winningCard && Card.getSuit(playerCard) == Card.getSuit(winningCard)) {
				winningPlayer = i;
				winningCard = playerCard;
			}
		}
		mPts[winningPlayer] += score;

		if(bonus < 0) {
			mBonus[winningPlayer] += bonus;	
			mBonusWinner = winningPlayer;
		}
		
		//winner  starts
		trickWinner = winningPlayer;
		log("[" + trickWinner + "]: won trick");
		mTakenCards[winningPlayer] |= takenCards;
		// No one is current until the controller, seeing trickWinner, makes the winner lead.
		setCurrentPlayer(-1);
	}

	@Override
	public long getLegalPlays(String id) {
		int index = this.getIndex(id);
		return getLegalPlays(index);
	}
	@Override
	public int getFinishPosition(int index) {
		if(index == gameWinner) {
			return 0;
		}
		return 1;
	}

	@Override
	public int getPoints(int indexOrPlayerNumber) { 
		if(indexOrPlayerNumber == gameWinner) { 
			int score = 4;
			return score;
		}
		else {
			return -1;
		}
	}

	public int getNumCardsToPass() {
		return 3;
	}

	public boolean needToPass(int index) {
		
		// True only while passing for a seat whose mask is still zero.
		return state == PASSING && passingCards[index] == 0;
	}

	public boolean willWinRestofTricks(int index) {
		// With more than one card, the result is true when, in every suit the seat holds, its
		// lowest card is above every opponent's highest card in that suit. Suits the seat lacks,
		// and opponents void in a suit, are skipped. A single card gives false.
		long myCards = cards[index];
		int count = Card.count(myCards);
		if(count > 1) {
			for(int s = 0; s <= 3; s++) {
				int high = Card.getHighInSuit(myCards, s);
				int low = Card.getLowInSuit(myCards, s);
				if(high == -1) {
					continue;
				}
				for(int i = 0; i < 4; i++) {
					if(i != index) {
						int bestInOpponent = Card.getHighInSuit(cards[i], s);
						if(bestInOpponent == -1) {
							continue;
						}
						int countInOpponent = Card.suitCount(cards[i], s);
						if(bestInOpponent > low) {
							return false;
						}
					}
				}
			}
			return true;
		}
		return false;
	}

	public void restAreMine() {
		// Credits the leader with every point card still in any hand, scanning all 64 bit
		// positions of the pooled masks. Setting tricksPlayed to 13 makes handOver true.
		tricksPlayed = 13;
		int winningPlayer = startPlayer;
		int score = 0;
		int bonus = 0;
		long pool = 0;
		long takenCards = 0;
		for(int i = 0; i < 4; i++) {
			pool |= cards[i];
		}	
		for(int i = 63; i >= 0; i--) {
			if(Card.hasCard(pool, i)) {
				if(Card.getSuit(i) == Card.HEARTS) {
					score++;
					takenCards |= Card.toMask(i);
				}
				if(Card.getSuit(i) == Card.SPADES && Card.getRank(i) == Card.QUEEN) {
					score+=13;
					takenCards |= Card.toMask(i);
				} 
				if(mOmnibus && Card.getSuit(i) == Card.DIAMONDS && Card.getRank(i) == Card.JACK) {
					bonus = -10;
					takenCards |= Card.toMask(i);
				}				
			}
			
		}
		mPts[winningPlayer] += score;

		if(bonus < 0) {
			mBonus[winningPlayer] += bonus;	
			mBonusWinner = winningPlayer;
		}
		
		//winner  starts
		trickWinner = winningPlayer;
		mTakenCards[winningPlayer] |= takenCards;
		setCurrentPlayer(-1);
	}
}
