/*
 * Chooses passes and card plays for one seat in a Hearts game and sends them over a Connection.
 * makePlay is the entry point: it first folds a finished trick into the card tracking, then in the
 * passing state picks three cards with suggestPass, and on this seat's turn picks one card with
 * suggestPlay. The tracking lives in fields that every method shares: mDeckCards holds the unseen
 * cards and mPotentialPlayerCards holds what each seat may still hold, and both narrow as cards
 * are played and as seats show voids. makePlays lists the candidates in mCardToPlay, one evaluator
 * scores each of them into mPlayValue, and the highest score is chosen.
 */
package com.allatra.hearts;

import com.allatra.android.logger.AppLog;
import com.allatra.card.Card;
import com.allatra.common.game.Connection;
import com.allatra.common.game.DebugLog;
import com.allatra.common.game.GameModel;
import com.allatra.common.game.GameStrategy;

import org.json.JSONException;
import org.json.JSONObject;

public class HeartsStrategy extends GameStrategy {

	/**
	 * Our seat index in the model, set by makePlay. A negative value means we are not seated, and
	 * nothing is played.
	 */
	int index;
	/**
	 * The card and the seat currently winning the trick, recomputed by suggestPlay from the cards
	 * already played. Both are -1 while nobody has played.
	 */
	int winningCard;
	int winningPlayer;
	/**
	 * -1 means the game has no bonus card. makePlay sets it to the jack of diamonds when the
	 * model's mOmnibus flag is on.
	 */
	int bonusCard = -1;
	/**
	 * True when the bonus card is already in the current trick. suggestPlay sets it.
	 */
	boolean bonusPlayed = false;
	
	//game state
	int cardsPlayed = 0;

	int kQUEEN_SPADES = Card.make(Card.SPADES, Card.QUEEN);
	//card play
	int mCardToPlay[] = new int[13];
	/**
	 * Bitmask of the cards not yet seen. Each played card, and our own hand, are cleared from it
	 * as they appear.
	 */
	long mDeckCards = 0;
	long mKnownPlayerCard[] = new long[4];
	int mPlayValue[] = new int[13];
	/**
	 * Per seat, a bitmask of the cards that seat may still hold, narrowed by played cards and by
	 * shown voids.
	 */
	long mPotentialPlayerCards[] = new long[4];
	
	int numPlays = 0;
	
	/**
	 * Our points this hand, copied from model.mPts by suggestPlay. mCards is our hand, and
	 * mLegalPlays is the set of cards we may play now; during passing it is the whole hand.
	 */
	int mPlayerPts;
	long mCards;
	long mLegalPlays;
	/**
	 * One bit per seat that has already played to the current trick.
	 */
	int mPlayed;
	int mSeat;

	/**
	 * Cards of the current trick in play order; only the first cardsPlayed entries are valid.
	 * trickPts counts one per heart in them, plus 13 for the queen of spades.
	 */
	int[] trickCards = new int[4];
	int trickPts = 0;

	/**
	 * Starts tracking for a new hand. All 52 cards are marked unseen and possible for every seat,
	 * then our seat is narrowed to exactly our hand and the other seats lose those cards. makePlay
	 * calls it on our first play of a hand, before suggestPlay reads the trick.
	 */
	void resetHand(GameModel model, int who) {
		HeartsGameModel hm = (HeartsGameModel)model;
		mDeckCards = 0;
		mPotentialPlayerCards[0] = 0;
		mPotentialPlayerCards[1] = 0;
		mPotentialPlayerCards[2] = 0;
		mPotentialPlayerCards[3] = 0;
		for (int s = 0; s < 4; s++) {
			for (int r = 0; r <= 12; r ++) {
				long c = Card.toMask(Card.make(s, r));
				mDeckCards = mDeckCards | c;
				mPotentialPlayerCards[0] = mPotentialPlayerCards[0] | c;
				mPotentialPlayerCards[1] = mPotentialPlayerCards[1] | c;
				mPotentialPlayerCards[2] = mPotentialPlayerCards[2] | c;
				mPotentialPlayerCards[3] = mPotentialPlayerCards[3] | c;
			}
		}
		long knownCards = hm.cards[who];
		for (int p = 0; p < 4; p++) {
			if (p == who) {
				mPotentialPlayerCards[who] = knownCards;
			} else {
				mPotentialPlayerCards[p] = mPotentialPlayerCards[p] & (~knownCards);	
			}
		}
	}

