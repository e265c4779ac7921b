package com.allatra.euchre;

import com.allatra.card.Card;
import com.allatra.common.game.Connection;
import com.allatra.common.game.GameModel;
import com.allatra.common.game.GameStrategy;
import com.allatra.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Computer player for euchre. It tracks which cards each seat could still hold and scores every
 * candidate play, then plays the highest score.
 */
public class EuchreStrategy extends GameStrategy {

	/**
	 * Bidding facts gathered once per play decision. Teams are seat parity, so seats 0 and 2 form
	 * team 0 and seats 1 and 3 form team 1.
	 */
	static class GameState {
		boolean turnedDown;
		int ourTeam;
		int otherTeam;
		int myPartner;
		/**
		 * Holds dealer % 2 when the up-card was ordered up, and -1 when it was turned down.
		 */
		int teamPickingUp;
		/**
		 * Set only when the up-card was turned down and it is a jack (rank 9).
		 */
		boolean bowerTurnedDown;
	}
	
	/**
	 * One legal card and its score. getPlay keeps the highest score, so only the order of values
	 * matters, not their size.
	 */
	static class PlayValue {
		int card;
		int value;
		PlayValue(int c, int v) { card = c; value = v; }
	};
	/**
	 * One entry per seat; a set bit means that seat may still hold that card. A seat's own entry
	 * is its exact hand once resetHand has run.
	 */
	long[] possibleCards = new long[4];
	/**
	 * Each long is a card bitmask; only ranks 7 through 12 of four suits are set, so 24 bits per
	 * mask at most.
	 */
	long[] knownCards = new long[4];  // these will be subsets of unseenCards
	/**
	 * Cleared one card at a time by readHand as trick cards are seen, and refilled by resetHand
	 * each deal.
	 */
	long unseenCards; // cards not yet seen played.
	/**
	 * Indexed by euchre suit, so a lead of the left bower counts toward trump. Counts leads seen
	 * this hand, and resetHand zeroes it each deal.
	 */
	int suitLead[] = new int[4];
	MaxN maxnStrategy;
	EuchreGameModel tmpModel;

	public EuchreStrategy() 
	{
		maxnStrategy = new MaxN();
		tmpModel = new EuchreGameModel();
	}
	/**
	 * Runs the hand-reading bookkeeping on every state broadcast, so the tracked card masks stay
	 * current even when it is not this player's turn.
	 */
	@Override
	public void updateState(JSONObject message) {
		try {
			tmpModel.deserialize(message);
			int index = tmpModel.getIndex(mId);
			updateHandReading(tmpModel, index);			
		}
		catch(JSONException ex) {
			
		}
	}
	/**
	 * Writes the four-entry arrays with accumulate. The key has to be absent on entry for restore
	 * to find four values per key at positions 0 to 3.
	 */
	@Override
	public void save(JSONObject dst)
	{
		try {
			dst.put("unseenCards", unseenCards);
			for(int i = 0; i < 4; i++)
			{
				dst.accumulate("possibleCards", possibleCards[i]);
				dst.accumulate("knownCards", knownCards[i]);
				dst.accumulate("suitLead", suitLead[i]);
			}
		} catch(JSONException ex) { ex.printStackTrace();}
	}
	/**
	 * Needs the keys and array order that save writes. A missing key stops the restore part way,
	 * and earlier fields keep their new values.
	 */
	@Override
	public void restore(JSONObject json)
	{
		try {
			unseenCards = json.getLong("unseenCards");
			for(int i = 0; i < 4; i++)
			{
				possibleCards[i] = json.getJSONArray("possibleCards").getLong(i);
				knownCards[i] = json.getJSONArray("knownCards").getLong(i);
				suitLead[i] = json.getJSONArray("suitLead").getInt(i);
 			}
		} catch(JSONException ex) {}
	}
	/**
	 * Removes trick cards from all hands once a trick has a winner. At the start player's turn,
	 * also resets at the start of round-one bidding or drops the up-card from the dealer in round
	 * two.
	 */
	void updateHandReading(EuchreGameModel m, int index) {
		// After each trick, mark the card as gone from all hands.
		if (m.trickWinner >= 0) {
			readHand(m, index);
		}
		if (m.currentPlayer == m.startPlayer)
			switch (m.state) {
			case EuchreGameModel.FIRST_ROUND:
				resetHand(m, index);
				break;
			case EuchreGameModel.SECOND_ROUND:
				updateHand(m, index);
				break;

			}			
	}
	/**
	 * Synchronized so that a play decision never runs at the same time as another call to makePlay
	 * on this strategy.
	 */
	@Override
	synchronized public void makePlay(GameModel m, Connection c)
	{
		EuchreGameModel model = (EuchreGameModel)m;
		int index = model.getIndex(mId);
		updateHandReading(model, index);

		// If you are the current player, do something.
		if (model.currentPlayer == index) {
			switch (model.state) {
			case EuchreGameModel.FIRST_ROUND:
				round1Bid(c, model, index);
				break;
			case EuchreGameModel.SECOND_ROUND:
				// In round two the up-card has been turned down, so the dealer can no longer be
				// holding it.
				updateHand(model, index);
				round2Bid(c, model, index);
				break;
			case EuchreGameModel.DISCARD:
				doDiscard(c, model, index);
				break;
			case EuchreGameModel.TRICK_TACKING:
			{
				if (model.cards[index] == 0) {
					Log.e("Euchre Controller", "Player doesn't have Cards");
				}
				else
				{
					doPlayCard(model, c, index);
				}
				break;
			}
			}
		}
	}
	/**
	 * Marks all 24 cards as unseen and possible for every seat, then removes the cards this hand
	 * rules out. The index is -1 when the player is not seated, and then only the reset is done.
	 */
	private void resetHand(EuchreGameModel m, int index) {
		// set all cards as possible.
		for (int r = 7; r <= 12; r++) {
			for (int s = 0; s < 4; s++) {
				long card = Card.toMask(Card.make(s, r));
				unseenCards |= card;
				for (int p = 0; p < 4; p++) {
					possibleCards[p] |= card;
					suitLead[p] = 0;
				}
			}
		}
		// remove cards that arn't there.
		if (index != -1) {
			long myCards = m.cards[index];

			long upCard = Card.toMask(m.upCard);
			// only the dealer can hold the up-card.
			for (int i = 0; i < 4; i++) {
				knownCards[i] = 0;
				// The up-card is known to be in the dealer's hand and is removed from every other
				// seat. If the player is the dealer, this is overwritten just after, since the
				// player's own hand is exact.
				if (i == m.dealer)
					knownCards[i] |= upCard;
				else
					possibleCards[i] &= ~upCard;
				// a card can't be there if we have it.
				if (i != index) {
					possibleCards[i] &= ~myCards;
				}
			}
			// our own hand is known exactly.
			possibleCards[index] = myCards;
		}
	}

