/*
 * Counts pinochle meld for a hand under a given trump. Each helper finds how many complete copies
 * of a combination the hand holds, taken as the minimum count among its component cards and capped
 * at 4. meldPts turns those counts into points through pointTable, and getMeldCards builds the
 * mask of cards that make up the same meld. getBid in the strategy reaches meldPts through
 * model.utils.
 */
package com.allatra.pinochle;

import com.allatra.card.Card;

public class PinochleUtils {
    /*
    *    Meld data;
    *    The first array is indexed by the meld type.
    *    The second array is the multiplier for the meld.
    *    The word Around is used to refer to a card in each suit set.
    *
    */ 
     
    static int kRun = 0;
    /**
     * Row indices into pointTable, continuing from kRun = 0.
     */
    static int kRoyalMarriage = 1;
    static int kMarriage = 2;
    static int kPinochle = 3;
    static int kAces = 4;
    static int kKings = 5;
    static int kQueens = 6;
    static int kJacks = 7;
    static int kNines = 8;
    /**
     * The column is how many copies are held, from 0 to 4. Example: two aces around read row
     * kAces, column 2, for 100 points.
     */
    static int pointTable[][] =
        {
            {0, 15, 150, 225, 300 },
            {0, 4, 8, 12, 16 },
            {0, 2, 4, 6, 8 },
            {0, 4, 30, 60, 90 },
            {0, 10, 100, 150, 200 },
            {0, 8, 80, 120, 160 },
            {0, 6, 60, 90, 120 },
            {0, 4, 40, 60, 80 },
            {0, 1, 2, 3, 4 },
        };

    int getNumRuns(CardSet2 cards, int trump)
    {
        // A run is trump ranks 8 through 12 (ten up to ace). Example: two copies each of A, K, Q
        // and J but one ten gives 1 run.
        int numOfRuns = 4;
        for (int index = 8; index <= 12; index++) {
            numOfRuns = Math.min(numOfRuns, cards.numOfCards(index, trump));
        }
        return numOfRuns;
    }

    int getNumAround(CardSet2 cards, int card)
    {
        // Copies of one rank held in every suit, found as the minimum count over suits 0..3.
        int min = 4;
        for (int i = 0; i <= 3; i++) {
            min = Math.min(min, cards.numOfCards(card, i));
        }
        return min;
    }

    /*
     * A marriage is a King and Queen of the same suit.
     */
    int getNumMarriages(CardSet2 cards, int trump)
    {
        // The parameter is just a suit here: this is the minimum of kings (11) and queens (10)
        // held in it.
        int numOfMarriages = 4;
        for (int index = 10; index <= 11; index++) {
            numOfMarriages = Math.min(numOfMarriages, cards.numOfCards(index, trump));
        }
        return numOfMarriages;
    }

    int getPinochles(CardSet2 cards)
    {
        int min = 4;
        min = Math.min(min, cards.numOfCards(9, 1));
        // Pairs rank 9 in suit 1 with rank 10 in suit 0, the cards getMeldCards adds as the
        // diamonds jack and the spades queen.
        return Math.min(min, cards.numOfCards(10, 0));
    }

    int getNines(CardSet2 cards, int trump)
    {
        int min = 4;
        // Counts trump nines (rank 7), capped at 4.
        min = Math.min(min, cards.numOfCards(7, trump));
        return min;
    }

    public int meldPts(CardSet2 cards, int trump)
    {
        int pts = 0;
        int runs = getNumRuns(cards, trump);
        pts += pointTable[kRun][runs];
        int numRoyalMarriages = 0, numMarriages = 0;
        for (int trumpIndex = 0; trumpIndex < 4; trumpIndex++) {
            int marriageSuit = getNumMarriages(cards, trumpIndex);
            if (trumpIndex == trump) {
                // The trump suit's king and queen pairs are royal marriages; the other three suits
                // add plain marriages.
                numRoyalMarriages += marriageSuit;
            } else {
                numMarriages += marriageSuit;
            }
        }

        // Each run already contains a royal marriage
        numRoyalMarriages -= runs;

        // Example: two trump king and queen pairs with one run leave 1 royal marriage, worth 4.
        pts += pointTable[kRoyalMarriage][numRoyalMarriages];
        // Plain marriages are priced per pair at 2 each, so the total is not limited to the
        // table's five columns.
        pts += pointTable[kMarriage][1] * numMarriages;
        int round = getNumAround(cards, 12);
        pts += pointTable[kAces][round];
        round = getNumAround(cards, 11);
        pts += pointTable[kKings][round];
        round = getNumAround(cards, 10);
        pts += pointTable[kQueens][round];
        round = getNumAround(cards, 9);
        pts += pointTable[kJacks][round];
        int pinochles = getPinochles(cards);
        pts += pointTable[kPinochle][pinochles];
        // Add nines
        if (cards.lowCard == 7) {
            // Nines count only when the hand's lowCard is 7, at 1 point per trump nine, the same
            // rate as the kNines row.
            int numOfTrump = cards.numOfCards(7, trump);
            pts += numOfTrump;
        }
        return pts;
    }