	/**
	 * Handles one update from the game. The bonus card is chosen here on every call from mOmnibus,
	 * so the value given to the constructor only lasts until the first call. A finished trick
	 * (trickWinner >= 0) is folded into the tracking before the state switch, so its cards count
	 * as played. With a null connection the choice is still computed but nothing is sent.
	 */
	@Override
	public void makePlay(final GameModel model, final Connection connection) {

		DebugLog.reset();
		
		HeartsGameModel gameModel = (HeartsGameModel)model;
		
		if (gameModel.mOmnibus) {
			bonusCard = Card.make(Card.DIAMONDS, Card.JACK);
		} else {
			bonusCard = -1;
		}
		
		index = gameModel.getIndex(mId);
		
		if (index < 0) {
			return;
		}
		if (gameModel.trickWinner >= 0) {
			awardTrick(gameModel);
		}
		switch (gameModel.state) {
		case HeartsGameModel.PASSING:
			if (gameModel.passingCards[index] <= 0) {
				long passCards = suggestPass(index, gameModel);
				if (connection != null) {
					HeartsConnection.passCards(connection, passCards);
				}
			}
			break;
		case HeartsGameModel.TRICK_TACKING:
			if (gameModel.getCurrentPlayer() == index) {
				// tricksPlayed == 0 marks our first play of a hand, when the tracking is rebuilt
				// from the full deck.
				if (gameModel.tricksPlayed == 0)
					resetHand(gameModel, index);
				int card = suggestPlay(index, gameModel);
				if (connection != null) {
					HeartsConnection.playCard(connection, card);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The bonus given here is replaced by makePlay on every call.
	 */
	public HeartsStrategy(int bonus) {
		bonusCard = bonus;
	}

	@Override
	public void updateState(JSONObject gameState) {
	}

	/**
	 * Stores the tracking masks. Calling accumulate four times with the same key builds a JSON
	 * array in seat order, which restore reads back by index. A JSONException stops saving,
	 * keeping whatever was already put.
	 */
	@Override
	public void save(JSONObject message) {
		try {
			message.put("mDeckCards", mDeckCards);
			
			for (int i = 0; i < 4; i++) {
				message.accumulate("mKnownPlayerCard", mKnownPlayerCard[i]);
				message.accumulate("mPotentialPlayerCards", mPotentialPlayerCards[i]);
			}
		} catch (JSONException e) {
			return;
		}
	}

	/**
	 * Reads the values written by save. On a JSONException the fields read so far keep their new
	 * values and the rest are left as they were.
	 */
	@Override
	public void restore(JSONObject message) {
		try {
			mDeckCards = message.getLong("mDeckCards");
			for (int i = 0; i < 4; i++) {
				mKnownPlayerCard[i] = message.getJSONArray("mKnownPlayerCard").getLong(i);
				mPotentialPlayerCards[i] = message.getJSONArray("mPotentialPlayerCards").getLong(i);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Removes every card of the finished trick from the unseen mask and from every seat's possible
	 * cards. It walks the seats from startPlayer so that the first card is the lead. A seat that
	 * played a different suit from the lead has that suit cleared from its possible cards. Unlike
	 * readHand it does not skip negative trick entries, so all four cards must be present.
	 */
	public void awardTrick(HeartsGameModel model) {
		int startPlayer = model.startPlayer;
		if (startPlayer >= 0) {
			int leadCard = -1;
			for (int i = 0; i < 4; i++) {
				int player = (startPlayer + i) % 4;					
				int card = model.trick[player];
				long bits = ~Card.toMask(card);
				mDeckCards = mDeckCards & bits;
				for (int p = 0; p < 4; p++) {
					mPotentialPlayerCards[p] = mPotentialPlayerCards[p] & bits;						
				}
				if (leadCard == -1) {
					leadCard = card;
				}
				if (Card.getSuit(leadCard) != Card.getSuit(card)) {
					mPotentialPlayerCards[player] = Card.clearSuit(mPotentialPlayerCards[player], Card.getSuit(leadCard));
				}
			}
		}
	}
	/**
	 * Scores leads when playing for all the points. If spades are not runnable while we hold under
	 * 13 points, or hearts are not runnable, the cautious branch favours suits without an entry
	 * and cards that top their suit. Otherwise a top card scores 75 minus the suit's unseen count,
	 * plus 10 in a runnable suit; for example, 5 unseen cards in a runnable suit give 75 - 5 + 10
	 * = 80.
	 */
	private void evaluateShootLead() {
		boolean sRunnable = isRunnable(Card.SPADES);
		boolean dRunnable = isRunnable(Card.DIAMONDS);
		boolean cRunnable = isRunnable(Card.CLUBS);
		boolean hRunnable = isRunnable(Card.HEARTS);

		// This array is read by suit number s below, so its order follows the suit values.
		boolean runnable[] = new boolean[] {sRunnable, dRunnable, cRunnable, hRunnable};
		
		for (int i = 0; i < numPlays; i++) {
			int card = mCardToPlay[i];
			int v = 0;
			int rank = Card.getRank(card);
			int s = Card.getSuit(card);
			
			int above = Card.suitCountAbove(mDeckCards, card);
			int below = Card.suitCardsBelow(mDeckCards, card);
			if (((sRunnable == false) && (mPlayerPts < 13))
					|| (hRunnable == false)) {
			
				if (haveEntry(s) == false) {
					v += 75 - rank;
				}
				if (above == 0) {
					v += (50 - Card.suitCount(mDeckCards, s)) + (runnable[s] ? 10 : 0);
				} else {
					// This is an assignment, not an addition, so a card that does not top its suit
					// loses any entry bonus added above.
					v = rank + above + below - Card.suitCount(mCards, s);
				}
			} else {
				if (above == 0) {
					v += (75 - Card.suitCount(mDeckCards, s)) + (runnable[s] ? 10 : 0);
				} else {
					v = rank - above + below;
				}
			}
			
			mPlayValue[i] = v;
		}
		
	}
	
	/**
	 * Scores following suit in normal play. drops counts the seats with points this hand, and
	 * droppers has one bit per such seat. A card below the winning card scores 100 plus its rank
	 * plus 5 per penalty point, so ducks beat winning cards and the highest duck is preferred. For
	 * example, a heart of rank 5 scores 100 + 5 + 5 = 110. Comparing ranks alone works because
	 * this runs only when we follow the lead suit, and winningCard is always of that suit.
	 */
	private void evaluteFollowSuit(HeartsGameModel model) {
		int drops = 0;
		int droppers = 0;
		for (int p = 0; p < 4; p++) {
			int pts = model.mPts[p];
			if (pts > 0) {
				drops++;
				droppers = droppers | (1 << p);
			}
		}
		int tricks = model.tricksPlayed;

		int i;
		for (i = 0; i < numPlays; i++) {
			int c = mCardToPlay[i];
			int s = Card.getSuit(c);
			int p = 0;
			// p is the card's penalty points: 1 for a heart, 13 for the queen of spades.
			if (Card.getSuit(c) == Card.HEARTS) {
				p++;
			}
			if (c == kQUEEN_SPADES) {
				p = 13;
			}
			
			if (Card.getRank(c) < Card.getRank(winningCard)) {
				mPlayValue[i] = Card.getRank(c) + 100 +  p * 5;
				// Ducking with the bonus card leaves it to the trick winner, so it drops 100.
				if (c == bonusCard) {
					mPlayValue[i] -= 100;
				}
				
				// When the only seat with points is winning the trick, our highest heart is held
				// back with a score of -10.
				if (s == Card.HEARTS && drops == 1 && ((1 << winningPlayer) & droppers) > 0) {					
					if (Card.suitCountAbove(mCards, c) == 0) {
						mPlayValue[i] = -10;	
					}
				}
			} else {
				// Overtaking that lone point holder scores 130 plus rank when the trick holds 2 to
				// 4 points and our card is a nine or higher.
				if (drops == 1 && (((1 << winningPlayer) & droppers)  != 0)
						&& (Card.getRank(c) >= Card.NINE) && (trickPts > 1) && (trickPts < 5) && (p < 5)) {
					// throw points on trick
					mPlayValue[i] = 130 + Card.getRank(c);					
				} else if (((cardsPlayed == 3) && (trickPts == 0) && (p == 0)) || (tricks == 0)) {
					// On the first trick, or when we play last with a non-heart onto a trick with
					// no points, winning cards score 110 and up, with higher ranks preferred.
					mPlayValue[i] = 110 + Card.getRank(c) - trickPts - p;
				} else if (cardsPlayed == 3) {
					// last card
					mPlayValue[i] = Card.getRank(c) - p;
				} else {
					// Otherwise lower winners score higher, and lose 2 more when we also hold the
					// next rank up. Spades up to the jack played on a trick with no points score
					// 100 plus rank instead.
					mPlayValue[i] = (13 - Card.getRank(c)) - p - trickPts;
					int onTop = Card.getRank(c) + 1;
					if ((onTop <= 12) && (Card.hasCard(mCards, Card.make(Card.getSuit(c), onTop)))) {
						mPlayValue[i] -= 2;
					}
					if ((Card.getSuit(c) == Card.SPADES) && (Card.getRank(c) <= Card.JACK) && (trickPts == 0)) {
						mPlayValue[i] = Card.getRank(c) + 100 - p - trickPts;
					}
				}
				// A bonus card already in the trick makes every winning card score rank + 150. So
				// does our own bonus card when we play third or later, or when no unseen card
				// outranks it.
				if (bonusPlayed) {
					mPlayValue[i] = Card.getRank(c) + 150;
				} else {
					if ((c == bonusCard) && ((cardsPlayed >= 2) ||(Card.suitCountAbove(mDeckCards, c) == 0))) {
						mPlayValue[i] = Card.getRank(c) + 150;
					}
				}
			}
		}
	}

	/**
	 * Scores following suit while playing for all the points. startCard ends as the highest
	 * lead-suit card played so far, and winningSeat is true when the trick holds points. With
	 * points on the trick, winning cards score 100 plus rank, or 100 minus rank when we play last
	 * so that the lowest winner is used. Losing cards then score just their rank.
	 */
	private void evaluteShootFollowSuit() {
		int startCard = trickCards[0];
		boolean winningSeat = false;
		boolean tryToTake = false;
		int c = startCard;

		if (trickPts > 0) {
			winningSeat = true;
		}
		
		for (int i = 1; i < cardsPlayed; i++) {
			int card = trickCards[i];
			if (Card.getSuit(card) == Card.getSuit(startCard)) {
				if (Card.getRank(card) > Card.getRank(startCard)) {
					startCard = card;
				}
			}
		}
		for (int i = 0; i < numPlays; i++) {
			c = mCardToPlay[i];
			int suit = Card.getSuit(c);
			int v;
			if (Card.getRank(c) < Card.getRank(startCard)) {
				if (winningSeat) {
					v = Card.getRank(c);	
					
				} else {
					v = 13 - Card.getRank(c);
					if (cardsPlayed == 3) {
						v += 20;
					}
				}
			} else {
				
				// With no points on the trick, a winning card scores 20 minus rank when more than
				// 7 cards of its suit are unseen, and 10 plus rank otherwise.
				if ((winningSeat == false) && (tryToTake == false)) {
					if (Card.suitCount(mDeckCards, Card.getSuit(c)) > 7) {
						v = 13 - Card.getRank(c) + 7;
					} else {
						v = 10 + Card.getRank(c);
					}
				} else {
					if (cardsPlayed == 3) {
						// last card
						v = 100 - Card.getRank(c);
					} else {
						// play high
						v = 100 + Card.getRank(c);
					}
				}
			}
			mPlayValue[i] = v;
		}
		
	}

	/**
	 * Scores discards while playing for all the points. A trick that already holds points falls
	 * back to the normal discard scores. Otherwise each card starts at 62 minus rank. Hearts score
	 * only their rank so they are kept. Other cards lose 15 in a runnable suit, 20 when they top
	 * their suit, 3 per card we hold in the suit, and 10 more for the queen of spades.
	 */
	private void evaluteShootSluff(HeartsGameModel model) {
		if (trickPts > 0) {
			evaluteSluff(model);
		} else {
			int suit = -1;
			boolean runnable = false;
			for (int i = 0; i < numPlays; i++) { 
				int c = mCardToPlay[i];
				int v = 12 - Card.getRank(c) + 50;
				if (Card.getSuit(c) == Card.HEARTS) {
					v = Card.getRank(c);
				} else {
					int s = Card.getSuit(c);
					if (s != suit) {
						runnable = isRunnable(s);
					}
					if (runnable) {
						v = v - 15;
					}
					int above = Card.suitCountAbove(mDeckCards, c);
					if (above == 0) {
						v = v - 20;
					}
					v = v - (3 * Card.suitCount(mCards, Card.getSuit(c)));
					if (c == kQUEEN_SPADES) {
						v = v - 10;
					}
				}
				mPlayValue[i] = v;				
			}
		}
	}
	/**
	 * Scores discards in normal play; higher scores are thrown first. winCard and winPlayer give
	 * the highest lead-suit card and its position in trickCards. drops, dropper and dropstore
	 * describe the seats with points this hand, and dropper is the highest-numbered such seat.
	 */
	private void evaluteSluff(HeartsGameModel model) {
		int winCard = trickCards[0];
		int winPlayer = 0;
		for (int i = 1; i < cardsPlayed; i++) {
			int card = trickCards[i];
			if (Card.getSuit(card) == Card.getSuit(winCard)) {
				if (Card.getRank(card) > Card.getRank(winCard)) {
					winCard = card;
					winPlayer = i;
				}
			}
		}
		int dropper = -1;
		int drops = 0;
		int dropstore = 0;
		for (int i = 0; i < 4; i++) {
			int pts = model.mPts[i];
			if (pts > 0) {
				drops++;
				dropper = i;
				dropstore = dropstore | (1 << i);
			}
		}
		for (int i = 0; i < numPlays; i++) {
			int c = mCardToPlay[i];
			int rank = Card.getRank(c);
			int v = 0;
			
			// The queen of spades is the first card to throw, so it gains 40.
			if (c == kQUEEN_SPADES) {
				v += 40;
			}
			
			// While the queen of spades is unseen, our spades of king rank or above gain 7 and
			// lower spades lose 20.
			if ((Card.getSuit(c) == Card.SPADES) && (Card.hasCard(mDeckCards, kQUEEN_SPADES))) {
				if (Card.getRank(c) >= Card.KING) {
					v += 7;
				} else {
					v -= 20;
				}
			}
			// When we hold the queen ourselves, every other spade loses 40 so it stays with the
			// queen.
			if ((c != kQUEEN_SPADES) && Card.hasCard(mCards, kQUEEN_SPADES) && (Card.getSuit(c) == Card.SPADES)) {
				v -= 40;
			}
			if (Card.getSuit(c) == Card.HEARTS) {
				v += 5;
			}
			
			// dropstore holds one bit per seat with points, and winPlayer is an index into
			// trickCards, so it is turned into the seat that played it.
			if ((drops == 1) && ((dropstore & (1 << ((model.startPlayer + winPlayer) % 4))) == 0)) {
				// the only player with points is not winning the trick
				
				if (Card.getSuit(c) == Card.HEARTS) {
					// If that point holder has already played to this trick (their bit is in
					// mPlayed), hearts gain 20. Otherwise they gain 5, and our highest heart loses
					// 20.
					if ((mPlayed & dropstore) > 0) {
						v += 20;
					} else {
						v += 5;
						if (Card.suitCountAbove(mCards, c) == 0) {
							v -= 20;
						}
					}
				}
			} else {
				// Our top heart drops 70. Any other heart loses 20 minus our heart count; with 4
				// hearts that is a loss of 16.
				if ((Card.getSuit(c) == Card.HEARTS) && (drops == 1)) {
					// the only player with points may take these hearts
					if (Card.suitCountAbove(mCards, c) == 0) {
						v -= 70;
					} else {
						v -= 20 - Card.suitCount(mCards, Card.HEARTS);
					}
				}
			}
			
			// For example, holding 4 hearts makes onTop 11 - 4 = 7, so our top heart above rank 7
			// loses 20 more.
			if ((Card.getSuit(c) == Card.HEARTS) && (drops == 0)) {
				v -= 5;
				// throw mid hearts
				if (Card.suitCountAbove(mCards, c) == 0) {
					int onTop = 11;
					onTop -= Card.suitCount(mCards, Card.HEARTS);
					if (rank > onTop) {
						v -= 20;
					}
				}
			}
			// throw off shorts
			int s = Card.suitCount(mCards, Card.getSuit(c));
			int ds = Card.suitCount(mDeckCards, Card.getSuit(c));
			
			// Short suits gain when more than 2 cards of the suit are unseen: 10 for a singleton,
			// 5 for a doubleton.
			if (ds > 2) {
				if (s == 1) {
					v += 10;
				}
				if (s == 2) {
					v += 5;
				}
			}
			
			// A card with no lower unseen card loses 10, and a suit that safeSuit accepts loses
			// 15. Adding the rank afterwards means the higher of otherwise equal cards is thrown
			// first.
			int below = Card.suitCardsBelow(mDeckCards, c);
			if (below == 0) {
				v = v - 10;
			}
			if (safeSuit(c)) {
				v -= 15;
			}
			
			v = v + Card.getRank(c);

			// highest card in a suit the player with points may still hold
			if (((drops == 1) && Card.getSuit(c) != Card.HEARTS) && (dropper != index)) {
				// The dropper != index test keeps this off when we are the lone point holder. Our
				// top card in a suit the point holder may still hold gains 40.
				int ourHigh = Card.getHighInSuit(mCards, Card.getSuit(c));
				long potential = mPotentialPlayerCards[dropper];

				long dropperInSuit = Card.getSuit(potential, Card.getSuit(c));
				if (ourHigh == c) {
					if (dropperInSuit > 0) {
						v += 40;
					}
				}
			}	
			// When the bonus card is unseen or in our hand, diamonds are scored to keep it: the
			// bonus card loses 15, and our highest diamond loses 20 if it is rank 9 or above.
			if (bonusCard != -1) {
				if ((Card.getSuit(c) == Card.DIAMONDS) && (Card.hasCard(mDeckCards, bonusCard) || (Card.hasCard(mCards, bonusCard)))) {
					if (c == bonusCard) {
						v = v - 15;
					} else if (Card.getHighInSuit(mCards, Card.DIAMONDS) == c) {
						if (rank >= 9) {
							v = v - 20;
						}
					}
				}
			}
			mPlayValue[i] = v;
		}
	}
	/**
	 * True when our highest card in the suit is above every unseen card of that suit. It is also
	 * true when only one unseen card is above it and we hold two or more cards of the suit. It is
	 * false when we hold none of the suit.
	 */
	private boolean haveEntry(int suit) {
		boolean entry = false;
		long cards = Card.getSuit(mCards, suit);
		long deck = Card.getSuit(mDeckCards, suit);
		
		int highestCard = Card.getHighInSuit(cards, suit);
		
		if (highestCard >= 0) {
			int above = Card.suitCountAbove(deck, highestCard);
			if (above == 0) {
				entry = true;
			} else if ((above == 1) && (Card.suitCount(mCards, suit) > 1)){
				entry = true;
			}
		}
		return entry;
	}
	/**
	 * Computes three times our count in the suit, minus the smaller of two values: our count times
	 * one less than what nonVoid returns for the argument, and the unseen count. For example, 4
	 * held, nonVoid 4 and 6 unseen give 12 - min(12, 6) = 6.
	 */
	private int numDiscards(int suit) {
		int discards = 0;
		int have = Card.suitCount(mCards, suit);
		int deck = Card.suitCount(mDeckCards, suit);
		int void1 = nonVoid(suit) - 1;
		int absorb = Math.min(have * void1, deck);
		discards = (have * 3) - absorb;
		return discards; 
	}
	/**
	 * Decides whether to play for all the points. Any other seat holding points ends it at once.
	 * have counts the suits we hold that isRunnable accepts; the count check is needed because an
	 * empty suit passes isRunnable. With 13 or more points, duckable hearts or any runnable suit
	 * is enough. Otherwise it needs a runnable suit and runnable hearts, and every other case
	 * returns false.
	 */
	private boolean tryToShoot(HeartsGameModel model) {
		int have = 0;
		
		// if someone else has points - dont shoot
		for (int p = 0; p < 4; p++) {
			int pts = model.mPts[p];
			if (pts > 0 && p != mSeat) {
				return false;
			}
		}
		// look for easy runnable suits
		for (int i = 0; i < 4; i++) {
			if ((Card.suitCount(mCards, i) > 0) && (isRunnable(i))) {
				have++;
			}
			numDiscards(i);
		}
		// do we have enough
		if (mPlayerPts >= 13) {
			if (isDuckable(Card.HEARTS)) {
				return true;
			} else if (have > 0) {
				return true;
			}
		} 
		if (have != 0) {
			if ((isRunnable(Card.HEARTS))) {
				return true;
			} else {
				if (isDuckable(Card.HEARTS) == false) {
					return false;
				}
			}
		}
		return false;
	}

	/**
	 * Returns the first candidate with the highest score, so ties keep the earlier card in
	 * makePlays order. It returns -1 when there are no candidates.
	 */
	int chooseBestPlay() {
		int pts = Integer.MIN_VALUE;
		int card = -1;
		for (int i = 0; i < numPlays; i++) {
			if (mPlayValue[i] > pts) {
				pts = mPlayValue[i];
				card = mCardToPlay[i];
			}
		}
		return card;
	}
	
	/**
	 * Scores leads in normal play; subtracting the rank at the end favours low cards. The queen of
	 * spades scores 50 only when no lower spade is unseen and some higher spade is, and -100
	 * otherwise. Every card that tops its suit loses 30, and our bonus card gains 60 when nothing
	 * unseen outranks it.
	 */
	void evaluateLead() {
		for (int i = 0; i < numPlays; i++) {
			int c = mCardToPlay[i];
			int v = 0;
			int above = Card.suitCountAbove(mDeckCards, c);
			int below = Card.suitCardsBelow(mDeckCards, c);
			if (c == kQUEEN_SPADES) {
				if (below == 0 && above > 0) {
					v = 50;
				} else {
					v -= 100;
				}
			}
			if ((c == bonusCard) && (Card.suitCountAbove(mDeckCards, c) == 0)) {
				v += 60;			
			}
			int ds = Card.suitCount(mDeckCards, Card.getSuit(c));
			// Holding the queen of spades, our king and ace of spades lose 7. With the queen
			// unseen, spades of queen rank and up lose 30, and lower spades gain twice their rank
			// plus 10. The exception is when we hold cards above the queen and the unseen count
			// meets the test below; then they lose 20.
			if (Card.getSuit(c) == Card.SPADES) {
				if (Card.hasCard(mCards, kQUEEN_SPADES)) {
					if (Card.getRank(c) >= Card.KING) {
						v -= 7;
					}
				} else if (Card.hasCard(mDeckCards, kQUEEN_SPADES)){
	
					int akSpades = Card.suitCountAbove(mCards, kQUEEN_SPADES);
					if (Card.getRank(c) >= Card.QUEEN) {
						v -= 30;
					} else if (akSpades != 0) {
						if (ds >= Card.suitCardsBelow(mCards, kQUEEN_SPADES) + nonVoid(c) - akSpades - 1) {
							v-= 20;
						} else {
							v += Card.getRank(c) * 2 + 10;
						}
					} else {
						v += Card.getRank(c) * 2 + 10;
					}
				} 
			}
			if (above == 0) {
				v -= 30;
			}
			
			// For example, 6 unseen cards and a nonVoid of 4 give ds = min(3, 5) = 3. A card with
			// at most 3 lower unseen cards then gains its rank plus 1.
			final int void1 = nonVoid(c) - 1;
			
			ds = Math.min(void1, ds - 1);
			if (below <= ds) {
				v = v + Card.getRank(c) + nonVoid(c) - 3;
			} 
	
			// throw off shorts extra points
			int s = Card.suitCount(mCards, Card.getSuit(c));
			int ds2 = Card.suitCount(mDeckCards, Card.getSuit(c));
			
			if (ds2 > 2) {
				if (s == 1) {
					v += 10;
				}
				if (s == 2) {
					v += 5;
				}
			}
			
			// A suit that safeSuit accepts gains 5 when leading, where it loses 15 when
			// discarding.
			if (safeSuit(c)) {
				v += 5;
			}
			
			v = v - Card.getRank(c);
			mPlayValue[i] = v;
		}
	}
	/**
	 * Scores each card in the hand for passing, and suggestPass passes the three highest. The
	 * queen of spades is passed with 3 or fewer spades and kept otherwise. Spades above it are
	 * passed from short holdings. Other spades score near -75, so they are kept.
	 */
	void evaluatePass(HeartsGameModel model) {
		int passDir = model.passDirection;
		
		for (int i = 0; i < numPlays; i++) {
			int c = mCardToPlay[i];
			int s = Card.getSuit(c);
			int r = Card.getRank(c);
			int v = 0;
			int suitLength = Card.suitCount(mLegalPlays, s);
			
			if (c == kQUEEN_SPADES) {
				if (suitLength <= 3) {
					v = 75;
				} else {
					v = suitLength * -5;
				}
			} else if (s == Card.SPADES) {
				if (Card.hasCard(mLegalPlays, kQUEEN_SPADES)) {
					if (suitLength <= 3 && Card.getRank(c) >= Card.QUEEN) {
						v = 50;
					} else {
						v = Card.getRank(c) - 75;
					}
				} else {
					if (suitLength <= 4 && Card.getRank(c) > Card.QUEEN) {
						v = 45;
					} else {
						v = Card.getRank(c) - 75;
					}
				}
	
			} else {
				// Cards of other suits start from their rank. They lose 20 with no lower unseen
				// card and 10 more with two or fewer, so a card with none below loses 30.
				v = Card.getRank(c);
				int below = Card.suitCardsBelow(mDeckCards, c);
				if (below == 0) {
					v -= 20;
				}
				if (below <= 2)
					v -= 10;
				
				// *****  HEARTS    *****************
				if (Card.getSuit(c) == Card.HEARTS) {
				
					// pass high hearts when holding few low ones
					if (Card.suitCardsBelow(mCards, Card.make(Card.HEARTS, Card.SEVEN)) < 2) {
						if (r >= 8) {
							v += 10;
						}
					}
	
					// Our top heart, if it is rank 9 or more, loses twice its rank.
					if ((r >= 9) && (Card.suitCountAbove(mCards, c) == 0)) {
						v -= r * 2;
					}
					
					// Middle hearts of rank 4 to 7 gain 17 when we hold no heart above the queen.
					// They lose 15 for each higher heart up to rank 7 that we hold.
					if ((r >= 4 ) && (r <= 7)) {
						int have10aByTopHearts = Card.suitCountAbove(mCards, Card.make(Card.HEARTS, Card.QUEEN));
						if (have10aByTopHearts == 0) {
							for (int r2 = r + 1; r2 <= 7; r2++) {
								if (Card.hasCard(mCards, Card.make(Card.HEARTS, r2))) {
									v -= 15;
								}
							}
							v += 17;
						}
					}
				} else {
					
					// When this test holds, cards of the bonus card's suit lose 15, and the bonus
					// card itself loses 15 more.
					if ((bonusCard != Card.DIAMONDS) && (s == Card.getSuit(bonusCard))) {
						v -= 15;
						if (c == bonusCard) {
							v -= 15;
						}
					}
					
					// Short suits are passed first. For example, a singleton with no cards above
					// the ten gains 25.
					v = v + Card.suitCountAbove(mCards, Card.make(s, Card.TEN));
					if (suitLength == 1) {
						v += 25;
					}
					if (suitLength == 2) {
						v += 20;
					}
					if (suitLength == 3) {
						v += 5;
					} 
					if (suitLength >= 5) {
						v -= 15;
					}
					// The ace of clubs gains 20 when passDirection is 0. The two of clubs gains 35
					// with fewer than 3 cards in the suit.
					if (c == Card.make(Card.CLUBS, Card.ACE)) {
						if (passDir == 0) {
							v += 20;
						}
					} else if (c == Card.make(Card.CLUBS, Card.TWO)) {
						if (suitLength < 3) {
							v += 35;
						}					
					}
				
					// More low cards under the eight lower the score. Over 3 of them loses their
					// count plus 7, so 5 low cards lose 12.
					int lowCards = Card.suitCardsBelow(mLegalPlays, Card.make(s, Card.EIGHT));
					if (lowCards > 3) {
						v -= lowCards + 7;
					} else if (lowCards == 3) {
						v -= 2;
					} else if (lowCards == 2) {
						v = v - 1;
					}
				}
			}
			mPlayValue[i] = v;
		}		
	}
	
	/**
	 * Picks one evaluator. The first candidate's suit stands for all of them: a match with the
	 * lead suit means we are following, otherwise we are discarding. cardsPlayed, trickCards and
	 * the candidate list must already be set by suggestPlay.
	 */
	void evaluatePlays(HeartsGameModel model) {
		if (tryToShoot(model) == false) {
			if (cardsPlayed == 0) {
				evaluateLead();					
			} else if (Card.getSuit(trickCards[0]) == Card.getSuit(mCardToPlay[0])){
				evaluteFollowSuit(model);
			} else {
				evaluteSluff(model);
			}
		} else {
			if (cardsPlayed == 0) {
				evaluateShootLead();
			} else if (Card.getSuit(trickCards[0]) == Card.getSuit(mCardToPlay[0])){
				evaluteShootFollowSuit();
			} else {
				evaluteShootSluff(model);
			}
		}
	}
	
	/**
	 * Scores passes when aiming to take all the points. topHearts is the unbroken run of hearts we
	 * hold from rank 12 down, and topAboveTen counts our hearts above the nine. Spades always
	 * score -20. Diamonds and clubs score 12 minus rank minus high cards minus length; for
	 * example, a rank-2 club with 3 clubs, one above the nine, gives 12 - 2 - 1 - 3 = 6.
	 */
	void evaluteShootPass() {
		int heartsInHand = Card.suitCount(mCards, Card.HEARTS);
		int topHearts = 0;
		int topAboveTen = Card.suitCountAbove(mCards, Card.make(Card.HEARTS, Card.NINE));
		for (int r = 12; r >= 0; r--) {
			if (Card.hasCard(mCards, Card.make(Card.HEARTS, r))) {
				topHearts++;
			} else {
				break;
			}
		}
		
		int diamondsInHand = Card.suitCount(mCards, Card.DIAMONDS);
		int topDiamond = Card.suitCountAbove(mCards, Card.make(Card.DIAMONDS, Card.NINE));
		
		int clubsInHand = Card.suitCount(mCards, Card.CLUBS);
		int topClub = Card.suitCountAbove(mCards, Card.make(Card.CLUBS, Card.NINE));
		
		for (int c = 0; c < numPlays; c++) {
			int card = mCardToPlay[c];
			int v = 0;
			
			int suit = Card.getSuit(card);
			
			int rank = Card.getRank(card);
			if (suit == Card.HEARTS) {
				if (topHearts > 3) {
					v = -100;
				} else if ((topHearts == 2) && (topAboveTen > 3)) {
					
					v = 12 - rank - heartsInHand;
				
				} else if ((topHearts >= 2) && (heartsInHand < 5) && (rank < 8)) {
					v = ((12 - rank) * 2) - heartsInHand;
				} else {
					v = 12 - rank - topHearts;
					if (heartsInHand < 2) {
						v += 10;
					}
				}
			}
			if (suit == Card.SPADES) {
				v = -20;
			} 
			if (suit == Card.DIAMONDS) {
				v = 12 - rank - topDiamond - diamondsInHand;
			} 
			if (suit == Card.CLUBS) {
				v = 12 - rank - topClub - clubsInHand;
			}
			mPlayValue[c] = v;
		}
	}
	
	/**
	 * Plays out the suit from the top. At each rank from 12 down, a card of that rank still in the
	 * shrinking unseen set makes the suit not duckable. Otherwise that rank is removed from our
	 * cards, and the highest unseen card plus up to pc more are removed as the other seats' plays,
	 * with pc dropping by one each round. It returns true when our cards or the unseen cards run
	 * out first, or when the ranks are used up.
	 */
	boolean isDuckable(int suit) {
		boolean duckable = true;
		long cards = Card.getSuit(mCards, suit);
		long deck = Card.getSuit(mDeckCards, suit);
		int pc = nonVoid(suit) - 1;
		int cardRank = 12;
		do  {
			int c = Card.make(suit, cardRank);
			if (Card.hasCard(deck, c)) {
				duckable = false;
				break;
			}
			cards = cards & ~Card.toMask(c);
			if (cards == 0) {
				break;
			}
			int max = Card.getHighInSuit(deck, suit);
			if (max == -1) {
				break;				
			}
			
			deck = deck & (~Card.toMask(max));
			for (int i = 0; i < pc; i++) {
				int lower = Card.getHighInSuit(deck, suit);
				if (lower == -1) {
					break;				
				}
				deck = deck & (~Card.toMask(lower));				
			}
			pc--;
			cardRank--;
		} while (cardRank >= 0); 
		return duckable; 
	}
	
	/**
	 * Pairs our highest card in the suit with the highest unseen one, removing both while ours is
	 * at least as high. The suit is runnable when either side runs out, so a suit we do not hold,
	 * or one with nothing unseen, counts as runnable. It is not runnable once an unseen card beats
	 * our current top.
	 */
	boolean isRunnable(int suit) {
		boolean runnable = true;

		long cards = Card.getSuit(mCards, suit);
		long deck = Card.getSuit(mDeckCards, suit);

		while (true) {
			int max = Card.getHighInSuit(cards, suit);
			int maxDeck = Card.getHighInSuit(deck, suit);
			if (max == -1 || maxDeck == -1) {
				break;
			}
			if (max >= maxDeck) {
				deck = deck & (~Card.toMask(maxDeck));
				cards = cards & (~Card.toMask(max));
			} else {
				runnable = false;
				break;
			}			
		}
		
		return runnable;
	}
	/**
	 * Lists the cards in mLegalPlays by suit, then by rank, and zeroes their scores. Every
	 * evaluator must run after it.
	 */
	void makePlays() {
		numPlays = 0;
		for (int s = 0; s < 4; s++){
			for (int r = 0; r <= 12; r++ ) {
				if (Card.hasCard(mLegalPlays, r, s)) {
					int b = Card.make(s, r);
					mCardToPlay[numPlays] = b;
					mPlayValue[numPlays] = 0;
					numPlays++;
				}
			}
		}
	}
	/**
	 * Counts the seats whose entry in mPotentialPlayerCards still holds cards of c's suit.
	 */
	int nonVoid(int c) {
		int pc = 0;
		for (int i = 0; i < 4; i++) {
			int sc = Card.suitCount(mPotentialPlayerCards[i], Card.getSuit(c));
			if (sc > 0) {
				pc++;
			}
		}
		return pc;
	}
	/**
	 * Decides a pass aimed at taking all the points. Three tests must all hold. hearts needs a
	 * long top run, enough hearts above the nine, or few hearts. q needs a spade above the jack or
	 * fewer than 3 spades. o needs clubs and diamonds both strong or short, or a top-hearts run of
	 * 3 together with q. q's short-spade case is set only after o is checked, so it cannot make o
	 * true.
	 */
	boolean passToShoot() {
		boolean shoot = false;
		int heartsInHand = Card.suitCount(mCards, Card.HEARTS);
		int topHearts = 0;
		int topAboveTen = Card.suitCountAbove(mCards, Card.make(Card.HEARTS, Card.NINE));
		for (int r = 12; r >= 0; r--) {
			if (Card.hasCard(mCards, Card.make(Card.HEARTS, r))) {
				topHearts++;
			} else {
				break;
			}
		}
		int topSpades = Card.suitCountAbove(mCards, Card.make(Card.SPADES, Card.JACK));
		
		boolean hearts = false;
		boolean q = false;
		boolean o = false;
		
		if (topHearts >= 3) {
			hearts = true;
		}
		if ((topHearts == 1) && (topAboveTen > 4)) {
			hearts = true;
		} else if ((topHearts > 1) && (topAboveTen >= 3)) {
			hearts = true;
		}
		
		if (heartsInHand < 2) {
			hearts = true;
		}
		if (topAboveTen > 2) {
			if (heartsInHand <= 4) {
				hearts = true;
			}
		}
		if (topSpades >= 1) {
			q = true;
		}
		
		int diamondsInHand = Card.suitCount(mCards, Card.DIAMONDS);
		int topDiamond = Card.suitCountAbove(mCards, Card.make(Card.DIAMONDS, Card.NINE));
		boolean diamonds = false;
		if ((topDiamond >= 3) || ((diamondsInHand - topDiamond) < 3)) {
			diamonds = true;
		} 

		int clubsInHand = Card.suitCount(mCards, Card.CLUBS);
		int topClub = Card.suitCountAbove(mCards, Card.make(Card.CLUBS, Card.NINE));
		boolean clubs = false;
		if ((topClub >= 3) || ((clubsInHand - topClub) < 3)) {
			clubs = true;
		}
		
		if (clubs && diamonds) {
			o = true;
		}
		if (topHearts >= 3) {
			if (q) {
				o = true;
			}
		}
		if (Card.suitCount(mCards, Card.SPADES) < 3) {
			q = true;
		}
		if (hearts && q && o) {
			shoot = true;
		} 
		return shoot;
	}
	/**
	 * A suit is treated as safe when our lowest card is low enough against the lowest unplayed
	 * card, given how many seats still follow, and our cards below the eight plus following seats
	 * outnumber the deck count.
	 */
	boolean safeSuit(int c) {
	
		int s = Card.getSuit(c);
		int ds = Card.suitCount(mDeckCards, s);
		int below = Card.suitCardsBelow(mCards, Card.make(s, Card.EIGHT));
	
		int ourLow = Card.getLowInSuit(mCards, s);
		int deckLow = Card.getLowInSuit(mDeckCards, s);
			
		// For example, our lowest rank 3, the lowest unseen rank 2 and a nonVoid of 4 give 3 < 2 +
		// 4 - 2, so the card is low enough.
		boolean lowEnough = (Card.getRank(ourLow)) < (Card.getRank(deckLow) + nonVoid(c) - 2);
		boolean outnumbered = (nonVoid(c) + below) > ds;
		boolean safeSuit = false;
	
		if (lowEnough && outnumbered) {
			safeSuit = true;
		}
		return safeSuit;
	}
	/**
	 * Picks three cards to pass. The outer loop does its work at most once, when index equals
	 * seat, and then breaks. The whole hand is the candidate list, and the score chosen by
	 * passToShoot decides between the two pass evaluators.
	 */
	public long suggestPass(int seat, HeartsGameModel model) {		
		long passCards = 0;
		
		for (int i = 0; i < 4; i++) {	
			if (index == seat) {
				long playerCards = model.cards[index];
				long legalRank = playerCards;
				mLegalPlays = legalRank;
				mCards = playerCards;
				mDeckCards = mDeckCards & (~mCards);
				
				makePlays();
				if (passToShoot()) {
					evaluteShootPass();
				} else {
					evaluatePass(model);
				}
	
				int passCount = 0;
				while (passCount < 3) {
					int card = -1;
					int besti = 0;
					int best = Integer.MIN_VALUE;
					// Takes the highest remaining score, with ties going to the earlier card. The
					// chosen slot is then set to Integer.MIN_VALUE so it is not picked again.
					for (int i1 = 0; i1 < numPlays; i1++ ) {
						if (mPlayValue[i1] > best) {
							card = mCardToPlay[i1];
							best = mPlayValue[i1];
							besti = i1;
						}
					}
					passCards = passCards | Card.toMask(card);
					passCount++;
					mPlayValue[besti] = Integer.MIN_VALUE;
				}
				break;
			}
		}
	
		if ((mCards & passCards) != passCards) {
			suggestPass(seat, model);
		}
		if (Long.bitCount(passCards) != 3) {
			suggestPass(seat, model);
		}
		
		// Passed cards leave our hand, so they are put back among the unseen cards.
		mDeckCards = mDeckCards | passCards;
		return passCards;
	}
	/**
	 * Chooses our card for the current trick. It resets the per-trick fields, then walks the seats
	 * from startPlayer. Each seat before ours adds its card to trickCards, clears it from the
	 * unseen mask, updates the winner and trickPts, and sets its bit in mPlayed. On reaching our
	 * seat it reads the trick into the tracking, loads our hand, legal plays and points, and
	 * scores the candidates.
	 */
	public int suggestPlay(int seat, HeartsGameModel model) {
	
		mSeat = seat;
		trickPts = 0;
		cardsPlayed = 0;
		int startingPlayer = model.startPlayer;
		mPlayed = 0;
		winningPlayer = -1;
		winningCard = -1;
		bonusPlayed = false;
		for (int i = 0; i < 4; i++) {
			int currentPlayer = (startingPlayer + i) % 4;
			//find the player who is playing
			if (currentPlayer == seat) {
				readHand(model, currentPlayer);
				long playerCards = model.cards[currentPlayer];
				long legalRank = model.getLegalPlays(currentPlayer);
				mPlayerPts = model.mPts[currentPlayer];
				mCards = playerCards;
				mDeckCards = mDeckCards & (~mCards);
				mLegalPlays = legalRank;
				for (int otherPlayer = 0; otherPlayer < 4; otherPlayer++) {
					mPotentialPlayerCards[otherPlayer] = mPotentialPlayerCards[otherPlayer] & (~mCards);
				}
				makePlays();
				evaluatePlays(model);
				int bestCard = chooseBestPlay();
				if (bestCard == -1) {
					try {
					AppLog.log("No legal plays " + model.serialize().toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					bestCard = mCardToPlay[0];
				}
				return bestCard;
			} else {
				int card = model.trick[currentPlayer];
				mDeckCards = mDeckCards & (~Card.toMask(card));
				trickCards[cardsPlayed] = card;
				if (card == bonusCard) {
					bonusPlayed = true;
				}
				if (winningPlayer == -1) {
					winningCard = card;
					winningPlayer = currentPlayer;
				} else {
					// Only a card of the winning card's suit can take over, and the lead card sets
					// that suit, so an off-suit card never wins.
					if (Card.getSuit(card) == Card.getSuit(winningCard)) {
						if (Card.getRank(card) > Card.getRank(winningCard)) {
							winningCard = card;
							winningPlayer = currentPlayer;
						}					
					}				
				}
				
				cardsPlayed++;
				mPlayed = mPlayed | (1 << currentPlayer);
				if (Card.getSuit(card) == Card.HEARTS) {
					trickPts++;
				}
				if (card == kQUEEN_SPADES) {
					trickPts += 13;
				}
			}
		}
		return -1;
	}
	/**
	 * Applies the same bookkeeping as awardTrick to the trick in progress. Entries below zero are
	 * seats that have not played yet and are skipped. A seat that played off the lead suit is
	 * marked void in that suit.
	 */
	private void readHand(HeartsGameModel model, int seat) {
		int startPlayer = model.startPlayer;
		if (startPlayer >= 0) {
			int leadCard = -1;
			for (int i = 0; i < 4; i++) {
				int player = (startPlayer + i) % 4;					
				int card = model.trick[player];
				if (card >= 0) {
					long bits = ~Card.toMask(card);
					mDeckCards = mDeckCards & bits;
					for (int p = 0; p < 4; p++) {
						mPotentialPlayerCards[p] = mPotentialPlayerCards[p] & bits;						
					}
					if (leadCard == -1) {
						leadCard = card;
					}
					if (Card.getSuit(leadCard) != Card.getSuit(card)) {
						mPotentialPlayerCards[player] = Card.clearSuit(mPotentialPlayerCards[player], Card.getSuit(leadCard));
					}
				}
			}
		}
	}
}