	private void updateHand(EuchreGameModel m, int index) {
		long upCard = Card.toMask(m.upCard);
		knownCards[m.dealer] = 0;
		possibleCards[m.dealer] &= ~upCard;
	}

	/**
	 * Goes through the current trick starting at the leader. Each played card is removed
	 * everywhere. A seat that did not follow the led euchre suit is marked as void in that suit.
	 */
	private void readHand(EuchreGameModel m, int index) {
		int initialPlay = m.startPlayer;
		int leadCard = -1;
		for (int i = 0; i < 4; i++) {
			int player = (initialPlay + i) % 4;
			int card = m.trick[player];
			if (card == -1)
				continue;

			unseenCards &= ~Card.toMask(card);
			for (int p = 0; p < 4; p++) {
				possibleCards[p] &= ~Card.toMask(card);
			}
			if (leadCard == -1) {
				leadCard = card;
			}
			// suitLead goes up once for each card found in the trick, not once per trick. With
			// three cards played, the lead suit gains 3.
			if (m.currentPlayer == index) {
				int euchreSuit = m.getEuchreSuit(leadCard);
				suitLead[euchreSuit]++;
			}
			if (m.getEuchreSuit(leadCard) != m.getEuchreSuit(card)) {
				// Player can't have suit
				long returnLeftBower = 0;
				int euchreSuit = m.getEuchreSuit(leadCard);
				// When trump was led, clearSuit clears only the trump suit itself, so the left
				// bower, which sits in the other suit of the same colour, is removed here on its
				// own.
				if (euchreSuit == m.trumpSuit) { 
					// take back the left bower.
					long leftBower = Card.toMask(Card.make((m.trumpSuit + 2) % 4,
							9));
					possibleCards[player] &= ~leftBower;
				}
				else if (euchreSuit == (m.trumpSuit + 2) % 4) {
					if ((Card.hasCard(possibleCards[player],
							Card.JACK, (m.trumpSuit + 2) % 4))) {
						returnLeftBower = Card.toMask(Card.make((m.trumpSuit + 2) % 4,
								9));
					}
				}
				// this player can't have other suits.
				possibleCards[player] = Card.clearSuit(possibleCards[player],
						m.getEuchreSuit(leadCard));
				// put back the left bower, it still counts as trump.
				possibleCards[player] |= returnLeftBower;

			}
		}
	}

	private void doPlayCard(EuchreGameModel m, Connection c, int index) {

		int card = playCard(m);
		if (c != null)
			EuchreConnection.playCard(c, card);
	}

	/**
	 * Lists the cards in a mask suit by suit and rank by rank. All values start at 0.
	 */
	ArrayList<PlayValue> makePlayArray(long cards)
	{
		ArrayList<PlayValue> plays = new ArrayList<PlayValue>();
		for (int s = 0; s < 4; s++) {
			for (int r = 7; r <= 12; r++) {
				if (Card.hasCard(cards, r, s)) {
					plays.add(new PlayValue(Card.make(s, r), 0));
				}
			}
		}
		return plays;
	}
	
	/**
	 * Builds the bidding context. Whether the card was turned down is found by comparing trump
	 * with the up-card's euchre suit.
	 */
	GameState getGameState(EuchreGameModel m, int index) {
		//create a game state instance
		GameState gs = new GameState();
		gs.turnedDown = m.trumpSuit != m.getEuchreSuit(m.upCard);
		gs.bowerTurnedDown = false;
		gs.ourTeam = index % 2;
		gs.otherTeam = (index + 1) % 2;
		gs.myPartner = (index + 2) % 4;
		gs.teamPickingUp = m.dealer%2;
        // Was a jack turned down?
		if (gs.turnedDown) {
			if (Card.getRank(m.upCard) == Card.JACK) {
				gs.bowerTurnedDown = true;
			}
		}
		// if it is turned down, there is no pick up decided...
		if (gs.turnedDown) {
			gs.teamPickingUp = -1;
		}
		return gs;
	}
	
	/**
	 * Scores leads on the first trick while our team holds the bid. The branches are tried in
	 * order and the first one that matches sets the value.
	 */
	void initialOffensiveLead(EuchreGameModel m, int index, GameState gs, PlayValue play)
	{
        // Find the trump cards of our hand.
		// Find the biggest off suit cards in our hand.  
		// Find the dump off cards.
		//
		long myCards = m.cards[index];

		if (gs.bowerTurnedDown && gs.teamPickingUp == gs.ourTeam) {
			// Start a-trump.
			if (m.getEuchreSuit(play.card) == m.trumpSuit)
				play.value = Card.getRank(play.card) + 120;
			// Then the suit of the up card.
			if (m.getEuchreSuit(play.card) == Card.getSuit(m.upCard))
				play.value = Card.getRank(play.card) + 100;

		} else if (!gs.turnedDown && gs.teamPickingUp == gs.otherTeam) {
			// The card didn't get turned down, and the others picked it up.
			if (m.getEuchreSuit(play.card) == m.trumpSuit)
				play.value = m.getEuchreRank(play.card) + 200;
			// if the suit has aces, then lead the ace.
			else if (Card.getRank(play.card) == Card.ACE)
				// break ties with breaking long suits.
				play.value = 100 - Card.getRank(play.card)
						- m.euchreSuitCount(myCards, m.getEuchreSuit(play.card));
			else { // not going to play the ace.
				int highCard = Card.getHighInSuit(myCards, m
						.getEuchreSuit(play.card));
				if (Card.getRank(highCard) == Card.ACE)
				{
					// we hold the ace of this suit.
					play.value = 75 - Card.getRank(highCard);
				}
				else
					play.value = Card.getRank(play.card) + 150;
			}
		} else if (m.bidder == (index + 2) % 4
				&& gs.teamPickingUp != gs.otherTeam) {
			// 1. make the biggest bids first.
			// 2. play to dump the smallest card, and break ties on size
			// of suit.
			if (m.getEuchreSuit(play.card) == m.trumpSuit)
				play.value = m.getEuchreRank(play.card) + 200;
			// lead the up-card suit if it was turned down.
			else if (m.dealer == gs.myPartner &&
					gs.teamPickingUp == -1
					&& m.getEuchreSuit(play.card) == Card.getSuit(m.upCard)) {
				play.value = Card.getRank(play.card) + 100;
			} else if (Card.getRank(play.card) >= Card.KING)
				// dump kings and aces.
				play.value = Card.getRank(play.card) + 75;
			else
				// dump off by size and suit, particularly long suits.
				play.value = Card.getRank(play.card)+50
						- m.euchreSuitCount(myCards, m.getEuchreSuit(play.card));
		} else if (m.bidder == index && gs.teamPickingUp != gs.otherTeam) {
			// You are the bidder.
			// Determine the first trump play...
			//
			int trumpCount = m.euchreSuitCount(myCards, m.trumpSuit);
			int bowers = (Card.hasCard(myCards, Card.JACK,
					m.trumpSuit) ? 1 : 0)
					+ (Card
							.hasCard(myCards, Card.JACK,
									(m.trumpSuit + 2) % 4) ? 1 : 0);
			if (m.getEuchreSuit(play.card) == m.trumpSuit) {
				if (trumpCount > 2 || bowers == 2) {
					play.value = m.getEuchreRank(play.card) + 200;
				} else if (m.euchreSuitCount(myCards, m.getEuchreSuit(play.card)) >= 2) {
					play.value = 175 - m.getEuchreRank(play.card);
				}
				else
				{
					play.value = m.getEuchreRank(play.card) + 100;
				}
			} else
			{
				play.value = Card.getRank(play.card) +150;
			}
		} else {
			play.value = Card.getRank(play.card) +150;
		}
	}
	
