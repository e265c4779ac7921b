package com.allatra.card;

public class Card {

 	public static final int FIRSTSUIT = 0;
	public static final int SPADES = 0;
	public static final int DIAMONDS = 1;
	public static final int CLUBS = 2;
	public static final int HEARTS = 3;
	public static final int LAST_SUIT = 4;

	public static final int TWO = 0;
	public static final int THREE = 1;
	public static final int FOUR = 2;
	public static final int FIVE = 3;
	public static final int SIX = 4;
	public static final int SEVEN = 5;
	public static final int EIGHT = 6;
	public static final int NINE = 7;
	public static final int TEN = 8;
	public static final int JACK = 9;
	public static final int QUEEN = 10;
	public static final int KING = 11;
	public static final int ACE = 12;
	public static final int LOWACE = -1;
	public static final int JOKER1 = 13;
	public static final int JOKER2 = 14;
	public static final int JOKER3 = 15;


	/**
	 * Clear all cards of one suit
	 * @param cards
	 * @param suit
	 * @return
	 */
	static public long clearSuit(long cards, int suit)
	{
		// Each suit takes 16 bits of the long, so suit 2 maps to bits 32 to 47; inverting that
		// mask keeps every other suit.
		long newCards = (0xFFFFL << (suit * 16));
		newCards ^= 0xFFFFFFFFFFFFFFFFL;
		return (cards & newCards);
	}

	public static long getNonHearts(long cards)
	{
		long hearts = getSuit(cards, HEARTS);
		return cards & (0xFFFFFFFFFFFFFFFFL ^ hearts);
	}

	public static long getNoPoints(long cards)
	{
		long noHearts = getNonHearts(cards);
		// The mask for the queen of spades is removed together with the hearts.
		long qs = toMask(Card.make(SPADES, QUEEN));
		cards = noHearts & ~qs;
		return cards;
	}

	// Rank of a card value

	public static int getRank(int card) {
		// Ranks 13 to 15 are the joker slots, so rank and suit decoding assume a 16-value stride
		// per suit.
		return card % 16;
	}
	
	public static char getRankChar(int rank) {
		// Index by rank: 0 is '2' through 12 is 'A', and 13 to 15 map to X, Y, Z for the jokers.
		String rs = "23456789TJQKAXYZ";
		return rs.charAt(rank);
	}
	
	public static final char getSuitLetter(int card)
	{
		String map = "SDCH";
		return map.charAt(getSuit(card));		
	}
	
	/**
	 * Get suit of current card
	 * @return
	 */
	public static int getSuit(int card)
    {
		return card / 16;
	}
	/*
	 * Get all cards of one suit
	 */
	
	public static long getSuit(long cards, int suit)
	{
		long mask = 0xFFFFL << suit*16;
		return cards & mask;
	}
	
	public static String getSuitChar(int suit) {
		String answer = "oops";

		switch (suit) {
		case SPADES:
			answer = "♠";
			break;
		case DIAMONDS:
			answer = "♦";
			break;
		case CLUBS:
			answer = "♣";
			break;
		case HEARTS:
 			answer = "♥";
			break;
		}

		return answer;
	}


	public final static boolean hasCard(long hand, int card) {
		return (toMask(card) & hand) != 0;
	}

	/*
	 * hasCard( hand, rank, suit)
	 * true if hand contains that suit and rank
	 */
	static public boolean hasCard(long hand, int rank, int suit)
	{
		return (toMask(make(suit, rank)) & hand) != 0;
	}

	/**
	 * Translate Suit, rank into an integer
	 * where each suit occupies 16 values: suit * 16 + rank
	 *
	 * @param suit
	 * @param card
	 * @return
	 */
	public static int make(int suit, int card) {
		return suit * 16 + card;
	}
	
	// Number of cards in the card's suit we have above it
	public static int suitCountAbove(long hand, int card) {
		int suit = getSuit(card);
		int rank = getRank(card);
		int count = 0;
		// Counts up to rank 15, so joker slots in the same suit are counted as higher cards.
		for (int i=rank+1;i<= 15; i++)
		{
			card = Card.make(suit, i);
			if (Card.hasCard(hand, card)) 
				count++;
		}
		return count;
	}
	
	// Return set of cards that are higher in suit
	public static long getCardsAbove(long decl, int card)
	{
		long ret = 0;
		int rank = getRank(card);
		int suit = getSuit(card);
		
		for (int i = rank+1; i<= 15; i++)
		{
			card = Card.make(suit, i);
			if (Card.hasCard(decl, card))
			{
				ret |= toMask(card);
			}
		}
		return ret;
	}
	
	// Return set of cards in suit at or below this card
	public static long getCardsBelow(long decl, int card)
	{
		long ret= 0;
		int rank = getRank(card);
		int suit = getSuit(card);
		
		// Starts at the card's own rank, so the card itself is included if it is held.
		for (int i = rank; i>= 0; i--) {
			card = Card.make(suit, i);
			if (Card.hasCard(decl, card)) {
				ret |= toMask(card);
			}
		}
		return ret;
	}
	
