/*
 * Chooses bids, passed cards and card plays for one computer Spades seat, reading a
 * SpadesGameModel and answering through SpadesConnection. makePlay is the entry point. After a
 * trick is won it runs setup and readHand, which strip played cards from cardsInDeck and from the
 * per-seat possibleCards masks. On this seat's turn it bids (getBlindBid, getBid), plays
 * (playCard) or passes (getCardsToPass). playCard refreshes the per-trick fields through setup and
 * picks an objective from the team's trick counts. It then hands off to the nil, nil-cover,
 * nil-defense or seat-specific routines, most of which end in playLowOrDiscard. The tracking state
 * lasts across calls, is cleared by resetHand at bidding and on the first trick, and is persisted
 * by save and restore.
 */
package com.allatra.spades;

import com.allatra.card.Card;
import com.allatra.common.game.Connection;
import com.allatra.common.game.DebugLog;
import com.allatra.common.game.GameModel;
import com.allatra.common.game.GameStrategy;
import com.allatra.util.Log;
import com.nullwire.trace.DefaultExceptionHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class SpadesStrategy extends GameStrategy
{
	/**
	 * Codes for objective. setup resets it to kObjectiveUnknown on every call, and playCard then
	 * chooses kObjectiveTakeTricks or kObjectiveAvoidBags. The seat routines switch to
	 * playNil-style ducking when it is kObjectiveAvoidBags.
	 */
	static final int kObjectiveUnknown = 0;
	static final int kObjectiveTakeTricks = 1;
	static final int kObjectiveAvoidBags = 2;
	static final int kObjectiveSetNil = 3;
	static final int kObjectiveCoverNil = 4;
	static final int kObjectivePlayNil = 5;
	/**
	 * Seat number of this player, taken from model.getIndex(mId). makePlay and getBid refresh it
	 * before anything else reads it.
	 */
	int index;
	/**
	 * Sum of the non-nil bids of this seat and, in partnership games only, of the partner;
	 * recomputed by setup.
	 */
	int teamBid;
	/**
	 * Seats on either side, set by setup as (index+3)%4 and (index+1)%4; for index 0 that gives
	 * rho 3 and lho 1.
	 */
	int rho;
	int lho;
	/**
	 * Partner seat from model.getPartnerIndex; playCard treats -1 as a game without partners.
	 */
	int partnerIndex;
	/**
	 * Seat opposite this one, set by playCard only when partnerIndex is -1, so that in a
	 * no-partner game the across player also counts as an opponent for nil and ruff checks.
	 */
	private int acrossIndex;
	int objective = kObjectiveUnknown;
	
	/**
	 * resetHand starts it as the full deck minus this seat's hand, and readHand clears each card
	 * as it appears in a trick, so it never holds own or played cards.
	 */
	long   cardsInDeck;			//library of cards yet to be played this hand
	/**
	 * Card played by model.startPlayer in the current trick, or -1 when there is no start player;
	 * set by setup and used as the led card by every follow-up routine.
	 */
	int cardLed = -1;
	
	/**
	 * Per-seat bitmask of cards each seat may still hold. resetHand seeds every other seat with
	 * all unseen cards and this seat with its own hand. readHand then narrows it by removing
	 * played cards, removing a whole suit when a seat fails to follow, and removing ranks a nil
	 * bidder showed it lacks. makePlay also narrows the partner's mask from the partner's passed
	 * cards.
	 */
	long  possibleCards[] = new long[4];
	/**
	 * Seeded by resetHand with the same unseen-card mask as possibleCards; readHand removes each
	 * played card from it and from knownCards.
	 */
	long likelyCards[] = new long[4];
	long knownCards[] = new long[4];
	/**
	 * Per-suit count of tricks led in that suit this hand. readHand adds one only once the trick
	 * has a winner, so each trick counts once. Heuristics such as "3 - suitLead" use it to
	 * estimate how many rounds of a suit are left.
	 */
	int   suitLead[] = new int[4];
	
	/**
	 * Signal state, set back to false or -1 by resetHand and written and read by save and restore.
	 */
	boolean spadesLeadRequest = false;
	int    partnerAttitude = -1;
	int    comeOnSignal = -1;
	int    disinterestSignal = -1;
	boolean signalling = false;
	/**
	 * Number of this seat's spades that getBid did not count as sure tricks (spadeCount -
	 * counted). playSeat1EvaluteSuit treats a positive value as spare spades and favours leading
	 * short suits.
	 */
	int bidCuts = 0;
	
	/**
	 * Serialises the tracking state into dst under keys that restore reads back with the same
	 * spelling, including "disintersetSignal". knownCards is not written. A JSONException is
	 * swallowed, so dst may end up only partly filled.
	 */
	@Override
	public void save(JSONObject dst) 
	{
		try {
			dst.put("cardsInDeck", cardsInDeck);
			for (int i=0; i<4; i++)
			{
				// accumulate puts a plain value on the first call and turns the key into a JSON
				// array on later calls, so four calls per key give arrays indexed by seat or suit,
				// as restore expects.
				dst.accumulate("possibleCards", possibleCards[i]);
				dst.accumulate("likelyCards", likelyCards[i]);
				dst.accumulate("suitLead", suitLead[i]);
			}
			dst.put("spadesLeadRequest", spadesLeadRequest);
			dst.put("partnerAttitude", partnerAttitude);
			dst.put("comeOnSignal", comeOnSignal);
			dst.put("disintersetSignal", disinterestSignal);
			dst.put("signalling", signalling);
			dst.put("bidCuts", bidCuts);
		} catch (JSONException e) {

		}
		
	}
	
	/**
	 * Reads back what save wrote, using the same keys and the four-element arrays. On a
	 * JSONException it prints the trace and stops, so fields read before the missing key keep
	 * their new values and later ones keep their old values.
	 */
	@Override
	public void restore(JSONObject src)
	{
		try {
			cardsInDeck = src.getLong("cardsInDeck");
			for (int i=0; i<4; i++)
			{
				possibleCards[i] = src.getJSONArray("possibleCards").getLong(i);
				likelyCards[i] = src.getJSONArray("likelyCards").getLong(i);			
				suitLead[i] = src.getJSONArray("suitLead").getInt(i);
			}
			spadesLeadRequest = src.getBoolean("spadesLeadRequest");
			partnerAttitude = src.getInt("partnerAttitude");
			comeOnSignal = src.getInt("comeOnSignal");
			disinterestSignal = src.getInt("disintersetSignal");
			signalling = src.getBoolean("signalling");
			bidCuts = src.getInt("bidCuts");
						
		} catch (JSONException e) {
			e.printStackTrace();
		}		
	}
	
	/**
	 * Dispatches one model update. A finished trick only updates tracking state. Otherwise, when
	 * it is this seat's turn, it bids or plays depending on model.state. Passing is checked
	 * afterwards for any seat flagged in passingPlayers, whether or not it is this seat's turn.
	 */
	@Override
	public void makePlay(GameModel m, Connection c) 
	{
		DebugLog.reset();

		SpadesGameModel model = (SpadesGameModel)m;

    	index = model.getIndex(mId);

    	// A trick winner means the trick is complete, so the cards are recorded for inference and
    	// no move is made. setup must run first because readHand starts from cardLed.
    	if (model.trickWinner >= 0)
    	{
    		setup(model);
    		readHand(model);
    	}
    	else 
    	{
        	// Bids and plays are only produced on this seat's turn.
        	if (model.getCurrentPlayer() == index)
        	{
                switch (model.state) {
                // Without a connection nothing is sent, but setup and resetHand
                // still run so the tracking state starts fresh.
                case SpadesGameModel.BIDDING:
            		setup(model);
            		resetHand(model,index);
                	if (null == c)
                	{
                		//do nothing
                	} 
                	else if (!model.showCards[index]) {
                		boolean blind = getBlindBid(model);
                		if (blind)
                		{
                			// getBlindBid maps a partner's blind nil bid back to nil.
                			SpadesConnection.makeBid(c, 0, SpadesGameModel.blind_nil);
                		} else 
                		{
                			SpadesConnection.showCards(c);
                		}
                	} else 
                	{
                		int bid = getBid(model);
                		SpadesConnection.makeBid(c, 0, bid);
                	}
                	break;
                case SpadesGameModel.TRICK_TACKING:   
                	// Trick numbers start at 1 and 13 is the last trick of a hand, so 14 means the
                	// hand is over and no card is chosen.
                	if (model.trickNumber == 14) return;
                	if (model.trickNumber == 1)
                	{
                		// Tracking is rebuilt from the dealt hand at the start of play, after any
                		// passing, so possibleCards starts from the final hand.
                		resetHand(model,index);                		
                		// Runs when this seat passed cards and its partner bid nil. Every card the
                		// partner passed removes that rank and all higher ranks of its suit, up to
                		// rank 14, from the partner's possible cards. If the partner passed a
                		// rank-9 heart, hearts of rank 9 through 14 are assumed absent.
                		if (model.passingCards[index] > 0 && model.isNilBid(partnerIndex))
                		{
                			//process signals received!
                			long receivedCards = model.passingCards[partnerIndex];
                			for (int suit=0; suit < 4; suit++)
                			{
                				for (int rank = 0; rank <= 15; rank++)
                				{
                					if (Card.hasCard(receivedCards, rank, suit))
                					{
                						for (int r = rank; r < 15; r++)
                						{
                							possibleCards[partnerIndex] &= ~Card.toMask(Card.make(suit,r));
                						}
                					}                				
                				}
                			}
                		}
                	}
                	DebugLog.log("makePlay: playCard");
            		// The first result is checked against the hand. A card not held triggers one
            		// more playCard call, and a -1 result triggers another.
            		int card = playCard(m);
            		//test card
            		if (!Card.hasCard(model.cards[index], card))
            		{
            			card = playCard(m);
            		}
            		
            		
            		if (card==-1) {
            			card=playCard(m);
            		}
                	// A null connection still lets the choice be computed, and tracking is
                	// updated, without anything being sent.
                	if (c != null) SpadesConnection.playCard(c, card);				
                	break;
                case SpadesGameModel.PassedCards:
                	break;
                default:
                	Log.e("makePlay", "other");
                	break;	
                }           		
        	}
        	
        	if (model.state == SpadesGameModel.PASSING)
            {
            	// passingPlayers holds one bit per seat still to pass; seat 2 tests bit value 4.
            	if ((model.passingPlayers& (1<<index))>0)
            	{
            		long passCards = getCardsToPass(model);
            		SpadesConnection.passCards(c, passCards);
            	}
            }        	
        }
	}
	
	/**
	 * Decides a blind nil bid before the cards are seen. It uses the partner's bid, the table
	 * total, the score difference and whether cards will be passed. With passing, any of three
	 * tests makes it true: table 11+ with partner 4+ and diff under 40; partner 7+ with diff under
	 * -50; or partner 4+ with table over 8 and diff under -200. Without passing the tests are
	 * stricter, for example partner 6, table 9 and diff -120 returns true.
	 */
	public boolean getBlindBid(SpadesGameModel model)
	{
		boolean blind = false;
		int partnerBid = -1;
		if (partnerIndex >= 0){ partnerBid = model.bids[model.getPartnerIndex(index)];}
		// A partner who bid blind nil is scored as a plain nil bidder for the thresholds below.
		if (partnerBid == SpadesGameModel.blind_nil) partnerBid = SpadesGameModel.nil;
		
		int tableBid = model.getTableBid();
		int scoreDiff = model.getScoreDiff(index);
		int passing = model.getNumCardsToPass();
				
		if (passing > 0)
		{
			if (tableBid >= 11 && partnerBid >= 4 && scoreDiff < 40) blind = true;
			if (partnerBid >= 7 && scoreDiff < -50) blind = true;
			if (partnerBid >= 4 && tableBid > 8 && scoreDiff < -200) blind = true;
		} else {
			if (scoreDiff < -100 && partnerBid >= 6 && tableBid >= 8) blind = true;
			if (scoreDiff < -150 && partnerBid >= 4 && tableBid >= 10) blind = true;
		}
		return blind;
	}
	
	/**
	 * Picks the cards a nil bidder passes. Each pass re-scores the four suits on the hand that
	 * remains and passes the highest card of the riskiest suit. Later suits win ties, because the
	 * test is >=. suicide and doubleNil stay false here, so side suits use the normal scoring and
	 * the spade score only uses the opponent-nil flag.
	 */
	public long getNilPass(SpadesGameModel model)
	{
		int numCardsToPass = model.getNumCardsToPass();
		boolean doubleNil = false;
		boolean suicide = false;
		int partnerBid = model.bids[model.getPartnerIndex(index)];
		boolean opponentsNil = false;
		if (model.isNilBid(rho) || model.isNilBid(lho))
		{
			opponentsNil = true;
		}
		
		int nilRisk = 0;
		int cardToPass = 0;
		long passCards = 0;
		long cards = model.cards[index];
		
		for (int i = 0; i < numCardsToPass; i++)
		{
			nilRisk = 0;
			for (int suit=0; suit < 4; suit++)
			{
				int suitRisk = 0;
				// One is added to the spade risk, so a spade suit that scores the same as a side
				// suit is chosen before it.
				if (suit == Card.SPADES)
				{
					int spadeRisk = getNilSpadeRisk(model, cards, suicide, partnerBid, opponentsNil);
					suitRisk = spadeRisk+1;
				} else {
					int card = getSuitNilRisk(model, cards, suit, doubleNil);
					suitRisk = card;
				}
				int highCard = Card.getHighInSuit(cards, suit);
				if (highCard >= 0 && suitRisk >= nilRisk)
				{
					nilRisk = suitRisk;
					cardToPass = highCard;
				}
			}
			passCards |=  Card.toMask(cardToPass);
			// Removing the cards already chosen makes the next round score the hand that is left,
			// so the same card is not picked twice.
			cards &= ~passCards;
		}
		
		return passCards;
		
	}
	
	/**
	 * Chooses the cards to pass. A nil bidder hands off to getNilPass. Otherwise each round passes
	 * the lowest card of the suit with the smallest weight, so cheap low cards in weak side suits
	 * go first.
	 */
	public long getCardsToPass(SpadesGameModel model)
	{
		int cardsToPass = model.getNumCardsToPass();
		boolean nilBid = false;
		long passCards = 0;
		long cards = model.cards[index];

		if (model.isNilBid(index))
		{
			nilBid = true;
		}
		
		if (nilBid)
		{
			passCards = getNilPass(model);
		}
		else
		{
			for (int i =0 ; i < cardsToPass; i++)
			{
				int lowCard = -1;
				int cost = Integer.MAX_VALUE;
				for (int suit=0; suit< 4; suit++)
				{			
					int suitLowCard = Card.getLowInSuit(cards, suit);
					if (suitLowCard != -1)
					{
						int weight = 0;				
						int rank = Card.getRank(suitLowCard);
						
						// The weight starts at 13 minus the number of unseen cards above this low
						// card. A low card with 10 unseen cards above it starts at 3, and one with
						// 2 above starts at 11.
						weight = 13 - Card.suitCountAbove(cardsInDeck, suitLowCard);
						
						// Spades get +30, so they are passed only after every side suit has scored
						// higher.
						if (suit == Card.SPADES){ 
							weight += 30;
						}

						// Length above each fixed rank threshold raises the cost of breaking up
						// that suit. No cards above the lower threshold lowers it by 2, more than
						// two raises it by that count, and the higher threshold adds 2, 5 or 7 for
						// one, two or three-plus cards.
						int commandCount = Card.suitCountAbove(cards, Card.make(suit,6)*2);
						if (commandCount == 0) weight -=2;					
						if (commandCount > 2) weight+=commandCount;

						commandCount = Card.suitCountAbove(cards, Card.make(suit,8)*2);
						if ( commandCount >= 3) weight += 7;
						else if ( commandCount == 2) weight += 5;
						else if ( commandCount == 1) weight += 2;
												
						// The first suit holding a card is always accepted, so lowCard is set
						// whenever any card remains; after that, only a strictly cheaper suit
						// replaces it.
						if (lowCard == -1 || weight < cost)
						{
							cost = weight;
							lowCard = suitLowCard;
						}
					}
				}

				passCards |=  Card.toMask(lowCard);
				cards &= ~passCards;
			}
		}
		return passCards;
	}
		
    /**
     * Clears all tracking for a new hand from the full deck and this seat's dealt cards. It must
     * run before getBid, which reads cardsInDeck, and before play starts.
     */
    private void resetHand(SpadesGameModel m, int index)
    {
		long fullDeck = m.getFullDeck();
		long playerCards = m.cards[index];
		
		cardsInDeck = (fullDeck & (~playerCards));
		for (int i=0; i< 4; i++)
		{
			possibleCards[i] = fullDeck & (~playerCards);
			likelyCards[i] = fullDeck & (~playerCards);
			suitLead[i] = 0;
		}		
		// This seat's own entry holds its real hand rather than the unseen cards.
		possibleCards[index] = playerCards;
		spadesLeadRequest = false;
		partnerAttitude = -1;
		comeOnSignal = -1;
		disinterestSignal = -1;
		signalling = false;
    }
		
	/**
	 * Per-trick view set by setup: the seat and card currently winning the trick, or -1 when no
	 * card has been played.
	 */
	int sureWinner;
	int winningPlayer;
	int winningCard;
	
	/**
	 * Recomputes the per-trick fields from the model. Every play routine reads cardLed,
	 * winningCard, rho, lho and partnerIndex, so this must run before any of them, and playCard
	 * and makePlay both call it first. Nil bids add nothing to teamBid.
	 */
	private void setup(SpadesGameModel m)
	{
		objective = kObjectiveUnknown;
		sureWinner = 0;
      	rho = (index+3)%4; 
      	lho = (index+1)%4;      	
      	partnerIndex = m.getPartnerIndex(index);
      	cardLed = -1;
      	// With no start player there is no trick yet, and cardLed stays -1.
      	if (m.startPlayer != -1)
      	{
      		cardLed = m.trick[m.startPlayer];
      	}
    	winningPlayer = m.getCurrentTrickWinner();
    	winningCard = -1;
    	if (winningPlayer >= 0){  winningCard = m.trick[winningPlayer];}    	
    	
    	teamBid = 0;
    	if (m.partner)
    	{
			teamBid += m.isNilBid(partnerIndex) ? 0 : m.bids[partnerIndex];
    	}
		teamBid += m.isNilBid(index) ? 0 : m.bids[index];
	}
	
	/**
	 * Replays the trick in seat order from startPlayer and stops at the first empty slot. Each
	 * card is cleared from the deck and from every seat's masks. A seat that did not follow the
	 * led suit loses that whole suit from possibleCards, and a nil bidder who ducked loses the
	 * ranks it evidently lacks. The local suitLead shadows the field, so the field is reached
	 * through this.suitLead.
	 */
	private void readHand(SpadesGameModel m)
	{
		int suitLead = -1;
		// highCard tracks the card currently winning and starts at cardLed, so the first card is
		// compared with itself.
		int highCard = cardLed;
		for (int i=0; i< 4; i++)
		{
			int index = (m.startPlayer+i)%4;
			int card = m.trick[index];
			if (card < 0) break;
			if (suitLead < 0)
			{ 
				suitLead = Card.getSuit(card);
				// Only a finished trick bumps the per-suit lead count, so an update that arrives
				// in mid-trick does not count the same trick twice.
				if (m.trickWinner >= 0)
				{
					this.suitLead[suitLead]++;
				}
			}
			long cardsToClear = Card.toMask(card);
			cardsInDeck &= (~(cardsToClear));
			
			// A nil bidder whose card does not beat the current high card is assumed to have
			// ducked under it as closely as possible, so ranks between its card and the high card
			// are removed. When it discarded off-suit, end is 15 and every rank of that suit from
			// its card upward is removed. For example, a winning rank-10 heart and a nil rank-6
			// heart remove hearts of rank 6 through 9.
			if (m.isNilBid(index))
			{
				if (m.compareCards(highCard, card) < 0)
				{
					int start = Card.getRank(card);
					int end = Card.getRank(highCard);
					if (Card.getSuit(card) != Card.getSuit(highCard)) {end = 15;}
					for (int r = start; r < end; r++)
    				{
    					possibleCards[index] &= ~Card.toMask(Card.make(Card.getSuit(card),r));
    				}					
				}				
			}
						
			// compareCards(highCard, card) > 0 promotes the new card to high, so the nil test
			// above runs when this comparison goes the other way.
			if (m.compareCards(highCard, card) > 0){highCard = card;}			
			
			//remove this card
			for(int x = 0; x < 4; x++)
			{
				possibleCards[x] &= ~(cardsToClear);
				likelyCards[x] &= ~(cardsToClear);
				knownCards[x] &= ~(cardsToClear);
			}
			
			//did this player have this suit?
			if (Card.getSuit(card) != suitLead){
				//remove suit lead from possibleCards
				possibleCards[index] = Card.clearSuit(possibleCards[index], suitLead);
			}
		}
	}
	
    /**
     * Chooses a legal card for this seat. It finds the seat position in the trick and which nil
     * bids are still intact, then tries nil play, then nil cover. Next it sets objective from team
     * and opponent trick counts, tries nil defense, and finally hands off to the seat routine. A
     * -1 result or any exception falls back to the highest-ranked legal card. The local
     * partnerIndex shadows the field.
     */
    public int playCard(GameModel m)
    {
    	DebugLog.log("playCard");
    	SpadesGameModel model = (SpadesGameModel)m;
    	
    	setup(model);

    	int card = -1;
    	// cards is limited to legal plays, so every fallback below returns a card that may be
    	// played.
    	int index = model.getIndex(mId);    	
    	int partnerIndex = model.getPartnerIndex(index);
    	
    	if (this.partnerIndex == -1)
    	{
    		acrossIndex = (index+2)%4;
    	}
    	
    	long cards = model.cards[index];
		cards &= model.getLegalPlays(mId);

    	try 
    	{
			// seat is 1 for the leader and counts up in play order; with startPlayer 3 and index 1
			// the loop steps 3 to 0 to 1, giving seat 3.
			int seat=1;
			for (int cur=model.startPlayer ; cur != index; cur = (cur+1)%4)
			{
				seat++;
			}
				
			// A nil that has already taken a trick is lost, so it is no longer protected or
			// attacked.
			boolean nilBid = model.isNilBid(index);
			if (model.tricksWon[index] > 0){nilBid = false;}
			
			boolean partnerNilBid = false;
			if (partnerIndex >= 0)
			{
				partnerNilBid = model.isNilBid(partnerIndex);
				if (model.tricksWon[model.getPartnerIndex(index)] > 0){partnerNilBid = false;}
			}
			boolean oppNilBid = false;
			// An opponent nil only matters while that opponent has won no tricks; without partners
			// the across seat is also an opponent.
			if (model.isNilBid(rho) && model.tricksWon[rho] == 0 || 
				model.isNilBid(lho) && model.tricksWon[lho] == 0)
			{
				oppNilBid = true;
			}
			if (!model.partner)
			{
				oppNilBid |= model.isNilBid(acrossIndex) && model.tricksWon[acrossIndex] == 0;
			}
			
			// Own nil comes first and partner's nil second; each returns at once when it finds a
			// card.
			if (nilBid)
			{
				card = playNil(model, seat);
				if (card != -1) return card;
			}
			
			if (partnerNilBid)
			{
				card = playNilCover(model, seat);
				if (card != -1) return card;
				
				card = playNilCover(model, seat);
			}
			
			objective = kObjectiveTakeTricks;

			// Totals are for the team; without a partner only this seat's figures count.
			int tricksNeeded = model.tricksNeeded(index);						
			if (partnerIndex >= 0){ tricksNeeded += model.tricksNeeded(partnerIndex);}

			int tricksTaken = model.tricksTaken(index);
			if (partnerIndex >= 0){ tricksTaken += model.tricksTaken(partnerIndex);}
			
			// Opponent needs are summed only when lho still needs tricks.
			int oppTrickNeeded = model.tricksNeeded((index+1)%4);				
			if (oppTrickNeeded > 0)
			{
				oppTrickNeeded += model.tricksNeeded((index+3)%4);
			}			
		
			int spadeTricks = getMasterCountInSuit(model.cards[index], Card.SPADES);
			// tricksLeft counts tricks after the current one. tricksToSet is how many more tricks
			// the opponents still need beyond what lho and rho have taken.
			int tricksLeft = 13 - model.trickNumber;
			int tricksToSet = oppTrickNeeded - model.tricksTaken((index+1)%4) - model.tricksTaken((index+3)%4);		
						
			// A spade that is winning, with no higher spade unseen or in this hand, settles the
			// trick. It is credited to the team if the partner holds it; otherwise one trick fewer
			// is left to play for.
			if (winningCard >=0 && Card.getSuit(winningCard) == Card.SPADES)
			{
				if (Card.getCardsAbove(cardsInDeck, winningCard) == 0 &&
					  Card.getCardsAbove(model.cards[index], winningCard)==0)
				{
					if (winningPlayer != this.partnerIndex)
					{
						tricksLeft--;
					} else {
						tricksTaken++;
					}
				}
			}
			
			// oppSet is true when the team's taken tricks plus its master spades leave the
			// opponents fewer than their need. With 5 taken, 3 masters and opponents needing 6,
			// the total is 14 > 13.
			int tableCount = oppTrickNeeded + tricksNeeded;
			boolean oppSet = false;
			if (tricksTaken + spadeTricks + oppTrickNeeded > 13)
			{
				oppSet = true;
			}
			
			//need to do logic to determine if we need to set
			if (tricksTaken + spadeTricks >= tricksNeeded &&
				(tricksToSet <= 0 || tableCount <= 11 || oppSet))
			{
				// Chosen when the team's bid looks covered by tricks taken plus master spades and
				// there is no reason to keep taking tricks for a set.
				objective = kObjectiveAvoidBags;
			} 
			
			// When the bid can no longer be reached, the seat keeps taking tricks to set the
			// opponents if they still need one or more, and otherwise ducks. With 2 taken, 3 left
			// and 7 needed, 2+3+1 = 6 < 7.
			if (tricksTaken + tricksLeft + 1 < tricksNeeded) 
			{
				if (tricksToSet >= 1)
				{
					objective = kObjectiveTakeTricks; //set opponents
				} else 
				{
					objective = kObjectiveAvoidBags;
				}				
			}

			if (oppNilBid)
			{
				// Nil defense is used when the team's own contract is low, already made, or easily
				// within the remaining tricks, or when the team needs fewer than 9 and the table
				// total is 10 or less.
				if ((tricksNeeded < 7 || tricksNeeded - tricksTaken == 0) && 
						(tricksNeeded <= 0 || tricksNeeded <= 4 || (tricksNeeded - tricksTaken + 1) < tricksLeft) ||
					    (tricksNeeded < 9 && tableCount <= 10))
				{
					card = playNilDefense(model, seat);
				}
			
				if (card != -1){ return card;}
			}
		
			if (seat == 1) 	{ card = playSeat1(model); }
			else if (seat == 2) { card = playSeat2(model); }
			else if (seat == 3) { card = playSeat3(model); }
			else if (seat == 4) { card = playSeat4(model); }
		
			// The fallback scans suits and ranks in order. >= lets a later suit with an equal rank
			// replace the earlier one, so the highest rank in the highest suit number wins.
			if (card==-1)
			{
				for (int i=0; i< 4; i++)
				{
					for (int r = 0; r <= 15; r++)
    				{
						if (Card.hasCard(cards, r, i))
						{
							if (card == -1 || r >= Card.getRank(card))
							{
								card = Card.make(i, r);
							}
						}
    				}
				}
			}
		} catch (Exception ex)
		{
	        // The report bundles the model log, the exception, the debug log and the model JSON so
	        // that the failing position can be replayed from it.
	        StringBuilder exceptionReport = new StringBuilder();
	        exceptionReport.append("\n--Model Log--\n");
	        exceptionReport.append(model.mLog.toString());
            exceptionReport.append("\n-- EX--\n");
	        exceptionReport.append(ex.toString());
	        exceptionReport.append("\n");
	        
	        exceptionReport.append("\n-----Debug Log-----\n");
	        exceptionReport.append(DebugLog.sb.toString());
	        
	        if (null != model)
	        {
	        	exceptionReport.append("\n------Model JSON----\n");
	        	try {
	        		JSONObject json = model.serialize();
	        		exceptionReport.append(json.toString(4));
	        	
	        	} catch (JSONException ex1) { ex1.printStackTrace();}

	        }
	        
	        Exception e = new Exception(exceptionReport.toString());
	        DefaultExceptionHandler eh = new DefaultExceptionHandler(null);
            eh.caughtException(Thread.currentThread(), e, "SpadesStrategy::playCard");
			
			// After reporting, the same highest-rank fallback is applied so that the caller still
			// receives a legal card.
			for (int i=0; i< 4; i++)
			{
				for (int r = 0; r <= 15; r++)
				{
					if (Card.hasCard(cards, r, i))
					{
						if (card == -1 || r >= Card.getRank(card))
							{
								card = Card.make(i, r);
							}

					}
				}
			}
		}
			
		return card;
    }
    
    /**
     * Tries to make an opponent nil bidder take a trick. nilSeat is the last nil opponent found in
     * the order lho, across (only without partners), rho, so rho wins when both neighbours bid
     * nil. It leads cards the nil must cover, stays under the nil when the nil is winning, and
     * plays high or discards once the nil has played.
     */
    int playNilDefense(SpadesGameModel m, int seat)
	{
    	DebugLog.log("play nil defense");
   	
    	int card = -1;
    	long cards = m.cards[index];
    	
    	String cString = Card.getCardString(cards);
    	Log.e("play nil Cover", cString);
    	
		cards &= m.getLegalPlays(mId);
    	
    	cString = Card.getCardString(cards);
    	Log.e("play nil Cover", cString);

		int nilSeat = 0;
		if (m.isNilBid((index+1)%4))
			nilSeat = (index+1)%4;
		if (!m.partner && m.isNilBid((index+2)%4))
			nilSeat = (index+2)%4;
		if (m.isNilBid((index+3)%4))
			nilSeat = (index+3)%4;
		
		// nilCard is the nil bidder's card in this trick, or -1 if it has not played yet, which is
		// what splits the seat 2 and 3 logic.
		int nilCard = m.trick[nilSeat];		
		int cover = -1;
		// In partnership games cover is the nil bidder's partner, whose voids make leads more
		// dangerous for the nil.
		if (m.partner) { cover = (nilSeat+2)%4; }
		
		if (seat == 1)
		{	
			//start with lowest card
			//find the best low card worth playing
			int lowValue = -1;
		
			for (int i = 0; i < 4; i++)
			{
				// The candidate lead is the second-lowest card, or the lowest when the suit is a
				// singleton or has been led before. Keeping a low card back only helps while the
				// suit is still fresh.
				int low = 2;
				if (Card.suitCount(cards, i) == 1 ||
						suitLead[i] >= 1){ low = 1; }
				
				int lowP = Card.getXLowInSuit(cards, low, i);

				if (lowP >= 0)
				{
					// Score starts at 100 and loses 3 per rank, so a rank-3 candidate starts at
					// 91. A void nil bidder costs 175, and the nil's possibleAbove count is added
					// back.
					int cardValue = 100;
					int rhoCount = Card.suitCount(possibleCards[nilSeat],i);
					cardValue -= Card.getRank(lowP)*3;

					//nil player is void in this suit
					if (rhoCount == 0) { cardValue-=175;}
					int possibleAbove = Card.suitCountAbove(possibleCards[nilSeat],i);
					
					cardValue += possibleAbove;
					
					//if spaded, up to me to smoke
					if (i == Card.SPADES && rhoCount > 0 && Card.suitCount(cardsInDeck, Card.SPADES)==4 &&
					    Card.suitCount(cards, i) >= 3 && Card.suitCount(possibleCards[nilSeat],i)>=2
					)
					{
						int secondLowest = Card.getXLowInSuit(cards, 2, Card.SPADES);
						if (Card.suitCountAbove(possibleCards[nilSeat], secondLowest)>=1)
						{
							lowP = secondLowest;
							cardValue += 90;
						}
					}
					
					//long suit, lead the lowest
					if (Card.suitCount(cards, i) >= 6 && rhoCount > 0)
					{
						// With six or more cards of a suit the nil still holds, the lowest card is
						// taken, with a value of 200 minus its rank.
						card = Card.getLowInSuit(cards, i);
						cardValue = 200 - Card.getRank(card);
					}					
					
					// A suit the cover is void in, but where the nil may hold higher cards, gains
					// 70, since the cover cannot rescue the nil there.
					if (cover >=0)
					{
						//don't kill off cover?
						int count = Card.suitCount(possibleCards[cover],i);
						if (count == 0 && possibleAbove > 0)
						{
							cardValue+=70;
						}
					}					
					
					// A suit the partner is void in while the nil may still follow gains 90.
					if (partnerIndex >= 0)
					{
						int count = Card.suitCount(possibleCards[partnerIndex],i);
						if (count == 0 && rhoCount > 0)
						{
							cardValue+=90;
						}					
					}

					// Holding two or more cards above the rank-8 mark adds 10, so such a suit is
					// favoured for the lead.
					if (Card.getCardsAbove(cards, Card.make(i, 8)) >= 2)
					{ //something good, don't bump
						cardValue += 10;
					}
					if (card == -1 || cardValue > lowValue)
					{
						card = lowP;
						lowValue = cardValue;
					}
				}
			}
		}
		else if (seat == 2 || seat == 3)
		{
			// trumped means the winning card is not of the led suit. In that case cardsBelow
			// becomes every held card of the led suit, since none of them can beat the winner.
			int high = -1;
			boolean trumped = false;
			if (Card.getSuit(winningCard) != Card.getSuit(cardLed))
			{
				trumped = true;
			}
		
			long cardsBelow = Card.getCardsBelow(cards,winningCard);
			if (Card.getSuit(winningCard) != Card.getSuit(cardLed))
			{
				cardsBelow = Card.getSuit(cards, Card.getSuit(cardLed));				
			}
		
			// With the nil winning, the seat stays under it with the highest card that still
			// loses. If void in the led suit, it uses playNil to discard.
			if (winningPlayer == nilSeat)
			{
				//nil player is winning!
				if (cardsBelow > 0)
				{
					return Card.getHighInSuit(cardsBelow, Card.getSuit(cardLed));
				}
			
				if (Card.suitCount(cards, Card.getSuit(cardLed)) == 0)
				{
			    	return playNil(m, seat);
				}
			}
		
			if (nilCard == -1)
			{
				if (trumped)
				{
					high = Card.getHighInSuit(cards, Card.getSuit(cardLed));
				} else
				{
					// When the nil has yet to play and nothing is trumped, the seat wins cheaply
					// with the lowest card above the winner. This only happens if that card has
					// the same count of unseen cards above it as the winner, meaning no unseen
					// card lies between them.
					long spOver = Card.getCardsAbove(cards, winningCard);
					int winHigh = Card.getLowInSuit(spOver, Card.getSuit(cardLed));
					if (winHigh > 0 && Card.suitCountAbove(cardsInDeck, winningCard) == Card.suitCountAbove(cardsInDeck, winHigh))
					{
						high = winHigh;	
					}
					
					if (high != -1) return high;
				}
			
				if (cardsBelow > 0)
				{
					high = Card.getHighInSuit(cardsBelow, Card.getSuit(winningCard));
				}
			
				if (high != -1) return high;
			
				// These are counts of cards the nil may hold above and below the led card. They
				// decide whether ducking is safe or whether a spade should be used.
				int rhoUnknownAbove = Card.suitCountAbove(possibleCards[nilSeat], cardLed);
				int rhoUnknownBelow = Card.suitCardsBelow(possibleCards[nilSeat], cardLed);
			
				// When the nil can no longer beat the led card, or the trick is trumped, the seat
				// ducks with its highest card below. If the nil may still have lower cards of the
				// suit, it plays its top spade.
				if (trumped || rhoUnknownAbove == 0)
				{
					high = Card.getHighInSuit(cardsBelow, Card.getSuit(cardLed));
					if (high != -1) return high;
					
					if (rhoUnknownBelow > 0)
					{
						boolean rhoMightTrump = Card.suitCount(possibleCards[nilSeat], Card.getSuit(cardLed))> 0;
						if (rhoMightTrump)
						{
							high = Card.getHighInSuit(cards, Card.SPADES); 
							if (high != -1) return high;
						}
					}
				} else {
					//dont' inject trump, look for "discards"
					for (int i=0; i< 4; i++)
					{
						if (i != Card.SPADES)
						{
							for (int r = 0; r <= 15; r++)
							{
								if (Card.hasCard(cards, r, i))
								{
									if (high == -1 || r > Card.getRank(high))
									{
										high = Card.make(i, r);
									}
								}
							}
						}
					}		
					
					// Otherwise the highest non-spade card is discarded and the lowest spade is
					// kept for last, so trumps stay in hand against the nil.
					if (high == -1)
					{
						high = Card.getLowInSuit(cards, Card.SPADES);
					}
					
					if (high != - 1 ) return high;
				}
			
				//dont trump if you have other cards
				for (int i=0; i< 4; i++)
				{
					// The highest card of an off suit is discarded before any spade is used.
					if (i != Card.SPADES && Card.getSuit(cardLed) != i)
					{
						for (int r = 0; r <= 15; r++)
						{
							if (Card.hasCard(cards, r, i))
							{
								if (high == -1 || r > Card.getRank(high))
								{
									high = Card.make(i, r);
								}
							}
						}
					}
				}		
			
				if (high != -1) return high;
			
				high = playLowOrDiscard(m);
			
				if (high != -1) return high;
			} else { //nil player has already played
				if (winningPlayer == partnerIndex)
				{
					// With the nil already under the partner's winning card, the seat plays its (3
					// - suitLead)-th lowest card of the led suit. When the suit is fresh that
					// keeps two lower cards back for later nil pressure.
					int lowCardsNeeded = 3 - suitLead[Card.getSuit(cardLed)];
					int xLowest = Card.getXLowInSuit(cards, lowCardsNeeded,Card.getSuit(cardLed));
					if (xLowest >= 0)
					{
						high = xLowest;					
					}
					if (high != -1) return high;
				}
			
				high = Card.getHighInSuit(cards,Card.getSuit(cardLed));
			
				if (high != -1) return high;
				
				high = Card.getHighInSuit(cards, Card.SPADES);
				
				if (high != -1) return high;
			}	
		}
		else if (seat == 4)
		{
			// In last seat with the nil winning, the highest card still below the winner is
			// played. If the trick was trumped, the lowest card of the led suit is played instead.
			if (winningPlayer == nilSeat)
			{
				//nil player is winning, stay under or discard
				long cardsBelow = Card.getCardsBelow(cards, winningCard);
				int high = Card.getHighInSuit(cardsBelow, Card.getSuit(winningCard));
				if (Card.getSuit(winningCard) != Card.getSuit(cardLed))
				{
					cardsBelow = Card.getSuit(cards, Card.getSuit(cardLed));
					high = Card.getLowInSuit(cardsBelow, Card.getSuit(cardLed));
				}
				
				if (high != -1) return high;
				
				high = playLowOrDiscard(m);
				
				if (high != -1) return high;
			}
			
			if (winningPlayer == partnerIndex)
			{
				// When the partner is winning, the seat keeps the (3 - suitLead)-th lowest card,
				// with at least 1. If the team still needs tricks, it then throws a high card
				// through findGoodNilDiscard.
				int lowCardsNeeded = 3 - suitLead[Card.getSuit(cardLed)];
				if (lowCardsNeeded <= 0) { lowCardsNeeded = 1; }
				int xLowest = Card.getXLowInSuit(cards, lowCardsNeeded,Card.getSuit(cardLed));
				if (xLowest >= 0)
				{
					card = xLowest;					
				}
				if (card != -1) return card;
				
				int tricksNeeded = m.tricksNeeded(index);						
				if (partnerIndex >= 0){ tricksNeeded += m.tricksNeeded(partnerIndex);}

				int tricksTaken = m.tricksTaken(index);
				if (partnerIndex >= 0){ tricksTaken += m.tricksTaken(partnerIndex);}

				if (tricksNeeded >= 4 && tricksTaken < tricksNeeded)
				{
				 	//still need tricks, ditch a good card
					card = findGoodNilDiscard(m, seat, nilSeat);
					if (card != -1) return card;
				}
			}
		
			// The seat tries the top card of the led suit when its rank is at least the winner's
			// rank. After that it tries the (2 - suitLead)-th lowest, the top card of the led
			// suit, the top spade, and finally the highest-ranked legal card.
			card = Card.getHighInSuit(cards,Card.getSuit(cardLed));
		
			if (card >= -1 && Card.getRank(card) >= Card.getRank(winningCard))
			return card;

			int lowCardsNeeded = 2 - suitLead[Card.getSuit(cardLed)];
			if (lowCardsNeeded <= 0) { lowCardsNeeded = 1; }
			int xLowest = Card.getXLowInSuit(cards, lowCardsNeeded,Card.getSuit(cardLed));
			if (xLowest >= 0)
			{
				card = xLowest;					
			}
		
			if (card != -1) return card;
		
			card = Card.getHighInSuit(cards,Card.getSuit(cardLed));
		
			if (card != -1) return card;
			
			card = Card.getHighInSuit(cards, Card.SPADES);
			
			if (card != -1) return card;
			
			for (int i=0; i< 4; i++)
			{
				for (int r = 0; r <= 15; r++)
				{
					if (Card.hasCard(cards, r, i))
					{
						if (card == -1 || r >= Card.getRank(card))
						{
							card = Card.make(i, r);
						}
					}
				}
			}
		}	    
	    
		return card;
	}
    
    /**
     * Scores the highest card of each side suit as a discard. Suits with more than four unseen
     * cards above it get base 10; otherwise the second-highest card gets base 1. Rank, unseen
     * cards above, and twice the nil's possible length in the suit are added. A rank-5 top card
     * with 6 above and 3 possible nil cards scores 10+5+6+6 = 27. It returns -1 when no suit
     * qualifies.
     */
    int findGoodNilDiscard(SpadesGameModel m, int seat, int nilSeat)
    {
		long cards = m.cards[index];
    	long nilCards = possibleCards[nilSeat];
    	
		cards &= m.getLegalPlays(mId);
    	
		int value =  -10000;
		int cardToPlay = -1;
		for (int i = 0; i < 4; i++)
		{
			if (i != Card.SPADES)
			{
				int card = Card.getHighInSuit(cards, i);
				if (Card.suitCountAbove(cardsInDeck, card) > 4)
				{
					int cardValue = 10;
					cardValue += Card.getRank(card);
					cardValue+= Card.suitCountAbove(cardsInDeck, card);
					cardValue+= Card.suitCount(nilCards, i)*2;
					if (cardValue > value){ cardToPlay = card; value = cardValue; }
				}
				else {
					card = Card.getXHighInSuit(cards, 2, i);
					if (card > 0) 
					{
						int cardValue = 1;
						cardValue += Card.getRank(card);
						cardValue+= Card.suitCountAbove(cardsInDeck, card);
						cardValue+= Card.suitCount(nilCards, i)*2;
						if (cardValue > value) { cardToPlay = card; value = cardValue; }
					}
				}
				
			}
		}
    	return cardToPlay;    	
    }
    
    int partnerNilRisk(SpadesGameModel m,int suit)
    {
    	int risk = 0;
    	int high = Card.getHighInSuit(m.cards[index], suit);
    	if (high != -1)
    	{
    		int partnerCards = Card.suitCount(possibleCards[partnerAttitude], suit);
    		if (partnerCards >= 0)
    		{
    			int partnerHigh = Card.getHighInSuit(possibleCards[partnerAttitude], suit);
    		}
    	}
    	return risk;
    }
    
    
    /**
     * Counts held cards of the suit above the highest unseen card of that suit. If no card of the
     * suit is unseen, all held cards count. Holding ranks 12, 11 and 3 with rank 10 the highest
     * unseen gives 2.
     */
    int getMasterCountInSuit(long cards, int suit)
    {
    	long suitCards = Card.getSuit(cards, suit);
 		int highDeckSpade = Card.getHighInSuit(cardsInDeck, suit);
 		int masterCount = Card.count(suitCards);
		if (highDeckSpade >= 0)
		{
			masterCount = Card.suitCountAbove(suitCards,highDeckSpade);
		}
    	return masterCount;    	
    }
    
	/**
	 * Plays to protect a partner who bid nil. oppNilSeat picks up an opponent nil, and back marks
	 * when it is rho. The seat leads from strength, tries to overtake cards the partner may have
	 * to beat, and uses nil defense when an opponent nil is winning.
	 */
	int playNilCover(SpadesGameModel m, int seat)
	{
		DebugLog.log("play nil cover");
   	
		int card = -1;
    	long cards = m.cards[index];
    	
		cards &= m.getLegalPlays(mId);
		
		int oppNilSeat = -1;		
		boolean back = false;
		if (m.isNilBid((index+1)%4))
		{
			oppNilSeat = (index+1)%4;
		}
		
		if (m.isNilBid((index+3)%4))
		{
			oppNilSeat = (index+3)%4;
			back = true;
		}
		
		if (seat == 1)
		{
			//worst card out
			if (oppNilSeat != -1 && lho != oppNilSeat && m.tricksWon[oppNilSeat] == 0)
			{
    			// While rho's nil is unbroken, the lowest card of a never-led suit is led when the
    			// partner's possible cards above it and its top are no stronger than rho's. Suits
    			// where this seat has two masters and the partner can follow are skipped.
    			int lowest = -1;
				for (int i=0; i<4; i++)
				{
					long valid = Card.getSuit(cards, i);
					if (valid == 0){continue;}
					long partnerCards = possibleCards[partnerIndex];
					long oppNilCards = possibleCards[oppNilSeat];
					
					int master = getMasterCountInSuit(cards, i);				
					if (master >= 2 && Card.suitCount(partnerCards, i) > 0)
					{
						continue;
					}
					
					int low = Card.getLowInSuit(valid, i);
					if (low >= 0)
					{
						if (suitLead[i] == 0)
						{
							//only count cards behind
							if (back)
							{							
								if (Card.suitCountAbove(partnerCards, low) <= Card.suitCountAbove(oppNilCards, low) &&
										Card.getHighInSuit(partnerCards, i) <= Card.getHighInSuit(oppNilCards, i))
								{
									if (lowest == -1 || Card.getRank(low) < Card.getRank(lowest))
									{
										lowest = low;
									}
								}
							}
						}						
					}					
				}
				
				if (lowest >=0 ){return lowest; }
			}
			
			int value = Integer.MIN_VALUE;
			for (int i=0; i<4; i++)
			{
				int smokeOut = suitLead[i];
				int master = getMasterCountInSuit(cards, i);				
				int low =  Card.getLowInSuit(cards, i);
				int high = Card.getHighInSuit(cards, i);
				
				int partnerHigh = Card.getHighInSuit(possibleCards[partnerIndex], i);
			
				// For never-led suits, lowValue takes the third-highest card, else the
				// second-highest, else the top card. A low lowValue scores rank + secondCard - 10
				// + 5 per master and loses 25 when weak and lacking a second card. Higher ones
				// score 2*rank + top rank + length + secondCard + 5 per master. A second card at
				// rank 8+ counts double.
				if (smokeOut == 0)
				{
					int masters = getMasterCountInSuit(cards, i);
					int thirdLowValue = Card.getXHighInSuit(cards, 3, i);
					int secondLowValue = Card.getXHighInSuit(cards, 2, i);
					int lowValue  = thirdLowValue;
					if (lowValue < 0)
					{
						lowValue = secondLowValue;
					}
					if (lowValue < 0){ lowValue = high;}					
					
					if (lowValue >= 0)
					{
						int secondCard = 0;
						if (secondLowValue > 0)
						{
							secondCard = Card.getRank(secondLowValue);
						}
						if (secondCard >= 8)
						{
							secondCard = 2*secondCard;
						}
						
						int value2 = 0;
						if (Card.getRank(lowValue) < 5)
						{
							value2 =  Card.getRank(lowValue)+secondCard-10;
							value2 += masters*5;
							
							if (secondCard == 0 && Card.getRank(lowValue) < 3)
							{
								value2-=25;
							}
						}						
						else
						{
							value2 =  2*Card.getRank(lowValue)+Card.getRank(high);
							value2+= Card.suitCount(cards, i);
							value2+= secondCard;
							value2 += masters*5;							
						}
												
						// A singleton of rank 8 or more scores 100 plus its rank, so it is led
						// almost at once to clear a high card the partner might otherwise have to
						// beat.
						if (Card.suitCount(cards, i) == 1)
						{
							if (Card.getRank(high) >= 8)
							{
								value2 = 100+Card.getRank(high);
							}
						}

						// The top card of the best-scoring suit is led in every case. The scores
						// only choose the suit.
						if (value2 > value)
						{
							int high2 = Card.getHighInSuit(cards, i);
							if (high2 != -1)
							{
								value = value2;
								card = high2;
							}
						}
					}
				} else {
					int partnerMaster = 0;
					if (partnerHigh >= 0)
					{
						partnerMaster = Card.getRank(partnerHigh);
					}
					// When the suit has been led three times or fewer and the partner may hold a
					// rank-11+ card, the partner's second-highest possible card is used as its
					// guard instead.
					if (smokeOut <= 3 && partnerMaster >= 11)
					{
						int partner2ndHigh =Card.getXHighInSuit(possibleCards[partnerIndex], 2, i);
						partnerMaster = 0;
						if (partner2ndHigh >= 0)
						{
							partnerMaster = Card.getRank(partner2ndHigh);
						}						
					}
					

					int highTwo = Card.getXHighInSuit(cards, 2, i);
					int secondMaster = 0;
					if (highTwo >= 0)
					{
						secondMaster = Card.getRank(highTwo);
					}					
					
					//quick check if partner can cover
					
					int aboveCount = Card.suitCount(cards, i);
					if (partnerHigh > 0)
					{
						aboveCount = Card.suitCountAbove(cards, partnerHigh);
					}
					
					// For suits already led, the score is 10 per master, plus the low rank, minus
					// partnerMaster times the times led, plus 5 per card above the partner's high.
					// Another 30 is added when this seat already sits over the partner's possible
					// cards.
					int value2 = 10*master+Card.getRank(low)-partnerMaster*smokeOut + aboveCount*5;
					
					if (low > partnerHigh || Card.getCardsAbove(cards, partnerHigh) > 4-smokeOut )
					{
						value2 += 30;
					}
					
					
					if (secondMaster> 7)
					{
						value2+=7;
					}					
										
					if (Card.getRank(low) <= 4)
					{
						if (partnerMaster > Card.getRank(low))
						{
							value2 -= 10;
						}
					}										

					
					if (value2 > value)
					{
						int high2 = Card.getHighInSuit(cards, i);
						if (high2 != -1)
						{
							value = value2;
							card = high2;
						}
					}
				}
			}
			
			return card;
		}
		else if (seat == 2)
		{
			// In second seat, this seat plays over the led card when the partner may have to beat
			// it. This applies when the suit was led before, when the winner is low and this seat
			// holds much higher, or when this seat has plenty of cards above it.
			int suit = Card.getSuit(winningCard);
			int aboveCount = Card.suitCountAbove(cards,winningCard);
			// Count of held cards below the rank-4 mark, capped at 2, used as the number of low
			// cards worth keeping.
			int lowCutOfBefore = Card.suitCardsBelow(cards, Card.make(suit,4)); 
			if (lowCutOfBefore >= 2){lowCutOfBefore = 2;}			
			
			int partnerHigh = Card.getHighInSuit(possibleCards[partnerIndex], suit);
			int cardBelow = -1;
			if (partnerHigh >= 0)
			{
				cardBelow = Card.suitCardsBelow(cards, partnerHigh);
			}			
			
			if (winningCard <= partnerHigh && 
				(suitLead[suit] != 0 || 
				    (Card.getRank(winningCard) < 8 && Card.getRank(winningCard+2) < Card.getRank(Card.getHighInSuit(cards, suit))) 
				     || aboveCount > lowCutOfBefore + 2))
			{
				card = Card.getHighInSuit(cards, suit);
				if (card >= 0)
				{
					// If the partner's possible cards above the winner are the same as those above
					// this seat's top card, the top card adds nothing. When the second-highest
					// card would cover more, the lowest card is played instead.
					long pCardsAbove = Card.getCardsAbove(possibleCards[partnerIndex], winningCard);
					long myCardAbove = Card.getCardsAbove(possibleCards[partnerIndex], card);
					long currentAbove = 0;
					int currentHigh = Card.getXHighInSuit(cards, 2, suit);
					if (currentHigh >= 0)
					{
						currentAbove = Card.getCardsAbove(possibleCards[partnerIndex], currentHigh);
					}
					
					if (Card.count(pCardsAbove) == Card.count(myCardAbove) &&
						    Card.count(currentAbove) > Card.count(pCardsAbove))
					{
						card = Card.getLowInSuit(cards, suit);
					}
				}
				
				// If no card was found and the partner may hold above the winner, the seat
				// discards when the partner is void, or ruffs low otherwise.
				if (card == -1 && partnerHigh > winningCard)
				{
					if (Card.suitCount(possibleCards[partnerIndex], suit) == 0)
					{
						card = playLowOrDiscard(m);
					}
					else {
						card = Card.getLowInSuit(cards, Card.SPADES);
					}
				}
			}
			else 
			{
				card = Card.getLowInSuit(cards, suit);
			}
			
			if (card == -1){card = playLowOrDiscard(m);}
		} else if (seat == 3 || seat == 4)
		{
			// An opponent nil that is winning is attacked through playNilDefense. A result that
			// compareCards rates above the winning card would take the trick off the nil, so
			// playLowOrDiscard is used instead.
			if (winningPlayer == oppNilSeat)
			{				
				int defenseCard = playNilDefense(m,seat);
				
				if (m.compareCards(winningCard, defenseCard) > 0)
				{
					defenseCard = playLowOrDiscard(m);
				}
				
				if (defenseCard >= 0){return defenseCard;}
			}
			
			// With the partner winning, the seat overtakes with its lowest card above the
			// partner's, or ruffs low, so the nil bidder is not left holding the trick.
			if (winningPlayer == partnerIndex)
			{

				long above = Card.getCardsAbove(cards, winningCard);
				int high = Card.getLowInSuit(above, Card.getSuit(winningCard));
				if (high >= 0)
				{
					card = high;
				}
				if (card == -1)
				{
					int lowSpade = Card.getLowInSuit(cards, Card.SPADES);
					card = lowSpade;
				}
				if (card == -1)
				{
					card = playLowOrDiscard(m);
				}
			}
			else
			{
				int need = m.tricksNeeded(index);
				int tricksTaken = m.tricksTaken(index);
				int stillNeed = need - tricksTaken;
				int spadeCount = Card.suitCount(cards, Card.SPADES);
				
				// When three or more tricks are still needed and spades are plentiful, the seat
				// overruffs with the lowest spade above only when holding two or more above, or
				// ruffs with its lowest spade.
				if (stillNeed >= 3 && spadeCount > suitLead[0]+3) 
				{
					if (Card.getSuit(winningCard) == Card.SPADES){
						long above = Card.getCardsAbove(cards, winningCard);
						int high = Card.getLowInSuit(above, Card.getSuit(winningCard));
						
						if (Card.count(above) >= 2)
						{
							card = high;
						}
					} else {
						int lowSpade = Card.getLowInSuit(cards, Card.SPADES);
						card = lowSpade;
					}
					
					if (card != -1){return card;}					
				} else if (spadeCount == 0)
				{
					// Without spades, the seat wins with the lowest card above the winner only
					// when it holds two or more cards above the partner's possible high card.
					long above = Card.getCardsAbove(cards, winningCard);					
					int suit = Card.getSuit(winningCard);
					
					if (above >= 0)
					{
						int high = Card.getLowInSuit(above, Card.getSuit(winningCard));
						
						long partnerCards = possibleCards[partnerIndex];
						int partnerHigh = Card.getHighInSuit(partnerCards, suit);
						
						long playerAbovePartner = cards;
						if (partnerHigh >= 0)
						{
							playerAbovePartner = Card.getCardsAbove(cards, partnerHigh);
						}
						
						int aboveCount = Card.count(playerAbovePartner);
						
						if (aboveCount >= 2)
						{
							card = high;
						}
						
						if (card != -1){return high;}
						
					}									
				}
				
				card = playLowOrDiscard(m);
			}
		}
    	
		return card;
	}

    /**
     * Estimates how much danger a suit leaves a nil bidder. The unseen cards of the suit are split
     * evenly across the seats that may still hold it, and this seat's length is capped at that
     * average. The risk is the number of unseen cards below the capped-th lowest held card, minus
     * the held cards below the lowest unseen card. With 8 unseen over 4 seats, the second-lowest
     * card is used; 3 unseen below it and none held under the lowest unseen give 3.
     */
    int nilRisk(long cards, int suit, int seat)
    {
    	int risk = 0;
    	
    	int suitCount = Card.suitCount(cards,suit);
		if (suitCount == 0)
		{
			return 0;
		}
		
		int totalSuit = Card.suitCount(cardsInDeck, suit);
		
		if (totalSuit == 0){ return 0; }
		
		// This seat is included in the count, because possibleCards at this seat's index is its
		// own hand.
		int playersWithCards = getPlayersWithSuit(suit);
		int avgCards = 1;
		if (playersWithCards > 0)
		{
			avgCards = totalSuit / playersWithCards;
		}
		
		int expected = avgCards;

		if (suitCount > expected)
		{
			suitCount = expected;
		}
		
		int highestLow = Card.getXLowInSuit(cards, suitCount, suit);
		int lowInDeck = Card.getLowInSuit(cardsInDeck, suit);
		int lowest = Card.suitCardsBelow(cards, lowInDeck);
		int pCLow = Card.suitCardsBelow(cardsInDeck,highestLow);
		

		if (pCLow == 0){ return 0;}
		if (lowest >= pCLow){return 0;}
		risk = pCLow - lowest;
	
	    return risk;
    }
    
    int getPlayersWithSuit(int suit)
    {
    	int playersWithSuit = 0;
		for (int i=0 ; i<4; i++)
		{
			
			int possibleCount = Card.suitCount(possibleCards[i], suit);
			if (possibleCount > 0)
			{ 				
				playersWithSuit++; 
			}
		}
    	return playersWithSuit;
    }
    
    /**
     * Plays to take no tricks. Leading, it scores each suit by how safely its low cards can be
     * led. Following, it dumps high cards from the riskiest side suit when void. When trumped it
     * plays high in the led suit. Otherwise it plays the highest card under the winner.
     */
    int playNil(SpadesGameModel m, int seat)
    {
    	DebugLog.log("play nil");

    	int card = -1;
    	
    	long cards = m.cards[index];    	
		cards &= m.getLegalPlays(mId);
    	if (seat == 1)
    	{
			//start hand with smallest card
			int value = -5000;		
			for (int i=0; i<4; i++)
			{
				long suitCards = Card.getSuit(cards, i);
				if (suitCards == 0) {continue;}
				
				// For the lead, twoCard is the second-lowest card raised to the top of any run
				// touching it, and it is used only at rank 3 or lower.
				int twoCard = Card.getXLowInSuit(suitCards, 2, i);
				int low = Card.getLowInSuit(suitCards, i);				
				int count = Card.suitCount(suitCards, i);		
				int high = Card.getHighInSuit(cards, i);
				
				int timesPlayed = 0;
				int card2 = -1;
				
				if (twoCard > 0)
				{
					twoCard = Card.getHighTouching(suitCards,twoCard);
					if (Card.getRank(twoCard) <= 3)
					{
						// The value is 87 minus the rank, minus the suit length, plus 10 per held
						// card below it. A high card of rank 8+ in a suit of three or fewer costs
						// twice its rank. Rank 2 in four cards with one card below gives 85-4+10 =
						// 91.
						int value2 = 12 - Card.getRank(twoCard) + 75;						
						value2-=count;
						value2 += Card.count(Card.getCardsBelow(suitCards, twoCard))*10; //protect
						if (Card.getRank(high) >= 8 && count <= 3)
						{
							value2-=Card.getRank(high)*2;
						}
						timesPlayed = value2;
						card2 = twoCard;						
					}
	    		}
	    		
	    		if (card2 == -1)
				{
	    			// Without a usable twoCard, a singleton of rank 3 or lower scores 112 minus
	    			// its rank. Otherwise the score is 12 minus the low rank plus the high rank,
	    			// but card2 stays -1, so such a suit cannot supply the lead.
	    			if (Card.getRank(low) <= 3 && count == 1)
	    			{
	    				timesPlayed = 12-Card.getRank(low) + 100;
	    			} else {
	    				//take lowcard
	    				timesPlayed = 12 - Card.getRank(low);
	    				//high card
	    				timesPlayed += Card.getRank(high);
    				}
				}
	    		if (timesPlayed > value)
	    		{
	    			value = timesPlayed;

	    			card = card2;
	    		}
			}
	    			
			// If no suit supplied a twoCard, the lowest-ranked legal card is played. The strict <
			// keeps the first suit on equal ranks.
			if (card >= 0){ return card; }
			//fall back to the lowest card
			for (int i=0; i< 4; i++)
			{
				for (int r = 0; r <= 15; r++)
    			{
					if (Card.hasCard(cards, r, i))
					{
						if (card == -1 || r < Card.getRank(card))
						{
							card = Card.make(i, r);
						}
					}
    			}
			}
    	}
    	else
    	{
    		int suitcount = Card.suitCount(cards, Card.getSuit(cardLed));
    		//must dump
    		if (suitcount == 0)
    		{
    			// When void in the led suit, the seat dumps the top card of the non-spade suit
    			// with the greatest nilRisk. The first suit checked always sets idealDump, even if
    			// it is -1 for an empty suit.
    			int idealDump = -1;
    			int idealDumpValue = -1;
    			for (int i=0; i< 4; i++)
    			{
    				if (i == Card.SPADES){continue;}
    				
    				int nilValue = nilRisk(cards, i, seat);
    				
    				if (nilValue > idealDumpValue || idealDump < 0)
    				{
    					idealDump = Card.getHighInSuit(cards, i);
    					idealDumpValue = nilValue;
    				}
    			}				
				if (idealDump >= 0)
				{
					card = idealDump;
				}

				// Against a spade winner, the seat ruffs under with its highest lower spade. With
				// spades short (fewer than 3 - suitLead[0]), it goes back to the side-suit dump.
				if (Card.getSuit(winningCard) == Card.SPADES)
				{
					long cardsBelow = Card.getCardsBelow(cards, winningCard);
					
					if (cardsBelow > 0)
					{
						card = Card.getHighInSuit(cardsBelow,Card.SPADES);
					}
					
					int spCount = Card.suitCount(cards,Card.SPADES);					
					int lowSpades = Card.suitCount(cardsBelow, Card.SPADES);
					if (spCount >= lowSpades && spCount < 3-suitLead[0])
					{
						card = -1;
						if (idealDump >= 0)
						{
							card = idealDump;
						}
					}
				}				
				
				if (card == -1)
				{
					card = playLowOrDiscard(m);
				}
    			return card;
    		}

    		else if (Card.getSuit(winningCard)!=Card.getSuit(cardLed))
			{
				// When an off-suit card is winning, no card of the led suit can win, so the
				// highest one is shed.
				card = Card.getHighInSuit(cards, Card.getSuit(cardLed));
				if (card != -1) return card;
				
				card = playLowOrDiscard(m);
				if (card != -1) return card;
			}
    		
    		long cardsBelow = Card.getCardsBelow(cards, winningCard);

    		// When nothing sits under the winner, the lowest card of the led suit is played. The
    		// exception is second seat in a fresh suit, where the second-lowest card, raised
    		// through a touching run, is played if it is rank 8 or less and has at least four
    		// unseen cards above it.
    		if (cardsBelow <= 0 || Card.getSuit(cardLed) != Card.getSuit(winningCard))
    		{ 
    			//don't finesse into opponents cards
    			
    			if (seat == 2 && suitLead[Card.getSuit(cardLed)] == 0)
    			{
    				card = Card.getXLowInSuit(cards, 2, Card.getSuit(cardLed));
    				if (card >= 0)
					{
						int above = Card.suitCountAbove(cardsInDeck, card);
						if (Card.getRank(card) > 8 || above < 4)
						{
							card = -1;
						} else {
							int possibleCard = Card.getHighTouching(cards, card);
							
							card = possibleCard;
						}
					}					
    			}
    			
    			if (card == -1)
				{
    				card = Card.getLowInSuit(cards, Card.getSuit(cardLed));
				}
    		} else { //play under winning card
    			// Otherwise the highest card still below the winner is played, so the card that
    			// wins is kept as low as possible.
    			card = Card.getHighInSuit(cardsBelow, Card.getSuit(cardLed));
    		}
    	}
		return card;
    }
    
    /**
     * Scores a lead from one suit and returns {score, card}. A void suit returns -900 and -1. Each
     * rule returns its own score band, roughly 1200 for drawing spades, 1100 for holding a suit
     * the partner can ruff, 800 to 900 when an opponent can ruff, 1000 for running masters, and
     * lower bands down to about 50 for plain low leads. playSeat1 takes the highest score.
     */
    private int [] playSeat1EvaluteSuit(SpadesGameModel model, int suit)
    {
    	int [] result = new int[2];
    	
		long cards = model.cards[index];    	
		cards &= model.getLegalPlays(mId);    	

		result[0] = -100;
		long suitCards = Card.getSuit(cards,suit);

		if (suitCards == 0)
		{
			result[0] = -900;
			result[1] = -1;
			return result;
		}
	    		
		int spadesUnplayed = Card.suitCount(cardsInDeck, Card.SPADES);
		// highSpade holds the highest unseen card of this suit, whatever the suit.
		int highSpade = Card.getHighInSuit(cardsInDeck, suit);
		int unplayedInSuit = Card.suitCount(cardsInDeck, suit);				
		int usedInSuit = suitLead[suit];
		int playerSuit = Card.suitCount(suitCards, suit);						
		// canBeRuffedBy counts the spades rho and lho may hold, plus the across seat without
		// partners. It is zero only once no opponent can hold a spade.
		int canBeRuffedBy = Card.suitCount(possibleCards[rho], Card.SPADES) + Card.suitCount(possibleCards[lho],Card.SPADES); 
		if (partnerIndex < 0)
		{
			canBeRuffedBy += Card.suitCount(possibleCards[acrossIndex], Card.SPADES);
		}
		int partnersSpades = 0;
		if (partnerIndex >= 0)
		{
			partnersSpades = Card.suitCount(possibleCards[partnerIndex], Card.SPADES);
		}
		
		// oppRuff is true when an opponent may be void in the suit but still hold spades.
		boolean oppRuff = false;
		if (Card.suitCount(possibleCards[rho], suit) == 0 && Card.suitCount(possibleCards[rho], Card.SPADES) > 0 ||
			Card.suitCount(possibleCards[lho], suit) == 0 && Card.suitCount(possibleCards[lho], Card.SPADES) > 0)
		{
			oppRuff = true;
		}
		
		if (partnerIndex < 0)
		{
			oppRuff |= Card.suitCount(possibleCards[acrossIndex], suit) == 0 && 
			   Card.suitCount(possibleCards[acrossIndex], Card.SPADES) > 0;			
		}
		
		int rhoSpadeCount = Card.suitCount(possibleCards[rho], Card.SPADES);
		int rhoSuitCount = Card.suitCount(possibleCards[rho], suit);
		
		int masterCount = getMasterCountInSuit(suitCards,suit);
		
		// With spades broken and opponents holding spades, spades are drawn. Once five or more
		// spades have been played or are held, the top spade is led if it is a master and the
		// lowest otherwise. Failing that, the top spade is led when the partner bid 6 or more.
		if (suit == Card.SPADES && model.spadesBroken && canBeRuffedBy > 0)
		{
			if (suitLead[suit] + playerSuit >= 5)
			{			
				if (masterCount > 0)
				{
					result[1] = Card.getHighInSuit(suitCards, suit);
					result[0] = 1200 + Card.getRank(result[1]) - playerSuit;
					return result;
				} else {
					result[1] = Card.getLowInSuit(suitCards, suit);
					result[0] = 1200 + Card.getRank(result[1]) - playerSuit;
					return result;				
				}
			} else {
				if (partnerIndex >= 0)
				{
					if (model.bids[partnerIndex] >= 6)
					{
						//if spaded, up to me!
						result[1] = Card.getHighInSuit(suitCards,suit);
						result[0] = 1200 + Card.getRank(result[1]) - playerSuit;
						return result;	
					}
				}
			}
		}

		// If the partner is void here but holds spades, bid 4 or less, and this seat has no
		// master, the high card is led so the partner can ruff. The score is 1100 plus its rank
		// minus the suit length.
		if (partnerIndex >= 0 && suit != Card.SPADES && partnersSpades > 0 && Card.suitCount(possibleCards[partnerIndex], suit) == 0 &&
				model.bids[partnerIndex] <= 4 && masterCount < 1) 
		{
			if (rhoSuitCount < 0 && rhoSpadeCount > 0){}
			else {
				//don't dump completely,hold count in suit
				result[1] = Card.getHighInSuit(suitCards, suit);
				result[0] = 1100 + Card.getRank(result[1]) - playerSuit;
				return result;
			}
		}		

		int highCard = Card.getHighInSuit(suitCards, suit);
		int secondCard = Card.getXHighInSuit(suitCards, 2, suit);
		int thirdCard = Card.getXHighInSuit(suitCards, 3, suit);		
		
		if (highSpade >= 0){
			int cardsAbove = Card.suitCountAbove(suitCards,highSpade);
		}				
		
		// An opponent is void here with spades. Lead low from masters, or else the second card, or
		// the singleton itself.
		if (oppRuff)
		{
			// Against a possible opponent ruff, the lowest card is led from a suit with masters.
			// Without masters the second-highest is led, or the lone card when there is no second.
			if (masterCount > 0)
			{
				result[1] = Card.getLowInSuit(suitCards, suit);
				//denial can
				result[0] = 40 + Card.getRank(result[1])+playerSuit;
				return result;
			} else {
				if (secondCard > 0)
				{
					//hold second card if low card
					result[1] = secondCard;
					//denial can
					result[0] = 800 + Card.getRank(result[1])+playerSuit;
					return result;					
				}
				else {
					result[1] = highCard;
					//denial can
					result[0] = 900 + Card.getRank(result[1])+playerSuit;
					return result;					
				}
			}
		}
		
		// Masters are run when at least two are held, or when all held cards are masters, and
		// either more than four cards are unseen or no opponent can ruff. The top card is led at
		// 1000 minus the length, or at a low score for spades nobody can ruff.
		if (!(masterCount < 2 && masterCount != playerSuit || 
			(unplayedInSuit <= 4) && canBeRuffedBy != 0))
		{
			if (suit == Card.SPADES && canBeRuffedBy == 0)
			{
				result[1] = Card.getHighInSuit(suitCards,suit);
				result[0] = 10 + playerSuit + Card.getRank(result[1]);
				
			} else {
				result[1] = Card.getHighInSuit(suitCards, suit);
				result[0] = 1000 - playerSuit;
			}
		} else {		
			
			if (highCard >= 0 && secondCard >= 0)
			{
				// When the top two cards have the same number of unseen cards above them, at most
				// two, they act as touching honours.
				int cardsAboveA = Card.suitCountAbove(cardsInDeck, highCard);
				int cardsAboveB = Card.suitCountAbove(cardsInDeck, secondCard);
				
				if (cardsAboveA <= 2 && cardsAboveB == cardsAboveA)
				{
					// In a suit already led, the top card is led at around 900. For spades nobody
					// can ruff, while the partner still has spades, the score drops to about 100.
					if (usedInSuit != 0)
					{
						//I'm taking all the outside cards
						//best for end game
						
						result[1] = Card.getHighInSuit(suitCards,suit);
						result[0] = 900 + Card.getRank(result[1]) - playerSuit;
						if (canBeRuffedBy == 0)
						{
							if (suit == Card.SPADES)
							{
								if (partnersSpades > 0)
								{
									result[0] = 100 + Card.getRank(result[1]) - playerSuit;
								}
							}
						}
						return result;
						
					} else {
						// In a fresh suit with a third card close behind the top two, the top is
						// led at 900 plus the three unseen-above counts.
						if (thirdCard >= 0)
						{
							int cardsAboveC = Card.suitCountAbove(cardsInDeck, thirdCard);
							
							if ((cardsAboveC - cardsAboveA <= 1) ||
									(cardsAboveA > 0 && cardsAboveB == 1)
									)
							{
								result[1] = Card.getHighInSuit(suitCards,suit);
								result[0] = 900 + cardsAboveC + cardsAboveA + cardsAboveB;
								return result;
							}
						}
					}
				}
			}
				
			// With three or more cards, a suit led at most once, and exactly two unseen cards
			// above the top, the lowest card is led at 800 plus its rank plus the length.
			if (playerSuit >= 3)
			{
				if (usedInSuit <= 1)
				{
					int dumpCount = Card.suitCountAbove(cardsInDeck, highCard);
					if (dumpCount == 2)
					{
						//hold lowest card
						result[1] = Card.getLowInSuit(suitCards,suit);
						result[0] = 800 + Card.getRank(result[1]) + playerSuit;
						return result;
					}
				}
			}
			
			// A singleton is led at 700 plus its rank when bidCuts leaves spare spades. Without
			// them it scores 600 plus its rank when one or two unseen cards lie above it, and 200
			// plus its rank otherwise.
			if (playerSuit == 1 && bidCuts > 0)
			{
				result[1] = Card.getLowInSuit(suitCards, suit);				
				result[0] = 700 + Card.getRank(result[1]);
			} else if (playerSuit == 1) {
				int cardsAfter = Card.suitCountAbove(cardsInDeck, highCard);
				if (cardsAfter <= 2 && cardsAfter > 0)
				{
					result[1] = Card.getLowInSuit(suitCards,suit);
					result[0] = 600 + Card.getRank(result[1]);
				} else {
					result[1] = Card.getLowInSuit(suitCards,suit);
					result[0] = 200 + Card.getRank(result[1]);
				}
			}
			else
			{
				// A doubleton with exactly two cards above its top, or a side-suit doubleton when
				// bidCuts is positive, has its top card led at 500 plus its rank.
				if (playerSuit == 2)
				{
					int dumpCount = Card.suitCountAbove(cardsInDeck, highCard);
					if (dumpCount > 1)
					{
						if (dumpCount == 2 || (suit != Card.SPADES && bidCuts > 0))
						{
							result[1] = Card.getHighInSuit(suitCards,suit);
							result[0] = 500 + Card.getRank(result[1]);
							return result;
						}
					}
				}
				// When the suit length and the unseen cards above the top are both at least 3 -
				// suitLead, the top card is led at 250 plus its rank.
				if (playerSuit >= 3-usedInSuit)
				{
					int dumpCount = Card.suitCountAbove(cardsInDeck, highCard);
					if (dumpCount >= 3-usedInSuit)
					{
						result[1] = Card.getHighInSuit(suitCards, suit);
						result[0] = 250 + Card.getRank(result[1]);
						return result;
					}
				}
				
				// In a fresh suit whose top card is a master, with four or more spades held and
				// three or more unseen cards above the second card, the lowest card is led at 200
				// plus its rank.
				if (usedInSuit == 0 && playerSuit >= 2)
				{
					int dumpCount = Card.suitCountAbove(cardsInDeck, highCard);
					if (dumpCount == 0 && Card.suitCount(model.cards[index], Card.SPADES) >= 4)
					{
						int dumpCount2 = Card.suitCountAbove(cardsInDeck, secondCard);
						if (dumpCount2 >= 3)
						{
							result[1] = Card.getLowInSuit(suitCards,suit);
							result[0] = 200 + Card.getRank(result[1]);
							return result;
						}
					}
				}
				
				// A top card that is a master with at least three unseen cards above the second
				// card scores 100 plus the card value. Otherwise it scores ten times those unseen
				// cards plus the card value. Both lead the top card.
				int dumpCount = Card.suitCountAbove(cardsInDeck, highCard);
				if (dumpCount == 0)
				{
					if (oppRuff){
						if (secondCard >= 0)
						{
							result[1] = secondCard;
							result[0] = 25+ Card.getRank(result[1]);
							return result;								
						}
					}
					
					int dumpCount2 = Card.suitCountAbove(cardsInDeck, secondCard);
					if (dumpCount2 >= 3)
					{
						result[1] = Card.getHighInSuit(suitCards,suit);
						result[0] = 100+result[1];
						return result;							
					}
					result[1] = Card.getHighInSuit(suitCards,suit);
					result[0] = (dumpCount2*10)+result[1];
					
					return result;						
				}
				
				// Any remaining suit leads its lowest card at 50 minus the length minus the rank,
				// so short suits and low cards score higher.
				result[1] = Card.getLowInSuit(suitCards, suit);				
				result[0] = 50 - playerSuit - Card.getRank(result[1]);
			}
		}
		
		return result;
    }
    
    /**
     * Chooses the opening lead. The first-trick low-clubs rule and the bag-avoiding objective are
     * handled first; otherwise every suit is scored by playSeat1EvaluteSuit and the best is kept.
     */
    private int playSeat1(SpadesGameModel model)
    {
    	DebugLog.log("playSeat1");

		int card = -1;
		
		// Under the low clubs lead the first lead must be a club when possible. With none held,
		// lead low.
		if (model.leadOption == SpadesGameModel.kLeadLowClubs && model.trickNumber == 1)
		{
			// getLegalPlays is called with index here rather than mId. A hand with no legal club
			// on the first trick leads through playLowOrDiscard.
			int cardCount =  Card.suitCount(model.getLegalPlays(index), Card.CLUBS);

			if (cardCount == 0)
			{
				return playLowOrDiscard(model);
			}
		}
		
		if (objective == kObjectiveAvoidBags)
		{
			return playNil(model, 1);			
		}
		
		long cards = model.cards[index];    			
    	// Starting at -10000 lets even a void suit's -900 set card. A later suit replaces an
    	// earlier one only on a strictly higher score, so ties keep the first suit.
    	int value = -10000;
    	
		for (int i=0; i< 4; i++)
		{
			int[] optionValue = playSeat1EvaluteSuit(model, i);
			
			if (optionValue[1] >= 0)
			{
				if (!Card.hasCard(cards, optionValue[1]))
				{
					optionValue = playSeat1EvaluteSuit(model, i);
				}
			}
			
			if (optionValue[0] > value){
				value = optionValue[0];
				card = optionValue[1];
			}
		}
		
		return card;
    }
    
    /**
     * Second-seat play. Masters are cashed, the winner is beaten when few cards can cover it, and
     * the seat ruffs when void and taking tricks unless the partner looks able to ruff. Otherwise
     * the seat ducks.
     */
    private int playSeat2(SpadesGameModel model)
    {
    	DebugLog.log("playSeat2");
    	
		int winningPlayer = model.getCurrentTrickWinner();
		int winningCard = model.trick[winningPlayer];
		
		int index = model.getIndex(mId);
		long cards = model.cards[index];    	
		cards &= model.getLegalPlays(mId);
		
		long above = Card.getCardsAbove(cards, winningCard);
		
		int card = -1;
		if (objective == kObjectiveAvoidBags)
		{
			card = playNil(model, 2);
			if (card != -1) return card;
		}
		
		// coverCount is the number of unseen cards above the winner that the later seats might
		// play.
		int coverCount = Card.suitCountAbove(cardsInDeck, winningCard);
		
		int masterCount = getMasterCountInSuit(cards, Card.getSuit(winningCard));
		
		// Holding at least 2 - suitLead masters in the winner's suit, the seat plays its top card
		// above the winner.
		if (masterCount >= 0 && masterCount >= 2-suitLead[Card.getSuit(winningCard)])
		{
			card = Card.getHighInSuit(above, Card.getSuit(winningCard));
			if (card >= 0) 
				{
				return card;
			} 
		}
		
    	if (above > 0)
    	{
    		// When nothing unseen can cover and the suit has been led or two cards above are held,
    		// the seat plays its top card. With two or fewer covers it also plays high; with many,
    		// it plays the lowest card above.
    		if (coverCount == 0 && (suitLead[Card.getSuit(winningCard)] >= 1 || Card.count(above) >= 2))
    		{
    			card = Card.getHighInSuit(above, Card.getSuit(winningCard));
    			if (card >= 0) return card;    			
    		} 
    		
    		if (above > 0 && coverCount <= 2)
        	{
    			card = Card.getHighInSuit(above, Card.getSuit(winningCard));
        	}			
    		
			if (card >= 0) return card;
			
    		if (above >= 3 - suitLead[Card.getSuit(winningCard)])
    		{
    			card = Card.getLowInSuit(above, Card.getSuit(winningCard));
    		}
    	}

    	int suitcount = Card.suitCount(cards, Card.getSuit(winningCard));
    	
    	// When void in the led suit, letPartnerWin leaves the trick to a partner who may be void
    	// too but holds spades. It is dropped when this seat holds one or two spades whose lowest
    	// has more than three unseen spades above.
    	if (suitcount == 0 && objective == kObjectiveTakeTricks)
    	{
    		int spadeCount = getMasterCountInSuit(cards, Card.SPADES);
    		int allSpades = Card.suitCount(cards,Card.SPADES);
    		
    		boolean letPartnerWin = false;
    		
    		int partnerSuitCount = 0;
    		if (partnerIndex >= 0)
    		{
        		partnerSuitCount = Card.suitCount(possibleCards[partnerIndex], Card.getSuit(winningCard));
        		int partnerSpades = Card.suitCount(possibleCards[partnerIndex], Card.SPADES);
        		if (partnerSuitCount == 0 && partnerSpades > 0)
        		{    			
        			letPartnerWin = true;
        		}
    		}
    		
    		if (allSpades > 0 && allSpades <= 2)
    		{
    			int timesCovered = Card.suitCountAbove(cardsInDeck, Card.getLowInSuit(cards, Card.SPADES));
    			if (timesCovered > 3)
    			{
    				letPartnerWin = false;
    			}
    		}
    		
    		// lowSpade counts the non-master spades. When the seat ruffs with two or more masters,
    		// fewer than four spades unseen and lho possibly holding spades, it uses its top spade
    		// so lho cannot overruff.
    		int lowSpade = allSpades - spadeCount;
    		if (!letPartnerWin && lowSpade > 0 && 
    			(coverCount <= 2 || partnerSuitCount == 0)) 
    		{
				if (spadeCount >= 2 && Card.suitCount(cardsInDeck, Card.SPADES) < 4 &&
					Card.suitCount(possibleCards[(this.index+1)%4], Card.SPADES) > 0
				)
				{
					card = Card.getHighInSuit(cards, Card.SPADES);
					if (card != -1) return card;
				}				
				
    			card = Card.getLowInSuit(cards, Card.SPADES);    			
    		}

    		if (card == -1 && coverCount == 0)
    		{
    			if (Card.suitCount(possibleCards[(this.index+1)%4], Card.SPADES) > 0)
    			{
    				card = Card.getHighInSuit(cards, Card.SPADES);    				
    			} else {
    				card = Card.getLowInSuit(cards, Card.SPADES);
    			}
			}    		
    	}
    	
    	// With the bag-avoiding objective, the card chosen above is replaced by playNil's choice.
    	if (objective == kObjectiveAvoidBags)
    	{
    		card = playNil(model, 2);			
    	}
    	
		// With three or more cards in the suit, the seat may play its third-highest card, raised
		// through a touching run, instead of the low card.
		if (card == -1 && suitcount >= 3)
		{
			int thirdCard = Card.getXHighInSuit(cards, 3, Card.getSuit(winningCard));
			int cardsAboveThird = Card.suitCountAbove(cardsInDeck, thirdCard);
			if (cardsAboveThird+1 >= above)
			{			
				card = Card.getHighTouching(cards,thirdCard);
				
			}
		}
		if (card == -1) {card = playLowOrDiscard(model);}		
		
		return card;
    }
	    
	/**
	 * Third-seat play. The seat ducks under an opponent nil that is winning and supports or
	 * overtakes a partner who is winning. Otherwise it tries to win, finessing against lho when it
	 * holds two cards above the winner.
	 */
	private int playSeat3(SpadesGameModel model)
	{
		DebugLog.log("playSeat3");
		int winningPlayer = model.getCurrentTrickWinner();
		int winningCard = model.trick[winningPlayer];
		
		int index = model.getIndex(mId);
		long cards = model.cards[index];    	
		cards &= model.getLegalPlays(mId);

		int card = -1;

		int ledSuit = Card.getSuit(winningCard);
		boolean trumped = false;
		if (Card.getSuit(cardLed) != Card.getSuit(winningCard))
		{
			trumped = true;
		}

		// coverCount counts unseen cards above the winner. Below 4, the partner's card is treated
		// as worth supporting.
		int coverCount = Card.suitCountAbove(cardsInDeck,winningCard);		
		
		if (model.isNilBid(winningPlayer) && winningPlayer != partnerIndex)
		{
			card = playLowOrDiscard(model);
			if (card != -1){ return card;}
		}
		
		if (winningPlayer == model.getPartnerIndex(index) && !trumped && coverCount < 4)
		{			
			// With the bag-avoiding objective and the partner winning, the seat plays its highest
			// card above the partner, or else its highest card of the led suit.
			if (objective == kObjectiveAvoidBags)
			{
				long above = Card.getCardsAbove(cards, winningCard);
				int high = Card.getHighInSuit(above, Card.getSuit(winningCard));
				if (high >= 0)
				{
					card = high;										
				} else {
					card = Card.getHighInSuit(cards, Card.getSuit(cardLed));
				}
								
				if (card != -1){ return card;}
			}
						
			int masters = getMasterCountInSuit(cards, ledSuit);
			int suitCount = Card.suitCount(cards, ledSuit);
			
			// Masters are cashed over the partner only when unseen covers exist and the suit's
			// past leads plus masters reach 3, or pass 2 with the suit's past leads plus its
			// length reaching 5.
			if (coverCount > 0 && (masters > 0 && 
				(
				   (suitLead[ledSuit] + masters >= 3)
				   || (suitLead[ledSuit] + masters > 2 && (suitLead[ledSuit] + suitCount >= 5))
				)))
			{
				card = Card.getHighInSuit(cards, Card.getSuit(cardLed));				
			}
			
			if  (card == -1)
			{
				card = playLowOrDiscard(model);
			}
		} else {
			
			if (objective == kObjectiveAvoidBags)
			{
				//Get nil play here!
				
				card = playNil(model, 3);
				if (card != -1){ return card;}
			}
			
			// By default the seat plays its highest card above the winner; the finesse rules below
			// may lower it.
			long above = Card.getCardsAbove(cards, winningCard);
			int high = Card.getHighInSuit(above, Card.getSuit(winningCard));
			if (high >= 0){ card = high; }
			
			int winningSuitCount = Card.suitCount(above, Card.getSuit(winningCard));
			
			// With two or more cards above after a ruff, the seat overruffs low while lho still
			// has the led suit. If lho is void, it plays its second card when lho can hold at most
			// one card above it.
			if (winningSuitCount >= 2)
			{
				int rhoCount = Card.suitCount(possibleCards[lho], Card.getSuit(cardLed));
				int secondCard = Card.getXHighInSuit(above, 2, Card.getSuit(winningCard));
				if (trumped)
				{
					if (rhoCount > 0)
					{
						card = Card.getLowInSuit(above, Card.getSuit(winningCard));
					}
					else {
						int possibleAbove = Card.suitCount(possibleCards[lho], Card.getSuit(winningCard));
						int aboveFinesse = Card.suitCountAbove(possibleCards[lho], secondCard);
						if (aboveFinesse <= 1) //finesse against lho
						{
							card = secondCard;							
						}
						else if (Card.suitCount(cards, Card.SPADES) > 1)
						{
							int spadeCount = getMasterCountInSuit(cards, Card.SPADES);
							if (spadeCount >= 1)
							{
								card = -1;								
							}
						}
					}
					
				}else {
					int possibleAbove = Card.suitCount(possibleCards[lho], Card.getSuit(winningCard));
					
					int aboveFinesse = Card.suitCountAbove(possibleCards[lho], secondCard);
					if (aboveFinesse <= 1) //finesse against lho
					{
						card = secondCard;
					}
					else 
					{
						card = Card.getHighInSuit(above, Card.getSuit(winningCard));
					}
				}
			}
			
			// When nothing wins in a non-spade trick, the seat ruffs with its lowest spade, and
			// otherwise falls back to playLowOrDiscard.
			if (card == -1 && Card.getSuit(winningCard) != Card.SPADES)
			{
				card = Card.getLowInSuit(cards, Card.SPADES);
			}			
			
			if (card == -1)
			{
				card = playLowOrDiscard(model);
			}
		}
				
		return card;
	}
	
	/**
	 * Last-seat play, with every other card of the trick known. The seat ducks under an unbroken
	 * opponent nil and follows the bag-avoiding objective. Otherwise it stays low under a winning
	 * partner, or wins with the cheapest card that beats the winner.
	 */
	private int playSeat4(SpadesGameModel model)
	{
 		DebugLog.log("playSeat4");
		
		int index = model.getIndex(mId);
		long cards = model.cards[index];    	
		cards &= model.getLegalPlays(mId);
				
		int card = -1;
    	int winningPlayer = model.getCurrentTrickWinner();

    	DebugLog.log("playSeat4  winningPlayer " + winningPlayer);

    	int winningCard = model.trick[winningPlayer];

    	DebugLog.log("playSeat4 - setupDone");

    	if (model.isNilBid(winningPlayer) && model.tricksWon[winningPlayer] == 0 && 
    			winningPlayer != partnerIndex)
    	{
    		card = playLowOrDiscard(model);
			if (card != -1){ return card;}			
    	}
    	
    	if (objective == kObjectiveAvoidBags)
    	{
    		if (winningPlayer == model.getPartnerIndex(index))
    		{
    			if (objective == kObjectiveAvoidBags)
    			{
    				long above = Card.getCardsAbove(cards, winningCard);
    				int high = Card.getHighInSuit(above, Card.getSuit(winningCard));
    				if (high >= 0)
    				{
    					card = high;										
    				} else {
    					card = Card.getHighInSuit(cards, Card.getSuit(cardLed));
    				}
    								
    				if (card != -1){ return card;}
    			} 
    		} else {
    			// When avoiding bags against an opponent winner, playNil's card is used. If that
    			// card would outrank the winner in the same suit, the trick is taken anyway, so
    			// the top card of that suit is played instead.
    			card = playNil(model, 4);
    			if (Card.getSuit(winningCard) == Card.getSuit(card))
    			{
    				if (Card.getRank(winningCard) < Card.getRank(card))
    				{
    					card = Card.getHighInSuit(cards, Card.getSuit(card));
    				}
    			}
    			if (card != -1){ return card;}
    		}
    		
    	}    		    	 
    	
    	if (winningPlayer == model.getPartnerIndex(index))
    	{
    		card = playLowOrDiscard(model);    			
    	} else {
    		// The cheapest winner is the lowest card above the winner in its suit. If there is
    		// none, the lowest spade ruffs a non-spade winner.
    		long above = Card.getCardsAbove(cards, winningCard);
        	int high = Card.getLowInSuit(above, Card.getSuit(winningCard));
        	
        	if (high >= 0)
        	{
        		card = high;
        	}
        	
        	if (card == -1 && Card.getSuit(winningCard) != Card.SPADES)
        	{
        		card = Card.getLowInSuit(cards, Card.SPADES);
        	}
        	
        	if (card == -1)
        	{
        		card = playLowOrDiscard(model);
        	}
    	}
    		
		return card;
	}
	
	/**
	 * Returns the unseen cards above this seat's top card in the suit, or 0 when that exceeds the
	 * suit length. With 3 held and 2 unseen above it returns 2; with 5 unseen above it returns 0.
	 */
	int suitCoverNeeded(long cards, int suit)
	{
		int count = Card.suitCount(cards, suit);
		int card = Card.getHighInSuit(cards, suit);
		int aboveCards = Card.suitCountAbove(cardsInDeck, card);
	
		if (aboveCards > count) {aboveCards = 0;}
		return aboveCards;
	}
	
	/**
	 * Scores every legal card and returns the lowest score. The score is the rank, +100 for spades
	 * so they go last, and + the suit length when spades are held and the suit's covers fall short
	 * of its length. It is -3 for a singleton with more than two unseen cards above while holding
	 * spades, minus the unseen cards above, and +5 when no unseen cards of the suit remain. A
	 * rank-4 heart with 6 unseen above and 3 hearts held scores 4+3-6 = 1. Ties keep the earliest
	 * card.
	 */
	int  playLowOrDiscard(SpadesGameModel model)
	{
		int index = model.getIndex(mId);
		long cards = model.cards[index];			
		cards &= model.getLegalPlays(mId);
		
		int value = Integer.MAX_VALUE;
		int card = -1;
		
		int count = Card.suitCount(cards, Card.SPADES);		
		for (int i=0; i< 4; i++)
		{
			int suitCount = Card.suitCount(cards, i);
			int coverNeeded = suitCoverNeeded(cards,i);
			
			for (int r = 0; r <= 15; r++)
			{
				if (Card.hasCard(cards, r, i))
				{
					int card2 = Card.make(i, r);
					int value2 = Card.getRank(card2);
					int aboveCard = Card.suitCountAbove(cardsInDeck, card2);					
					int unplayed = Card.suitCount(cardsInDeck, i);					
					if (i == Card.SPADES){ value2 +=100; }
					
					if (count > 0 && coverNeeded < suitCount)
					{
						value2+=suitCount;
					}
					
					if (suitCount == 1 && aboveCard > 2)
					{
						if (count > 0)
						{
							value2 -=3;
						}
					}
					
					value2 -= aboveCard;
					
					if (unplayed == 0)
					{
						value2+=5;
					}
					
					if (value2 < value)
					{
						value = value2;
						card = card2;
					}
				}
			}
		}
				
		return card;
	}
	
    /**
     * Computes the numeric bid, or 0 for nil, and returns -1 when this seat is not found. It reads
     * cardsInDeck, so resetHand must run first, as in makePlay. Side suits add sure tricks for
     * aces and guarded kings. Partial values build up in error, one trick per 3 points. Spades are
     * counted in tiers against the unseen top spades. The result is then trimmed against the
     * partner's and table's bids, tested for nil, and moved to a legal bid.
     */
    public int getBid(SpadesGameModel model)
    {
    	index = model.getIndex(mId);
    	if (index != -1)
    	{
    		int partnerIndex = -1;
    		if (model.partner)
    		{
    			partnerIndex = model.getPartnerIndex(index);
    		}

    		long cards = model.cards[index];    		
    		boolean suicide = false;
    		if (model.bidMode == SpadesGameModel.kSuicide)
    		{
    			suicide = true;
    		}
    		
    		
    		int suicideSides =0;
    		int jokers = 0;
    		int error = 0;
    		
    		int sum = 0;    				
    		
    		for (int i=0; i< 4; i++)
    		{
    			if (i != Card.SPADES)
    			{
    				long suitCards = Card.getSuit(cards, i);
    				int suitCount = Card.suitCount(suitCards, i);
    				// Rank values checked for the four top honours; a 2-wild deck shifts each one
    				// down by one.
    				int a = 12;
    				int k = 11;
    				int q = 10;
    				int j = 9;
    				
    				if (model.deck == SpadesGameModel.k2WildDeck)
    				{
    					a = 11;
    					k = 10;
    					q = 9;
    					j = 8;
    				}
    				
    				boolean aceHeld = Card.hasCard(suitCards, a, i);
    				boolean kingHeld = Card.hasCard(suitCards, k, i);
    				boolean queenHeld = Card.hasCard(suitCards, q, i);
    				boolean jackHeld = Card.hasCard(suitCards, j, i);
    				// Each ace adds a trick. An ace with a queen in a three-plus suit adds 2 error
    				// points, and 1 more when the jack is also held in a suit of four or fewer.
    				if (aceHeld)
    				{
    					sum++;
    					
    					if (queenHeld && suitCount >= 3)
    					{
    						error+=2;
    						if (jackHeld && suitCount <= 4)
    						{    							
    							error++;
    						}
    					}
    				}
    				
    				// A king in a suit of two to five cards adds a trick; in a six-card suit it
    				// adds only 2 error points.
    				if (kingHeld  && suitCount > 1)
    				{
    					if (suitCount <= 5)
    					{
    						sum++;	
    					} else if (suitCount <= 6)
    					{
    						error+=2;
    					}
    					if (!aceHeld && queenHeld && suitCount >= 3 && suitCount <= 4)
    					{
    						error+=2;
    					}
    				}
    				
    				if (!kingHeld && !aceHeld && queenHeld && jackHeld && suitCount >= 3 && suitCount <= 4)
    				{
    					error++;
    				}
    				
    				// In suicide mode a held queen adds 1 error point alongside an ace and 2
    				// otherwise.
    				if (suicide  && queenHeld)
    				{
    					error+=aceHeld?1:2;
    				}
    				
    				// Singleton side suits and doubletons are counted separately and penalise the
    				// bid later when spare spades are uncounted.
    				if (suitCount == 1)
    				{
    					suicideSides++;
    				}
    				
    				if (suitCount == 2)
    				{
    					jokers++;
    				}    					
    			}    				
    		}
    		
    		int spadeCount = Card.suitCount(cards, Card.SPADES);    		

    		int counted = 0;
    		int spadeSum = 0;
    		
    		//top spade
    		
    		int highUnplayedSpade = Card.getHighInSuit(cardsInDeck,Card.SPADES);    		
    		int spades2 = spadeCount;
    		// Spades above the highest unseen spade are sure tricks and count in full.
    		long topCards = Card.getCardsAbove(cards, highUnplayedSpade);
    		if (topCards != 0)
    		{
    			spadeSum+=Card.count(topCards);
    			spades2 -= Card.count(topCards);
    			counted+=Card.count(topCards);
    		}    		    		
    		
    		long spades3 = Card.getSuit(cards,Card.SPADES) & (~topCards);
    		
    		int protectedCount = 0;    		
    		int secondUnplayedSpade = Card.getXHighInSuit(cardsInDeck,2,Card.SPADES);
    		
    		//how long do you think you can continue to draw with no problems?
    		int drawThreshold = 3;
    			
    		if (model.deck != SpadesGameModel.kNormalDeck){drawThreshold =4;}
    		
    		// With two or more other spades, those above the second unseen spade count up to
    		// spades2 - 1. protectedCount records the unseen spades above the highest remaining
    		// one.
    		if ((spades2) >= 2)    		
    		{
    			long second = Card.getCardsAbove(spades3, secondUnplayedSpade);
    			if (second > 0)
    			{       			
    				int secondCount = Card.count(second);
    				int calc = Math.min(secondCount, spades2-1);
    				if (calc < 0) calc = 0;
    			
    				spadeSum+= (calc); 
    				spades2-= secondCount;
    				protectedCount = Card.suitCountAbove(cardsInDeck, Card.getHighInSuit(spades3,Card.SPADES));
    				spades3 =spades3 & (~second);
    				counted += (calc);
    			}
    		}    		

    		
			int thirdUnplayedSpade =  Card.getXHighInSuit(cardsInDeck,3,Card.SPADES);    			

			// A third tier counts spades above the third unseen spade, up to spades2 - 2. It only
			// applies while counted plus protected spades stay within drawThreshold, and it counts
			// nothing if protected plus counted would exceed the spade length.
			if (spades2 >= 3 && (counted+protectedCount) <= drawThreshold)
			{
    			long third = Card.getCardsAbove(spades3, thirdUnplayedSpade);
    			int thirdCount = Card.count(third);
    			
    			if (third > 0)
    			{
    				if (spades2 >= 3)
    				{
        				int calc = Math.min(thirdCount, spades2-2);
    					protectedCount = Card.suitCountAbove(cardsInDeck, Card.getHighInSuit(spades3,Card.SPADES));
    					if (protectedCount+spadeSum > spadeCount)
    					{
    						calc = 0;
    					}
    					
        				if (calc < 0) calc = 0;
        				spadeSum+= (calc);
        				spades2-= thirdCount;
        					        				
        				spades3 = spades3 & (~third);
        				counted+=  (calc);
    				}
    			}
    		}
			counted += protectedCount;

			// Three or more top spades replace counted with their number, discarding the tier and
			// protected counts.
			if (Card.count(topCards) >= 3)
			{
				counted = Card.count(topCards);
			}    		
    		// Stored for the opening lead logic in playSeat1EvaluteSuit.
    		bidCuts = spadeCount - counted; //things we cannot ascertain
    		
    		if (counted < spadeCount)
    		{
    			int spadesLeft = spadeCount - counted;
    			int toss = spadesLeft;

    			// Uncounted spades beyond the draw threshold still count. With 5 spades and
    			// counted 0, toss is 5 - 3 = 2. A negative toss becomes 0 and adds error for
    			// singletons and doubletons.
    			if (counted < drawThreshold)
    				toss = spadeCount - drawThreshold;    				
    			
    			if (toss < 0) 
				{
    				toss = 0;
    				
    				if (spadesLeft > 0)
    				{
    					if (suicideSides > 1)
    					{
    						error+=2;
    					}
    					
    					if (jokers > 0)
    					{
    						error++;
    					}
    				}
				}  			
					
				spadeSum+=toss;
    		}
    		
    		// The spade total is capped at the spade length.
    		if (spadeSum > spadeCount)
    		{
    			spadeSum = spadeCount;
    		}
    		
			

    		sum += spadeSum;
    		
    		int divisor = 3;    
    		
    		// error is divided by 3 with integer division, so 5 points add one trick and 2 add
    		// none.
    		sum += error/divisor;
    		
    		// With fewer than two spades, a bid above 3 that relies on side suits drops by one and
    		// is capped at 5.
    		if (spadeCount < 2)
    		{
    			if (sum > 3 && sum > spadeSum){sum--;}
    			if (sum > 5){sum = 5;}
    		}
    		
    		// A computed 0 becomes 1 so that only the nil test below can produce a nil bid.
    		if (sum == 0)
    		{
    			sum = 1;
    		}    		
    		
    		// In whiz or mirror the bid is simply the spade count.
    		if (model.bidMode == SpadesGameModel.kWhiz ||
    			model.bidMode == SpadesGameModel.kMirror
    		)
		    {
		    	sum = Card.suitCount(cards, Card.SPADES);
		    }    		

    		//check if partnerId was previously bid...
    		int partnerBid = -5;
    		if (partnerIndex >= 0){ partnerBid = model.bids[partnerIndex];    	}		
    		
    		// The team total is capped at 10. With the partner on 6 and sum 5, 11 reaches the cap
    		// and sum becomes 4. A partner bid of 14 checks this seat's sum alone. The result is
    		// kept at 1 or more.
    		if (partnerBid > 0)
    		{
    			int max = partnerBid + sum;
    			if (partnerBid == 14){ max = sum;	}

    			if (max >= 10)
    			{
    				sum = 10 - partnerBid;
    			}
    			
    			if (sum <= 0){ sum = 1; }    

    			// Under 10 for the team, the bid is also cut so that all positive bids total at
    			// most 13, again keeping it at 1 or more.
    			if (partnerBid+sum < 10)
    			{
        		  	int leftover = partnerBid;
        			if (model.bids[rho] > 0)
        			{
        				leftover+=model.bids[rho];
        			}
        			
        			if (model.bids[lho] > 0)
        			{
        				leftover+=model.bids[lho];
        			}

        			if (leftover+sum > 13)
        			{
        				sum = 13 - leftover;
        				if (sum < 1) sum = 1;    				
        			}
    			}
    		}
    		boolean opponentsNil = false;
    		if (model.isNilBid(rho) || model.isNilBid(lho))
    		{
    			opponentsNil = true;
    		}

    		boolean partnerNil = model.isNilBid(partnerIndex);
    		// Nil risk is scored on the dealt hand. When passing applies, it is scored on the hand
    		// left after getNilPass, or raised by 250 when the partner already bid nil outside
    		// suicide mode.
    		int nilBidRisk = getNilBidRisk(model,cards,partnerBid,suicide);
    		int cardsToPass = model.getNumCardsToPass();
    		// With one card passed for blind nil the nil test ignores passing.
    		if (cardsToPass > 0 && model.passing == SpadesGameModel.kPass1Blind)
    		{
    			cardsToPass = 0;
    		}
    		if (cardsToPass > 0)   
    		{				
    			if (!suicide && partnerNil)
    			{
    				nilBidRisk+=250;
    			} else {
    				//find lowish suit to toss...
    				long passCards = getNilPass(model);
    				long newCards = cards & (~passCards);
    				nilBidRisk = getNilBidRisk(model, newCards, partnerBid, suicide);
    			}
    		}
    		
    		// In suicide the nil thresholds are looser and tied to the partner's bid.
    		if (model.bidMode == SpadesGameModel.kSuicide)
    		{
    			// Suicide nil tests, in order, are: partner 5+ and risk under 125; no partner bid
    			// yet with sum 4 or less and risk under 250, or sum 6 or less and risk under 90.
    			// Next, below the partner's bid, risk must be under 50 per trick of gap plus 150.
    			// Otherwise a positive partner bid needs risk under 125, and sum 2 or less needs
    			// risk under 50.
    			if (partnerBid >= 5 && nilBidRisk < 125)
    			{
    				sum = 0;
    			} else if (partnerBid < 0 && sum <= 4 && nilBidRisk <250)
    			{
    				sum = 0;
    			} else if (partnerBid < 0 && sum <= 6 && nilBidRisk <90)
    			{
    				sum =0;
    			} else if (sum < partnerBid)
    			{
    				if (nilBidRisk < (partnerBid - sum)*50 + 150)
    				{
    					sum = 0;
    				}
    			} else {
    				if (nilBidRisk < 125 && partnerBid > 0)
    				{
    					sum = 0;
    				}
    				else if (nilBidRisk < 50 && sum <= 2)
    				{
    					sum =0;
    				}
    			}    			
    		} else 
    		{
    			// A partner already on nil blocks a second nil outside suicide. With the partner
    			// on 5+, nil needs risk under 5*partnerBid + 75 - 5*sum, +60 when an opponent bid
    			// nil. Partner 6 and sum 3 gives 90.
    			if (partnerIndex >= 0 && model.isNilBid(partnerIndex))
    			{

    			}
    			else if (partnerBid >= 5)
        			{
        				if (nilBidRisk < ((partnerBid*5)+75-sum*5+(opponentsNil?60:0)))
        				{
        					sum = 0;
        				}
        			} else {
        				// With the partner on under 5 or not yet bid, nil needs risk under 80 with
        				// sum 3 or less, under 50 with sum 5 or less, or under 120 with sum 4 or
        				// less against an opponent nil.
        				if (nilBidRisk < 80 && sum <= 3)
        				{
        					sum = 0;
        				} else if (nilBidRisk < 50 && sum <= 5)
        				{
        					sum =0;
        				} else if (opponentsNil && nilBidRisk < 120 && sum <= 4)
        				{
        					sum = 0;
        				}
        			}
    		}
    		
    		int legalBids = model.getLegalBids(index);

    		// legalBids has one bit per bid value. When the chosen bid is not allowed, the lowest
    		// allowed bid from 1 to 14 is returned instead; if none is set, the disallowed value
    		// is returned.
    		if ((1<<sum & legalBids) == 0)
    		{
    			for (int i=1; i<15; i++)
    			{
    				if ((1<<i & legalBids) != 0)
    				{
    					sum = i;
    					return sum;
    				}
    			}
    		}
    		
    		return sum;
    	}
    	
    	return -1;
    }
    
    /**
     * Total nil risk for a hand: the spade risk plus the risk for each of suits 1 to 3.
     */
    int getNilBidRisk(SpadesGameModel model,long cards,int partnerBid, boolean suicide)
    {
    	boolean opponentsNil = false;
	    if (model.isNilBid(rho) || model.isNilBid(lho))
	    {
	    	opponentsNil = true;
	    }
	    
	    boolean doubleNil = false;
	    
	    // Both suicide mode and an opponent nil loosen some penalties in the spade and side-suit
	    // scores.
	    if (suicide){doubleNil = true;}
		if (opponentsNil){doubleNil = true;}

    	int nilBidRisk = 0;
    	
    	nilBidRisk += getNilSpadeRisk(model,cards, suicide,partnerBid,doubleNil);
    	
    	
    	for (int i=0; i < 4; i++)
    	{
    		if (i != Card.SPADES)
			{
    			int card = getSuitNilRisk(model, cards, i, doubleNil);
				nilBidRisk+=card;
			}
    	}
    	
    	return nilBidRisk;
    }
    
    /**
     * Scores how hard it is to duck with this seat's spades. Length of four or more costs
     * (n-3)*10+125 normally, so five spades cost 145. In suicide it costs (n-3)*75, +250 for
     * exactly five and +300 for six or more. Further penalties cover a weakly guarded second
     * spade, an unguarded top spade, and high low spades.
     */
    int getNilSpadeRisk(SpadesGameModel model,long cards,boolean suicide, int partnerBid, boolean doubleNil)
    {
    	int nilBidRisk = 0;
    	
    	int spadeCount = Card.suitCount(cards, Card.SPADES);
    	
		if (spadeCount >= 4)
		{
			if (suicide)
			{
				nilBidRisk = (spadeCount-3)*75;
				
				if (spadeCount == 5)
				{
					nilBidRisk += 250;
				}
				
				if (spadeCount >= 6)
				{
					nilBidRisk += 300;
				}
			} else {				
				nilBidRisk = ((spadeCount-3)*10)+125;
			}
		}

		int highCard = Card.getHighInSuit(cards, Card.SPADES);
		
		long aboveHigh = Card.getCardsAbove(cardsInDeck,highCard);
		int unplayedAboveCount = Card.count(aboveHigh);
		
		int secondCard = Card.getXHighInSuit(cards, 2, Card.SPADES);
		
		// Penalties add up. A second spade with fewer than 2 unseen above costs 100+50+25 = 175
		// outside suicide. With 3 unseen above it costs only the 25.
		if (secondCard >= 0)
		{
			long secondUnplayedAboveCount = Card.getCardsAbove(cardsInDeck, secondCard);
			int count = Card.count(secondUnplayedAboveCount);
			
			if (count < 2)
			{
				nilBidRisk+= 100;
			}
			if (count < 3)
			{
				nilBidRisk+=50; 
			}
			if (count < 4 && (!suicide || !doubleNil))
			{
				nilBidRisk+=25;	
			}
		}		
		

		// A top spade with nothing unseen above must win a trick, so it costs 1000. One unseen
		// above costs 100, and two cost between 0 and 50 depending on the partner's bid and the
		// mode.
		if (unplayedAboveCount == 0)
		{
			nilBidRisk+=1000;
		}
		if (unplayedAboveCount == 1)
		{
			nilBidRisk+=100;
		}
		if (unplayedAboveCount == 2 && (suicide || doubleNil))
		{
			//good control
			if (partnerBid >= 6)
			{
				nilBidRisk += 0;
			} else {
				nilBidRisk += 30;
			}
		} else if (unplayedAboveCount == 2)
		{

			if (partnerBid >= 6)
			{
				nilBidRisk += 20;
			} else {
				nilBidRisk += 50;
			}
		}
		
		int lowCard = Card.getLowInSuit(cards, Card.SPADES);
		secondCard = Card.getXLowInSuit(cards, 2, Card.SPADES);		

		int lowCardRank = 0;
		if (lowCard >= 0)
		{
			lowCardRank = Card.getRank(lowCard);
		}
		
		int highCardRank = 0;
		if (highCard>=0)
		{
			highCardRank = Card.getRank(highCard);
		}

		int secondLowRank = 0;
		
		if (secondCard >= 0)
		{
			secondLowRank= Card.getRank(secondCard);
		}
		
		
		// Doubleton spades cost 40 when the low one is rank 6 or more and 75 when the high one is
		// rank 9 or more.
		if (spadeCount == 2)
		{
			if (lowCardRank >= 6
					) // 9,8 style
			{
				nilBidRisk+=40;
			}
			
			if (highCardRank >= 9
					)
			{
				nilBidRisk+=75;
			}
		}
		
		// With three or more spades, the rank of the lowest and second-lowest add cost. Two or
		// fewer unseen spades above the second-lowest add 500, and three or four add 75.
		if (spadeCount >= 3)
		{
			if (lowCardRank > 2  
					) //not 3,2
			{
				nilBidRisk+=30;
			}
			
			
			if (secondLowRank >= 6
					)
			{
				nilBidRisk+=25;
			}
			
			if (secondLowRank >= 9
					)
			{
				nilBidRisk+=150;
			}
			
			//uncovered (possible)
			
			long secondLowAboveCount = Card.getCardsAbove(cardsInDeck, secondCard);
			int lowCover = Card.count(secondLowAboveCount);
			
			if (lowCover <= 2)
			{
				nilBidRisk+=500;
			} else if (lowCover <= 4){ nilBidRisk+=75; }
		}
		
		return nilBidRisk;
    }
    
    /**
     * Scores the nil danger of side suit i: 0 when void. Penalties grow as fewer unseen cards sit
     * above the second and third lowest cards. Further costs come from the rank of the lowest
     * card, from the low-clubs opening when i is clubs, and from how many unseen cards lie above
     * the min-th lowest card, where min is the length capped at 3.
     */
    int getSuitNilRisk(SpadesGameModel model,long cards,int i, boolean doubleNil)
    {
    	int nilBidRisk = 0;
    	long suitCards = Card.getSuit(cards,i);
    	
		int count = Card.suitCount(suitCards,i);
		if (count == 0){return 0;}
		
		int min = count;

		if (count >= 3){ min = 3 ;}
		
		int low = Card.getXLowInSuit(cards, min, i);
		int lowAnyCount = Card.getLowInSuit(cards, i);
		int lowRank = Card.getRank(lowAnyCount);
		
		int low2 = Card.getXLowInSuit(cards, 2, i);
		
		// The second-lowest card costs 5, 15, 25, 50 or 100 as the unseen cards above it fall from
		// 4 to 0.
		if (low2 >= 0)
		{
			int aboveCount2 = Card.suitCountAbove(cardsInDeck, low2);
			
			if (aboveCount2 == 4)
			{
				nilBidRisk+=5;
			}			
			if (aboveCount2 == 3)
			{
				nilBidRisk+=15;
			}
			if (aboveCount2 == 2)
			{
				nilBidRisk+=25;
			}
			if (aboveCount2 == 1)
			{
				nilBidRisk+=50;
			}
			
			if (aboveCount2 == 0)
			{
				nilBidRisk+=100;
			}
		}
		
		// The third-lowest card costs 5, 10, 60 or 90 as the unseen cards above it fall from 3 to
		// 0.
		int low3 = Card.getXLowInSuit(cards, 3, i);
		
		if (low3 >= 0)
		{
			int aboveCount3 = Card.suitCountAbove(cardsInDeck, low3);
			
			if (aboveCount3 == 3)
			{
				nilBidRisk+=5;
			}
			if (aboveCount3 == 2)
			{
				nilBidRisk+=10;
			}
			if (aboveCount3 == 1)
			{
				nilBidRisk+=60;
			} 
			if (aboveCount3 == 0)
			{
				nilBidRisk+=90;
			}
	    }
		
		
		// Under the low clubs lead, clubs are led to the first trick, so a weak low club carries
		// extra risk.
		if (i == Card.CLUBS && model.leadOption == SpadesGameModel.kLeadLowClubs)
		{
			if (lowRank > 2)
			{
				nilBidRisk += 25;
			}			
			if (lowRank > 3)
			{
				nilBidRisk += 50;
			}
		}
		
		// A lowest card of rank 3+ adds 20 and one of rank 6+ adds 50 more. Rank above 9 adds 60
		// unless doubleNil applies.
		if (lowRank >= 3 && count >= 1){nilBidRisk+=20;}
		if (lowRank >= 6 && count >= 1){nilBidRisk+=50;}
		if (lowRank > 9 && (!doubleNil)){nilBidRisk+=60;}
		// Fewer than three unseen cards above the min-th lowest card add 60 outside doubleNil,
		// then 100 more for exactly one and 150 for none.
		int aboveAnyCount = Card.suitCountAbove(cardsInDeck, low);

		if (aboveAnyCount < 3)
		{
			if (!doubleNil)nilBidRisk+=60;
		}

		if (aboveAnyCount == 1){nilBidRisk+=100;}
		if (aboveAnyCount == 0){nilBidRisk+=150;}

		return nilBidRisk;
    }

	@Override
	public void updateState(JSONObject message) 
	{
		
	}
	
}