	// To kickoff from seat 1, we must determine whether we are offening, or
	// defending.
	// We should start either trying to make our bids (offense) or crashing the
	// bidders suits (defense).
	// 
	private int playSeat1(EuchreGameModel m, int index) {
		long myCards = m.cards[index];

		ArrayList<PlayValue> plays = makePlayArray(myCards);

		boolean offense = onOffense(m, index);
		// initial inferences from bidding
		GameState gs = getGameState(m, index);
		int playsLeft = Card.count(myCards);
		boolean alone = isAloneBid(m);
    	
		for (PlayValue play:plays) {
			if (offense) {
				if (alone) {
					if (m.getEuchreSuit(play.card) == m.trumpSuit)
						play.value = m.getEuchreRank(play.card) + 50;
					else
						play.value = m.getEuchreRank(play.card) + 20;
				}
				else if (playsLeft == 5) {
					// First Play
					initialOffensiveLead(m, index, gs, play);
				} else {
					secondaryOffensiveLead(m,index, gs, play);					
				}
			} else {
				if (playsLeft == 5) {
					if (alone) {
						initialDefensiveAloneLead(m, index, gs, play);
					}
					else {
						initialDefensiveLead(m, index, gs, play);
					}
				} else {
					// any subsequent party.
					secondaryDefensiveLead(m,index, gs, play);
				}
			}
		}
		return getPlay(plays).card;
	}
	/**
	 * Defending against a lone bidder on the first trick. Scoring depends on how many off-suit
	 * aces are held: with two, aces score highest; with one or none, low trump ranks lowest.
	 */
	private void initialDefensiveAloneLead(EuchreGameModel m, int index,
			GameState gs, PlayValue play) {
        long myCards = m.cards[index];

	    // leads depends on if we have the trump or the aces in the hand.
		int aces = 0;
		for(int suit = 0; suit < 4; suit++)
			if(suit != m.trumpSuit && Card.hasCard(myCards, Card.ACE, suit))
				aces++;

		int suit = m.getEuchreSuit(play.card);
		if (aces == 2) {
			play.value = -10;
			// lead an ace, preferring suits the partner is short in.
			if( Card.getRank(play.card) == Card.ACE ) {
				// Counts come from the partner's possible cards, so a suit the partner may be void
				// in scores higher.
				int partnerInSuit = m.getEuchreSuitCount(possibleCards[gs.myPartner], m.getEuchreSuit(play.card));
				play.value = 50 - partnerInSuit;
			}
		}
		else if (aces == 1) {
			// Keep your choice off-suit ace
			// Dump trump and lowly off suit
			if( suit == m.trumpSuit)
				play.value = 10-m.getEuchreRank(play.card);
			else if( Card.hasCard(myCards, Card.ACE, suit))
				play.value = m.getEuchreRank(play.card)+20;
			else
				play.value = m.getEuchreRank(play.card)+50;
		}
		else {
				if (suit == m.trumpSuit)
					play.value = 10 - m.getEuchreRank(play.card);
				else {
					play.value = 50
							- m.getEuchreSuitCount(possibleCards[gs.myPartner], m
									.getEuchreSuit(play.card));
				}
		}
	}
	private boolean isAloneBid(EuchreGameModel m ) {
    	boolean alone = m.bids[m.bidder] == 3
			|| m.bids[m.bidder] == 5;
		return alone;
	}
	/**
	 * Later defensive leads. sureTricks counts the cards in each off suit that rank above anything
	 * the opponents could still hold; maybeTricks counts trump we hold above their best possible
	 * trump.
	 */
	private void secondaryDefensiveLead(EuchreGameModel m,int index, GameState gs,
			PlayValue play) {
		// count the sure winners 
		//  - count the unsure winners...
        long myCards = m.cards[index];

		// The two opponents, seats index+1 and index+3, are joined here as one group.
		long otherTrump = getEuchreSuit(possibleCards[(index+1)%4], m.trumpSuit, m);
		otherTrump |=getEuchreSuit(possibleCards[(index+3)%4], m.trumpSuit, m);
		long myTrump = getEuchreSuit(possibleCards[gs.myPartner], m.trumpSuit, m);

		int sureTricks = 0;
		int otherSuits = 0;
		long numCards = Card.count(myCards);
		for( int suit = 0; suit < 4; suit++) {
			if( suit != m.trumpSuit) {
				long cards = getEuchreSuit(myCards,suit,m);
				long cards1 = getEuchreSuit(possibleCards[(index+1)%4], suit, m);
				long cards2 = getEuchreSuit(possibleCards[(index+3)%4], suit, m);
				long otherMax = cards1|cards2;
				int highRank = Card.getHighInSuit(otherMax, suit);
				if( highRank == -1) {
					sureTricks += Card.count(cards);
					otherSuits++;
				}
				else {
					int count = Card.suitCountAbove(cards, highRank);
					sureTricks += count;
					if( count > 0)
						otherSuits++;
				}
			}
		}
		int maybeTricks=0;
		boolean myRight = Card.hasCard(myCards, Card.JACK, m.trumpSuit);
		boolean myLeft= Card.hasCard(myCards, Card.JACK, (m.trumpSuit+2)%4);
		boolean myAce= Card.hasCard(myCards, Card.ACE, m.trumpSuit);
		boolean myKing = Card.hasCard(myCards, Card.KING, m.trumpSuit);
		if( Card.hasCard(otherTrump, Card.JACK, m.trumpSuit) )
		{
			maybeTricks=0;
		}
		else if( Card.hasCard(otherTrump, Card.JACK, (m.trumpSuit+2)%4) )
		{
			if( myRight)
				maybeTricks=1;
		}
		else if(Card.hasCard(otherTrump, Card.ACE, m.trumpSuit))
		{
			if( myRight)
				maybeTricks++;
			if( myLeft)
				maybeTricks++;
		}
		else if(Card.hasCard(otherTrump, Card.KING, m.trumpSuit))
		{
			if( myRight)
				maybeTricks++;
			if( myLeft)
				maybeTricks++;
			if( myAce)
				maybeTricks++;
		}
		else if(Card.hasCard(otherTrump, Card.QUEEN, m.trumpSuit))
		{
			if( myRight)
				maybeTricks++;
			if( myLeft)
				maybeTricks++;
			if( myAce)
				maybeTricks++;
			if( myKing)
				maybeTricks++;
		}
		// If no opponent can hold trump, every trump we hold counts as a maybe trick.
		if( otherTrump == 0)
			maybeTricks = m.euchreSuitCount(myCards,m.trumpSuit);
		int theyHaveTricks = m.tricksWon[(index+1)%4]+m.tricksWon[(index+3)%4];
    	if( m.getEuchreSuit(play.card) == m.trumpSuit) {
    		if( numCards == m.euchreSuitCount(myCards, m.trumpSuit)) {
        		// only trump left, take them.
        		play.value = 100 + m.getEuchreRank(play.card);
        	}
    		else if (theyHaveTricks == 2 && myTrump == 0) {
    			play.value=m.getEuchreRank(play.card)+150;
    		}
    		else if (theyHaveTricks == 2 && maybeTricks > 0) { // lead trump
    			play.value=m.getEuchreRank(play.card)+150;
    		}
    		else if(sureTricks >= 2 && maybeTricks> 0)  {
                // take these tricks...
            	play.value = m.getEuchreRank(play.card)+150;
    		}
    		else if( myLeft && myAce) {
    			play.value = m.getEuchreRank(play.card)+150;
    		}
    		else if( myLeft && 1 == m.euchreSuitCount(myCards, m.trumpSuit) && maybeTricks == 0)
    		{
    			play.value = m.getEuchreRank(play.card)+75;
    		}

    		else if (m.bidder == (index+1)%4 && suitLead[m.trumpSuit] == 0 && sureTricks >= 2){
    			play.value = 150 -m.getEuchreRank(play.card);
    		}
    		else {
            	play.value = m.getEuchreRank(play.card);
    		} 
    	}
    	else { // Not leading trump on secondary defense...
    		if( (otherSuits > 1 || (otherSuits==1&&myTrump==0)) &&
    				(Card.hasCard(myCards, Card.ACE, Card.getSuit(play.card))))
    		{
    			// Lead from a suit holding the ace.
				play.value = 100 - m.euchreSuitCount(myCards, Card.getSuit(play.card)) +m.getEuchreRank(play.card);
    		}
    		else {
        		if( m.bidder == (index+1)%4 && suitLead[m.trumpSuit] == 0 
        				&& suitLead[m.getEuchreSuit(play.card)] > 0 ) {//dump off their cards.
        			play.value = m.getEuchreRank(play.card)+100;
        		}
        		else if( Card.hasCard(myCards, Card.ACE, Card.getSuit(play.card)) && myLeft) {
        			play.value = Card.getRank(play.card)*4+100 - m.euchreSuitCount(myCards,Card.getSuit(play.card)) +m.getEuchreRank(play.card); 
        		}
        		else {
                    // add suit rank, because you have to follow anyway
            		// subtract the number of cards to promote dumping off singles
        			play.value = Card.getRank(play.card)*4-m.euchreSuitCount(myCards,Card.getSuit(play.card));
        		}
    		}
    	}		
	}
	/**
	 * Later offensive leads. The trick counts are built the same way as in secondaryDefensiveLead.
	 */
	private void secondaryOffensiveLead(EuchreGameModel m, int index, GameState gs,
			PlayValue play) {
		// Count sure winners off-suit and trump winners, then:
		// - lead trump if it hasn't been led yet,
		// - otherwise prefer trump only when winners cover the remaining tricks,
		// - off-suit leads are sorted by ace holding and suit length.
        long myCards = m.cards[index];

		long otherTrump = getEuchreSuit(possibleCards[(index+1)%4], m.trumpSuit, m);
		otherTrump |=getEuchreSuit(possibleCards[(index+3)%4], m.trumpSuit, m);
		long myTrump = getEuchreSuit(possibleCards[gs.myPartner], m.trumpSuit, m);
		getEuchreSuit(myCards, m.trumpSuit, m);

		int sureTricks = 0;
		long numCards = Card.count(myCards);
		for( int suit = 0; suit < 4; suit++) {
			if( suit != m.trumpSuit) {
				long cards = getEuchreSuit(myCards,suit,m);
				long cards1 = getEuchreSuit(possibleCards[(index+1)%4], suit, m);
				long cards2 = getEuchreSuit(possibleCards[(index+3)%4], suit, m);
				long otherMax = cards1|cards2;
				int highRank = Card.getHighInSuit(otherMax, suit);
				if( highRank == -1) {
					sureTricks += Card.count(cards);
				}
				else {
					int count = Card.suitCountAbove(cards, highRank);
					sureTricks += count;
				}
			}
		}
		int maybeTricks=0;
		boolean myRight = Card.hasCard(myCards, Card.JACK, m.trumpSuit);
		boolean myLeft= Card.hasCard(myCards, Card.JACK, (m.trumpSuit+2)%4);
		boolean myAce= Card.hasCard(myCards, Card.ACE, m.trumpSuit);
		boolean myKing = Card.hasCard(myCards, Card.KING, m.trumpSuit);
		if( Card.hasCard(otherTrump, Card.JACK, m.trumpSuit) )
		{
			maybeTricks=0;
		}
		else if( Card.hasCard(otherTrump, Card.JACK, (m.trumpSuit+2)%4) )
		{
			if( myRight)
				maybeTricks=1;
		}
		else if(Card.hasCard(otherTrump, Card.ACE, m.trumpSuit))
		{
			if( myRight)
				maybeTricks++;
			if( myLeft)
				maybeTricks++;
		}
		else if(Card.hasCard(otherTrump, Card.KING, m.trumpSuit))
		{
			if( myRight)
				maybeTricks++;
			if( myLeft)
				maybeTricks++;
			if( myAce)
				maybeTricks++;
		}
		else if(Card.hasCard(otherTrump, Card.QUEEN, m.trumpSuit))
		{
			if( myRight)
				maybeTricks++;
			if( myLeft)
				maybeTricks++;
			if( myAce)
				maybeTricks++;
			if( myKing)
				maybeTricks++;
		}
		if( otherTrump == 0)
			maybeTricks = m.euchreSuitCount(myCards,m.trumpSuit);
    	if( m.getEuchreSuit(play.card) == m.trumpSuit) {
    		// While trump has not been led yet, the right bower (rank 14) scores highest. Other
    		// trumps score higher the lower they are.
    		if( suitLead[m.trumpSuit] == 0) {
    			if( m.getEuchreRank(play.card) == 14)
    				play.value = m.getEuchreRank(play.card)+150;
    			else
                	play.value = 150-m.getEuchreRank(play.card);
    		}
    		else if (otherTrump == 0 && myTrump > 0) // don't take anything. Let him lead back our way.
    			play.value=50-m.getEuchreRank(play.card);
    		else if(maybeTricks + 1 >= numCards) // take these tricks...
            	play.value = m.getEuchreRank(play.card)+75;
    		else
            	play.value = m.getEuchreRank(play.card)+10;
    	}
    	else { // Not leading trump, so just sort off-side...
			boolean Ace = Card.hasCard(myCards, Card.ACE, m.getEuchreSuit(play.card));
			if( suitLead[m.trumpSuit] == 0) {
				if( gs.bowerTurnedDown && m.dealer == gs.myPartner
						&& m.getEuchreSuit(play.card) == (m.trumpSuit+2)%4) {
            		play.value = m.getEuchreRank(play.card)+125;
            	}
				else if( Ace ) {
	                play.value = m.getEuchreRank(play.card)+ 10 - m.euchreSuitCount(myCards,m.getEuchreSuit(play.card))*3;
				}
				else {
	                play.value = m.getEuchreRank(play.card)+ 50 +m.euchreSuitCount(myCards,m.getEuchreSuit(play.card))*3;
				}
			}
			else {
				if( Ace ) {
	                play.value = m.getEuchreRank(play.card)+ 75 - m.euchreSuitCount(myCards,m.getEuchreSuit(play.card))*3;
				}
				else {
	                play.value = m.getEuchreRank(play.card)+ 50 +m.euchreSuitCount(myCards,m.getEuchreSuit(play.card))*3;
				}
			} 
    	}
	}
	