	// Number of cards in the card's suit we have below it
	public static int suitCardsBelow(long hand, int card)
	{
		int rank = getRank(card);
		int suit = getSuit(card);
		int count = 0;
		for (int i=0;i< rank;i++)
		{
			int c =  Card.make(suit, i);
			if (Card.hasCard(hand, c)) 
				count++;
		}
		return count;
	}

	static public int suitCount(long cards, int suit)
	{
		long hand = getSuit(cards, suit);
		 return Long.bitCount(hand);
 	}
	
	public static int count(long cards)
	{
		return Long.bitCount(cards);
	}


	public final static long toMask(int card) {
		return 1L << card;
	}
	
	static public String getCardString(long cards)
	{
		String rs = "23456789TJQKAXYZ";
		String ss = "SDCH";
		StringBuilder sb = new StringBuilder();

		for (int i=0; i<4; i++)
			for (int j=0; j<=15; j++)
				if(Card.hasCard(cards, Card.make(i, j))) {
 					char c =rs.charAt(j);
					sb.append(c);
					c =ss.charAt(i);
					sb.append(c);
					sb.append(" ");
				}
		

		return sb.toString();
	}
 

	/**
	 * Get the highest card in this suit
	 * @param cards
	 * @param trump
	 * @return
	 */
	static public int getHighInSuit(long cards, int trump) {
		// Returns -1 when the hand holds nothing in that suit.
		int rv = -1;
		for (int i=15; i>=0; i--) {
			int k = Card.make(trump, i);
			if (Card.hasCard(cards, k)){
				rv = k;
				break;
			}
		}
		return rv;
	}

	/**
	 * Get the lowest card in this suit
	 * @param cards
	 * @param trump
	 * @return
	 */
	static public int getLowInSuit(long cards, int trump) {
		int rv = -1;
		for (int i=0; i<=15; i++) {
			int k = Card.make(trump, i);
			if (Card.hasCard(cards, k)){
				rv = k;
				break;
			}
		}
		return rv;
	}

	
	/**
	 * Count the suit lengths when both bowers are trump
	 * @param cards
	 * @param trump
	 * @return
	 */
	static public int euchreSuitCount(long cards, int trump) {
	 	int count = suitCount(cards, trump);

		// Jack of the same-colour suit (trump+2 mod 4) counts as trump; for spades (0) it is clubs
		// (2).
		if (Card.hasCard(cards, JACK, (trump+2) % 4))
			count++;

		return count;
	}	
	
	// Return the trick-th lowest card in suit, or -1
	static public int getXLowInSuit(long hand, int trick, int trump) {
		int rv = -1;
		int xlow = 0;
		for (int i = 0; i<=15; i++) {
			int k = Card.make(trump, i);
			if (Card.hasCard(hand, k)) {
				xlow++;
				// trick is 1-based: 1 returns the lowest card; 0 or more than the suit length
				// returns -1.
				if (xlow == trick) {
					rv = k;
					break;
				}
			}
		}
		return rv;
	}

	// Return the trick-th highest card in suit, or -1
	static public int getXHighInSuit(long hand, int trick, int trump) {
		int rv = -1;
		int xlow = 0;
		for (int i = 15; i>=0; i--) {
			int k = Card.make(trump, i);
			if (Card.hasCard(hand, k)) {
				xlow++;
				if (xlow == trick) {
					rv = k;
					break;
				}
			}
		}
		return rv;
	}

	/**
	 * Get the highest card touching this one in its suit.
	 *
	 * return is an integer
	 * @param deckCards
	 * @param card
	 * @return
	 */
	static public int getHighTouching(long deckCards, int card)
	{
		int touching = card; 
		int rank = getRank(card);	

		// For as long as inside rank and touching
		for (int i = rank; i <= 15; i++) {
			card = make(getSuit(touching), i);
			if (Card.hasCard(deckCards, card)) {
				touching = card;
			}
			else
				break;
		}

		return touching;
	}

	public static long makeFromString(String sub)
    {
		long hand = 0;
		int suit = -1;
		for (int i=0; i< sub.length(); i++) {
			char c = sub.charAt(i);
			
			if (c == 'S')
				suit = SPADES;
			else if (c == 'D')
				suit = DIAMONDS;
			else if (c == 'H')
				suit = HEARTS;
			else if (c == 'C')
				suit = CLUBS;
			else
			{
				// A rank character seen before any suit letter keeps suit at -1, and make(-1,
				// rank) then gives a negative card index.
				for (int rank=0; rank <= 15; rank++)
				{
					if (c == Card.getRankChar(rank))
					{
						hand |= toMask(make(suit, rank));
						break;
					}

				}
			}
		} 

		return hand;
    }
}
