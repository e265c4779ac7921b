/*
 * Keeps the same packed per-suit, per-rank card counts in a mutable object whose layout depends on
 * the deck type. A double deck uses 3-bit counters for ranks 8 to 12; a single deck uses 2-bit
 * counters for ranks 7 to 12. Add and remove update the cardSet field in place and verify the slot
 * by reading it back.
 */
package com.allatra.pinochle;

import android.util.Log;

import com.allatra.card.Card;

public class CardSet2 {
    int numOfCardsInSuit = 5;
    long cardMask = 0x07;
    long allCards = ~0L >>> 4;
    public int lowCard = 8;
    int bitCount = 3;
    public long cardSet;
    boolean doubleDeck;

    /**
     * Copies both the layout and the contents, so later changes to the copy leave the original's
     * cardSet untouched.
     */
    public CardSet2(CardSet2 old){
        this.numOfCardsInSuit=old.numOfCardsInSuit;
        this.cardMask=old.cardMask;
        this.allCards=old.allCards;
        this.cardSet=old.cardSet;
        this.lowCard=old.lowCard;
        this.bitCount=old.bitCount;
        this.doubleDeck=old.doubleDeck;


    }

    public CardSet2(boolean dd, long init) {
        cardSet = init;
        doubleDeck = dd;
        // Single deck: with suits 0 to 3, 4 suits times 6 ranks times 2 bits fill 48 bits, and
        // allCards keeps all 64. Double deck: 60 bits, with the top 4 masked off.
        if (dd) {
            numOfCardsInSuit = 5;
            cardMask = 0x07;
            allCards = ~0L >>> 4;
            bitCount = 3;
            lowCard = 8;
        } else {
            numOfCardsInSuit = 6;
            cardMask = 0x03;
            allCards = -1L;
            bitCount = 2;
            lowCard = 7;
        }

    }

    /**
     * Single deck, suit 2, rank 9: 2 * (6*2 + (9-7)) = 28, so that counter occupies bits 28 and
     * 29.
     */
    long getShift(int suit, int rank) {
        long shift = (bitCount * (numOfCardsInSuit * suit + (rank - lowCard)));
        return shift;
    }


    public int numOfCards(int rank, int suit) {
        long temp = (cardSet >> (int) getShift(suit, rank));
        long count = temp & cardMask;
        return (int) count;
    }


    public int suitCount(int suit) {
        int count = 0;
        // Runs from the layout's lowest rank through 12 inclusive, so a single-deck count includes
        // rank 7.
        for (int rank = lowCard; rank <= 12; rank++) {
            count += numOfCards(rank, suit);
        }
        return count;
    }


    public void addCard(int card) {
        int rank = Card.getRank(card);
        int suit = Card.getSuit(card);
        // Throws before touching cardSet when the slot already holds 4.
        long old = numOfCards(rank, suit) + 1;
        if (old > 4) {
            throw new Error("outofbounds");
        }
        long mask = allCards & ~(cardMask << (int) getShift(suit, rank));
        long result1 = cardSet & mask;
        // cardSet is overwritten before the check, so on the error path the object keeps the new
        // value.
        cardSet = result1 | (old << (int) getShift(suit, rank));

        if (old != numOfCards(rank, suit)) {
            Log.e("error", "error adding " + Card.getCardString(Card.toMask(card)));
            throw new Error("wrong");
        }
    }

    public static void test() {
    }

    public long removeCard(int card) {
        int rank = Card.getRank(card);
        int suit = Card.getSuit(card);
        long old = numOfCards(rank, suit) - 1;
        if (old < 0) {
            throw new Error("outofbounds");
        }
        long mask = allCards & ~(cardMask << (int) getShift(suit, rank));
        // & binds tighter than |, so this clears the slot first and then ORs in the decremented
        // count.
        cardSet = cardSet & mask | (old << (int) getShift(suit, rank));
        if (old != numOfCards(rank, suit)) {
            throw new Error("wrong");
        }
        return cardSet;
    }

    /**
     * Replaces the packed value without checking it against the layout.
     */
    public void set(long cards) {
        cardSet=cards;
    }
}