	// Return the cards of a suit, counting the left bower as trump.
	private long getEuchreSuit(long cards, int suit, EuchreGameModel m) {
		long potential = Card.getSuit(cards, suit);
		if( suit == m.trumpSuit && Card.hasCard(cards, Card.JACK, (m.trumpSuit+2)%4))
			potential |= Card.toMask(Card.make((m.trumpSuit+2)%4, 9));
		
		if ( (suit+2)%4 == m.trumpSuit && Card.hasCard(cards, Card.JACK, suit)) // the left bower is not in its own suit
			potential &= ~Card.toMask(Card.make((m.trumpSuit+2)%4, 9));
		
		return potential;
	}
	/**
	 * Opening defence when the dealer was ordered up by someone else. Trump leads depend on
	 * holding bowers and how many trump there are; off-suit leads favour suits without the ace.
	 */
	void initialDefenseDealerOrderdToPickUp(EuchreGameModel m, int index, GameState gs,
			PlayValue play) {
        long myCards = m.cards[index];

		int aces = 0;
		for(int suit = 0; suit < 4; suit++)
			if(suit != m.trumpSuit && Card.hasCard(myCards, Card.ACE, suit))
				aces++;

		if (m.getEuchreSuit(play.card) == m.trumpSuit) {
			int trumpCount = m.euchreSuitCount(myCards, m.trumpSuit);
			boolean anyBowers = Card.hasCard(myCards, Card.JACK, m.trumpSuit) ||
				(Card.hasCard(myCards, Card.JACK, (m.trumpSuit+2)%4)&&
					Card.hasCard(myCards, Card.ACE, m.trumpSuit));
			//
			if( anyBowers)
				play.value = 100+m.getEuchreRank(play.card);
			else if( trumpCount >= 3)
				play.value = 100-m.getEuchreRank(play.card);
			else if( Card.hasCard(myCards, Card.JACK, (m.trumpSuit+2)%4) && m.getEuchreRank(m.upCard)>=12
					&&trumpCount >= 2)
				play.value = 100-m.getEuchreRank(play.card);
			else if( aces > 1 && (!Card.hasCard(myCards, Card.JACK, (m.trumpSuit+2)%4)|| trumpCount>1))
				play.value = 100-m.getEuchreRank(play.card);
			else
				play.value = 20-m.getEuchreRank(play.card);
		}
		else {
			int suit = m.getEuchreSuit(play.card);
			int cards = m.getEuchreSuitCount(myCards, suit);
			boolean ace = Card.hasCard(myCards, Card.ACE, suit);
			if( cards > 1 && !ace)
				play.value = 70+m.getEuchreRank(play.card);
			else if( !ace)
				play.value = 60+m.getEuchreRank(play.card);
			else if( ace && cards == 1)
				play.value = 40+m.getEuchreRank(play.card);
			else if( ace && aces > 1)
				play.value = 80+m.getEuchreRank(play.card) - (cards*2);
			else
				play.value = 20+m.getEuchreRank(play.card) - (cards*3);
		}
	}
	private void initialDefensiveLead(EuchreGameModel m, int index, GameState gs,
			PlayValue play) {
		if (gs.teamPickingUp == gs.otherTeam && m.bidder != m.dealer) {
			initialDefenseDealerOrderdToPickUp(m,index,gs,play);
		} else if (gs.teamPickingUp == gs.otherTeam && m.bidder == m.dealer) {
			initialDefenseDealerPickUp(m, index, gs, play);
		} else {
			initialDefenseDealerPickUp(m, index, gs, play);
		}
	}
	/**
	 * Opening defence in the other cases. With a strong hand, off-suit leads are preferred and
	 * trump is led only with both bowers or with left, ace and more trump. A weak hand waits.
	 */
	private void initialDefenseDealerPickUp(EuchreGameModel m, int index, GameState gs,
			PlayValue play) {
        long myCards = m.cards[index];

		int trumpCount = m.euchreSuitCount(myCards, m.trumpSuit);
		boolean rightBower = Card.hasCard(myCards, Card.JACK, m.trumpSuit);
		boolean leftBower = Card.hasCard(myCards, Card.JACK, (m.trumpSuit+2)%4);
		boolean ace = Card.hasCard(myCards, Card.ACE, m.trumpSuit);
		int aces = 0;
		for(int suit = 0; suit < 4; suit++)
			if(suit != m.trumpSuit && Card.hasCard(myCards, Card.ACE, suit))
				aces++;
		if ( rightBower || (leftBower && trumpCount>=2) || aces >= 2 || trumpCount>=3) {
			if (m.getEuchreSuit(play.card) != m.trumpSuit) {  // Helpful.
				boolean suitAce = Card.hasCard(myCards, Card.ACE, m.getEuchreSuit(play.card));
				if( !suitAce )
					play.value = Card.getRank(play.card)+40
						+ m.euchreSuitCount(myCards, m.getEuchreSuit(play.card))*4;
				else // Lead an off ace
					play.value = Card.getRank(play.card)+30
						- m.euchreSuitCount(myCards, m.getEuchreSuit(play.card)) * 3;
			}
			else {
            	// lead best of trump only with both bowers, or the left, the ace and more trump.
                if ((rightBower && leftBower) || (leftBower && ace && trumpCount > 2)) {
                	if (!rightBower && (!leftBower || !ace))
                		play.value = 150-m.getEuchreRank(play.card);
                	else
                		play.value = m.getEuchreRank(play.card)+150;
                }
                else
                	play.value = 30-m.getEuchreRank(play.card);
			}
		}
		else // hurry up, and wait!
		{
			if( m.getEuchreSuit(play.card) == m.trumpSuit) {
				play.value = m.getEuchreRank(play.card)+40;
			}
			else
			{
				if( aces < 2) {
					if( Card.hasCard(myCards, Card.ACE, m.getEuchreSuit(play.card)))
						play.value = m.getEuchreRank(play.card)+60;
					else
						play.value = m.getEuchreRank(play.card)+80;
				}
				else {
					play.value = m.getEuchreRank(play.card)+70;
				}
					
			}
		}		
	}
	/**
	 * Second seat. On the first trick, trump that would take a low off-suit card is held back by
	 * offense. A winning card scores rank + 20, and a loser scores its discard value.
	 */
	private int playSeat2(EuchreGameModel m, int index) {
		// Determine if we should try to win this card, based on
		//   whether we are offense or defense
        long cards = m.getLegalPlays(index);
        ArrayList<PlayValue> plays = makePlayArray(cards);

		int trickWinner = m.getCurrentTrickWinner();
		int winningCard = m.trick[trickWinner];

		boolean offense = onOffense(m, index);
		GameState gs = getGameState(m, index);
		int playsLeft = Card.count(m.cards[index]);
		for (PlayValue play:plays) {
			// Trump on the first trick.
			if( m.getEuchreSuit(play.card) == m.trumpSuit && playsLeft == 5) {
				if (offense) {
					if( m.getEuchreSuit(winningCard) != m.getEuchreSuit(play.card)
							&& !isAloneBid(m)
							&& m.getEuchreRank(winningCard) < 10) {
						int trumpCount = m.euchreSuitCount(m.cards[index], m.trumpSuit);
						if ( trumpCount <= 1 && m.getEuchreRank(play.card) != 14)
			    			continue;
						play.value = -20-m.getEuchreRank(play.card);
		    			continue;
					}	
				} else {
					// If in trouble, beat low trump.
					if( m.getEuchreSuit(winningCard) == m.getEuchreSuit(play.card) &&
							m.getEuchreRank(winningCard) < 12) {
                		long partnerTrump = getEuchreSuit(possibleCards[gs.myPartner], m.trumpSuit, m);
                		int partnerTrumpHigh = 0;
						// count the partner's possible bowers and trump ace.
                		if( Card.hasCard(partnerTrump, Card.JACK, m.trumpSuit))
                			partnerTrumpHigh++;
                		if( Card.hasCard(partnerTrump, Card.JACK, (m.trumpSuit+2)%4))
                			partnerTrumpHigh++;
                		if( Card.hasCard(partnerTrump, Card.ACE, m.trumpSuit%4))
                			partnerTrumpHigh++;
                		if(partnerTrumpHigh >= 2) {
                			if( m.getEuchreRank(play.card) < m.getEuchreRank(winningCard))
                		        play.value = 70-m.getEuchreRank(play.card);
                			else
                				play.value = m.getEuchreRank(play.card)+40;
                			continue; // don't consider crashing.
                		}
					}
				}				
			}
			if ( m.compareCards(winningCard, play.card) == 1 ) {// if it is better than the winning card.

				if( m.getEuchreSuit(winningCard) != m.getEuchreSuit(play.card) &&
				m.getEuchreRank(play.card) == 14 &&
				suitLead[m.getEuchreSuit(winningCard)] == 1) {
					play.value = m.getEuchreRank(play.card)/2+20;
				}
				else {
					play.value = m.getEuchreRank(play.card) + 20;
				}
            }
			else {
				play.value = calculateDiscardValue(m,index,play.card);
			}
		}	
		return getPlay(plays).card;
	}
	// third seat strategy.
	//  1. If partner has winning card, decide whether to take the lead anyway.
	//  2. If partner doesn't have winning card, win the trick.
	private int playSeat3(EuchreGameModel m, int index) {
        long cards = m.getLegalPlays(index);
        ArrayList<PlayValue> plays = makePlayArray(cards);
		int trickWinner = m.getCurrentTrickWinner();
		boolean partnerOnTop = (trickWinner == m.getPartnerIndex(index));
		int winningCard = m.trick[trickWinner];
		int seat4Index = (index+1)%4;
		int leadCard = m.trick[m.startPlayer];
		int leadSuit = m.getEuchreSuit(leadCard);
		
		long pCardsAbove = m.getEuchreCardsAbove(possibleCards[seat4Index], winningCard);
		long pTrumpCount = m.getEuchreSuitCount(possibleCards[seat4Index], m.trumpSuit);
		int pSuitCards = m.getEuchreSuitCount(possibleCards[seat4Index], leadSuit);
		boolean playedAlready = false;
		if(!partnerOnTop) { /// put the winner on top.
			playedAlready = true;
		}
		if( partnerOnTop)
		{
			if( (pTrumpCount == 0 && pCardsAbove == 0) ||
					(pCardsAbove == 0 && pSuitCards >= 2) ) // fourth seat can't beat partner.
			{
				if(wantLead(m,index))
					playedAlready=true;
				else
					playedAlready=false;
			}
			else
				playedAlready=true;
		}
		for (PlayValue play:plays) {
			if( playedAlready) {
				if( m.compareCards(winningCard, play.card) == 1 ) {// if it is better than the winning card.
				    // If the partner is on top, a card only one rank above theirs in the same suit
				    // scores lower.
				    if(  partnerOnTop && ((m.getEuchreRank(winningCard) + 1) >= m.getEuchreRank(play.card))
				    		&& m.getEuchreSuit(winningCard) == m.getEuchreSuit(play.card))
				    {
				    	play.value = 100-m.getEuchreRank(play.card);
				    }
				    else
				    	play.value = m.getEuchreRank(play.card) + 100; // best
				}
				else {
					// too low to be winning
					if( m.getEuchreSuit(play.card) == leadSuit)
						play.value = 25-m.getEuchreRank(play.card); //dump highest non-winner of suit
					else
						play.value = calculateDiscardValue(m,index, play.card); // else.
				}
			}
			else {
				play.value = calculateDiscardValue(m, index, play.card);
			}
		}
		return getPlay(plays).card;
	}
	