    /*
     * Return the set of cards from the hand that take part in meld
     * for the given trump.
     */
    public long getMeldCards(CardSet2 cards, int trump)
    {
        // Starts an empty set with the hand's deck setting.
        CardSet2 meldCardSet = new CardSet2(cards.doubleDeck, 0L);
        int suit;

        // Add runs first
        int numOfRuns = getNumRuns(cards, trump);
        // Each run adds one trump ten, jack, queen, king and ace.
        for (int index = 0; index < numOfRuns; index++) {
            for (int run = 8; run <= 12; run++) {
                meldCardSet.addCard(Card.make(trump, run));
            }
        }

        // Now the around cards
        int aceAround = getNumAround(cards, 12);
        int kingAround = getNumAround(cards, 11);
        int queenAround = getNumAround(cards, 10);
        int jackAround = getNumAround(cards, 9);

        for (int index = 0; index < aceAround; index++) {
            for (suit = 0; suit < 4; suit++) {
                // For copies already covered by a run, the trump card is skipped. Example: 1 run
                // with aces around twice gives 3 non-trump aces on the first pass and all 4 aces
                // on the second.
                if (trump != suit || index >= numOfRuns) {
                    meldCardSet.addCard(Card.make(suit, Card.ACE));
                }
            }
        }
        for (int index = 0; index < kingAround; index++) {
            for (suit = 0; suit < 4; suit++) {
                if (trump != suit || index >= numOfRuns) {
                    meldCardSet.addCard(Card.make(suit, Card.KING));
                }
            }
        }
        for (int index = 0; index < queenAround; index++) {
            for (suit = 0; suit < 4; suit++) {
                if (trump != suit || index >= numOfRuns) {
                    meldCardSet.addCard(Card.make(suit, Card.QUEEN));
                }
            }
        }
        for (int index = 0; index < jackAround; index++) {
            for (suit = 0; suit < 4; suit++) {
                if (trump != suit || index >= numOfRuns) {
                    meldCardSet.addCard(Card.make(suit, Card.JACK));
                }
            }
        }
        for (suit = 0; suit < 4; suit++) {
            int kings = getNumMarriages(cards, suit);
            int queens = kings;
            if (suit == trump) {
                // Only marriage cards not already placed are added: in trump, the larger of the
                // run count and the around count is subtracted; other suits subtract the around
                // count. Negative results add nothing.
                int numOfRoyalMarriages = kings - Math.max(numOfRuns, kingAround);
                kings = numOfRoyalMarriages;
                numOfRoyalMarriages = queens - Math.max(numOfRuns, queenAround);
                queens = numOfRoyalMarriages;
            } else {
                kings = kings - kingAround;
                queens = queens - queenAround;
            }
            while (kings > 0) {
                kings--;
                meldCardSet.addCard(Card.make(suit, Card.KING));
            }
            while (queens > 0) {
                queens--;
                meldCardSet.addCard(Card.make(suit, Card.QUEEN));
            }
        }
        int pinochles = getPinochles(cards);
        // Pinochle cards are added only for copies not already placed by the around or marriage
        // steps.
        int numOfMissingQueens = meldCardSet.numOfCards(10, 0);
        numOfMissingQueens = pinochles - numOfMissingQueens;
        while (numOfMissingQueens > 0) {
            numOfMissingQueens --;
            meldCardSet.addCard(Card.make(Card.SPADES, Card.QUEEN));
        }
        int numOfMissingJacks = meldCardSet.numOfCards(9, 1);
        numOfMissingJacks = pinochles - numOfMissingJacks;
        while (numOfMissingJacks > 0) {
            numOfMissingJacks --;
            meldCardSet.addCard(Card.make(Card.DIAMONDS, Card.JACK));
        }
        // This check reads the new set's lowCard, not the hand's.
        if (meldCardSet.lowCard == 7) {
            int numOfTrump = cards.numOfCards(7, trump);
            while (numOfTrump > 0) {
                numOfTrump--;
                meldCardSet.addCard(Card.make(trump, Card.NINE));
            }
        }
        return meldCardSet.cardSet;
    }

}