    /**
     * Decides whether to overtake the partner. False whenever opponents may hold trump and we hold
     * fewer than two.
     */
    boolean wantLead(EuchreGameModel m, int index) {
    	int winners = 0;
		long cards = m.cards[index];
		long otherCards = possibleCards[(index+1)%4]|possibleCards[(index+3)%4];
    	int otherTrumpCount=m.euchreSuitCount(otherCards,m.trumpSuit);
    	int myTrump = m.euchreSuitCount(cards,m.trumpSuit);
    	int trumpWinners = 0;
    	if(otherTrumpCount > 0 && myTrump < 2) return false;
    	for( int suit = 0; suit < 4 ; suit++)
    	{
    		for(int rank = 7; rank <= 12; rank++) {
    			if( Card.hasCard(cards, rank, suit)) {
    				cards++;
    				int card = Card.make(suit, rank);
    				if(m.getEuchreRank(card) >= 12) {
    					winners++;
    					trumpWinners++;
    				}
    				int above = Card.suitCountAbove(otherCards, card);
    				if( above == 0) winners++;
    			}
    		}
    	}
    	if( trumpWinners > 2 && winners > trumpWinners && trumpWinners > otherTrumpCount)
    		return true;
    	return false;
	}
	// fourth seat strategy.
	//  1. If partner has winning card, discard.
	//  2. If partner doesn't have winning card, win the trick.
	private int playSeat4(EuchreGameModel m, int index) {
		/// Playing fourth seat/
		long cards = m.getLegalPlays(index);
		ArrayList<PlayValue> plays = makePlayArray(cards);
		int trickWinner = m.getCurrentTrickWinner();
		boolean partnerOnTop = (trickWinner == m.getPartnerIndex(index));
		int winningCard = m.trick[trickWinner];
		int firstCard = m.trick[m.startPlayer];
		
		for (PlayValue play:plays) {
			if( partnerOnTop) {
				play.value = calculateDiscardValue(m,index,play.card);
			}
			else /* opponent high */ {
				if( m.compareCards(winningCard, play.card) == 1 ) {// if it is better than the winning card.
					play.value = 100-m.getEuchreRank(play.card);
				}
				else {
					if( m.getEuchreSuit(firstCard) == m.getEuchreSuit(play.card))
						play.value = 25-m.getEuchreRank(play.card);
					else
					{
						play.value = calculateDiscardValue(m,index, play.card);
					}
				}
			}
		}			
		return getPlay(plays).card;
	}
	boolean onOffense(EuchreGameModel m, int index) {
		boolean offense = false;
		if ( m.bidder == index || m.bidder == m.getPartnerIndex(index) )
		{
			offense = true;
		}
		return offense;
	}
	/**
	 * Collections.max throws on an empty list, so the list of legal plays must not be empty.
	 */
	PlayValue getPlay(ArrayList<PlayValue> plays) {

		PlayValue value = Collections.max(plays, new Comparator<PlayValue>() {
			public int compare(PlayValue o1, PlayValue o2) {
				return (o1.value > o2.value)?1:(o1.value == o2.value)? 0:-1;
			}
		});
		return value;		
	}
	// We are dumping a card in this hand.
	// bias toward short suits, lower trump, lower cards.
	int calculateDiscardValue(EuchreGameModel m, int index, int card) {
		int suitLeft=20;;
		suitLeft -= m.getEuchreRank(card);
		int cards = m.getEuchreSuitCount(m.cards[index], Card.getSuit(card));
		if( m.getEuchreSuit(card) == m.trumpSuit)
			suitLeft -=50;
		if( cards == 1 && m.getEuchreRank(card) > 10) // don't singe a high card unless you're going to win.
			suitLeft -= m.getEuchreRank(card);
		
		return suitLeft;
	}
	int getDuckCard(EuchreGameModel m, int index) {
		int card = -1;
		long cards = m.cards[index];
		cards &= m.getLegalPlays(mId);
    	
		int trickWinner = m.getCurrentTrickWinner();
		int winningCard = m.trick[trickWinner];
		int leadCard = m.trick[m.startPlayer];
		if( Card.suitCount(cards,m.getEuchreSuit(leadCard)) > 0) {
			if( Card.getLowInSuit(cards, m.getEuchreSuit(leadCard)) == -1 &&
					Card.hasCard(cards, Card.JACK, (Card.getSuit(leadCard)+2)%4)) {
				Card.make((Card.getSuit(leadCard)+2)%4,9);
			}
		}
		else {
			card = discard(m,index);
		}
		return card;
	}
	int getJustBetterCard(EuchreGameModel m, int index) {
		return -1;
	}
	// Discard. Pick off-suits bias toward short suits, with low cards.
	int discard(EuchreGameModel m, int index) {
		long cards = m.cards[index];
		cards &= m.getLegalPlays(mId);
		int card = -1;
		
		int leadCard = m.trick[m.startPlayer];
		for( int suit = 0; suit < 4; suit++)
		{
			int suitLeft=-1;
			suitLeft = m.euchreSuitCount(cards, suit);
			for(int rank = 7; rank <= 12; rank++) {
				int rankFactor = 0;
				if( Card.hasCard(cards, rank, suit)) {
					if( (suit+2)%2 == m.trumpSuit && 9 == rank)
						rankFactor-=10;
					if( suit == m.trumpSuit)
						rankFactor-=10;

					int score = rankFactor - rank;
				}
			}
		}
		
		return card;
	}

	private void playCard(GameModel m, Connection c) {
		EuchreGameModel model = (EuchreGameModel)m;
		int index = model.getIndex(mId);
		long cards = model.cards[index];
		cards &= model.getLegalPlays(mId);
		for (int s = 0; s < 4; s++) {
			for (int r = 7; r <= 12; r++) {
				if (Card.hasCard(cards, r, s)) {
					int card = Card.make(s, r);
					EuchreConnection.discard(c, model.state, card);
					return;
				}
			}
		}
	}
	
	public int playCard(GameModel model)  {
		EuchreGameModel m = (EuchreGameModel)model;
		int index = m.getIndex(mId);
		readHand(m, index);
		// Position in the trick relative to the leader, from 0 to 3. Adding 4 keeps the value from
		// going negative.
		int seatPlay = (index - m.startPlayer + 4)%4;

		int playCard=0;
		switch( seatPlay) {
		case 0:
			playCard=playSeat1(m,index);
			// Only the leader's own lead is counted here.
			suitLead[m.getEuchreSuit(playCard)]++;
			break;
		case 1:
			playCard=playSeat2(m,index);
			break;
		case 2:
			playCard=playSeat3(m,index);
			break;
		case 3:
			playCard=playSeat4(m,index);
			break;
		}
		return playCard;
		
	}
	/**
	 * A rough hand strength for a given trump. The right bower is treated as rank 14 and the left
	 * as 13 of trump. Example: right, left and ace of trump score 10 + 7 + 6 = 23.
	 */
	public int getHandValue(long cards, int trump) {
		int eval = 0;
		int numTrump = 0;
		for (int i = 0; i < 4; i++) {
			for (int j = 7; j <= 12; j++) {
				if (Card.hasCard(cards, j, i)) {
					int eSuit = i;
					int eRank = j;
					if (j == 9) {
						if (i == trump)
							eRank = 14;
						else if ((i+2)%4 == trump) 
						{
							eRank = 13;		
							eSuit = trump;
						}
					}
					//do some very loose valuing of cards.
					if( eSuit == trump) {
						numTrump++;
						switch(eRank)
						{
						case 14:
							eval+=10;
							break;
						case 13:
							eval+=7;
							break;
						case 12:
							eval+=6;
							break;
						case 11:
							eval+=5;
							break;
						case 10:
						case 8:
						case 7:
							eval+=4;
							break;
						}
					 }
					else {
						switch(eRank) // in off-suit
						{
						case 12:
							if ((i+2)%4 == trump)
								eval+=4;
							else
								eval+=5;
							break;
						case 11:
							eval+=1;
							break;
						}
					}
				}
			}
		}
		if( numTrump < 2 ) { // small chance of making the hand with one trump.
			eval = eval/2;
		}

		return eval;
	}
	/**
	 * Round-one bid: action 1 passes, 2 orders up, 3 goes alone. The threshold is 21 points after
	 * the adjustments for seat and score.
	 */
	void round1Bid(Connection c, EuchreGameModel m, int index) {
		long cards = m.cards[index];
		if( index == m.dealer)
			cards |= Card.toMask(m.upCard);
		int evalPts = getHandValue(cards, m.upSuit);
		// (index + 3) % 4 is the seat to our right, so this is true when the dealer is on our
		// right.
		int dealer = (index+3)%4;
		boolean alone = false;
		if( evalPts >= 24)
			alone=true;
		// Don't order the dealer into this sucker
		if( Card.euchreSuitCount(cards, m.upSuit) <= 1)
			evalPts =0;
		if( Card.euchreSuitCount(cards, m.upSuit) >= 4)
		{
			evalPts = 23;
			alone=true;
		}
		// the dealer gets the up-card
		if( index == m.dealer)
			evalPts+=5;
		if( m.getPartnerIndex(index)==m.dealer) //Make your partner dealer happy
			evalPts+=10;
		if(m.scores[index%2] >=8 ) /// ahead by enough, don't go alone.
			alone = false;

		// When the dealer is on the right, pass if the other suit of the same colour is as good.
		if( dealer == m.dealer && evalPts >= 21)
		{
			int suit = (m.upSuit+2)%4;
			int pts = getHandValue(cards, suit);
			if( pts >= evalPts)
				evalPts = 0; // you have a better or equivalent suit, so pass.
		}
		// if the other team is at 9, bid more readily.
		if( m.scores[(index+1)%2] == 9)
				evalPts += 5;
		
		int action = 1;
		if( evalPts >= 21) {
			action=2;
			if( alone)
				action = 3;
		}
		if( c != null)
			EuchreConnection.makeBid(c, m.state, action, 0);
	}
	/**
	 * Round-two bid: action 4 names trump and 5 goes alone, with the best suit other than the
	 * up-card suit.
	 */
	void round2Bid(Connection c, EuchreGameModel m, int index) {
		int trump = -1;
		int topPts = Integer.MIN_VALUE;
		int action = 1;
		boolean alone=false;
		for( int i = 0; i < 4; i++) // pick the best suit other than the up-card suit.
		{
			if( i == m.upSuit) continue;
			int v = getHandValue(m.cards[index],i);
			if( v > topPts) {
				trump=i;
				topPts=v;
			}
		}
		if( topPts > 24 )
			alone=true;
		if( Card.euchreSuitCount(m.cards[index], trump) > 4)
			alone=true;
		if(m.scores[index%2] >=8 ) /// ahead by enough, don't go alone.
			alone = false;
		if (topPts >= 16 )
		{
			if( alone)
				action = 5;	
			else
				action = 4;
		}
		// When the dealer is forced to name trump, the bid is made even if trump is still -1.
		if( index == m.dealer && m.screwDealer)
			action = 4;	
		
		// The seat left of the dealer picks the other suit of the same colour when holding three
		// of it, or two with value over 8.
		if( action == 1 && index == (m.dealer+1)%4)
		{
			int suit = (m.upSuit+2)%4;
			int cards = Card.suitCount(m.cards[index], suit);
			if( cards >= 3 ) {
				action = 4;	
				trump = suit;
			}
			else if (cards == 2)
			{
				topPts = getHandValue(m.cards[index],suit);
				if( topPts >8)
				{
					action = 4;	
					trump = suit;					
				}
			}
		}
		if( c != null)
			EuchreConnection.makeBid(c, m.state, action, trump);
	}
	boolean haveSureTrick(long cards, int trump) {
		boolean sure=true;
		if( !Card.hasCard(cards, Card.JACK, trump))
		{
			sure=false;
		}
		return sure;
	}
	/**
	 * Discards after picking up. The left bower is first taken out of the candidates. The lowest
	 * non-ace singleton goes first, otherwise the lowest off-suit card, and trump only as a last
	 * resort.
	 */
	void doDiscard(Connection c, EuchreGameModel m, int index) {
		int card=-1;
		long cards = m.cards[index];
		cards = cards & ~Card.toMask(Card.make((m.trumpSuit+2)%4, 9));
		for( int suit = 0; suit < 4; suit++)
		{
			if( suit == m.trumpSuit)
				continue;
			if( Card.suitCount(cards, suit) == 1)
			{
				int pCard = Card.getLowInSuit(cards, suit);
				if( Card.getRank(pCard) < Card.ACE) {
					if( card < 0 || Card.getRank(pCard) < Card.getRank(card) )
						card = pCard;
				}
			}	
		}
		if( card < 0 ) // if you don't have any singletons, short-suit the lowest card.
		{
			for( int suit = 0; suit < 4; suit++)
			{
				if( suit == m.trumpSuit)
					continue;
				int pCard = Card.getLowInSuit(cards, suit);
				if( pCard >= 0 && (card < 0 || Card.getRank(pCard) < Card.getRank(card)) )
					card = pCard;
			}
			if( card >= 0)
				EuchreConnection.discard(c, m.state, card);
			else {// last resort, short trump.
				card = Card.getLowInSuit(cards, (m.trumpSuit));
				EuchreConnection.discard(c, m.state, card);
			}
		}
		else
		{
			EuchreConnection.discard(c, m.state, card);
		}
	}
	int doMinMaxSearch() {
		return -1;
	}
}
