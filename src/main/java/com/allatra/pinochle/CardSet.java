/*
 * Packs a multiset of cards into one long, with one small counter for each suit and rank. Static
 * read, count, add and remove operations return a new long rather than changing their argument.
 * Add and remove rewrite a single counter by clearing its bits and OR-ing the new count back in,
 * then read the slot back to confirm.
 */
package com.allatra.pinochle;

import android.util.Log;

import com.allatra.card.Card;

public class CardSet {
    static int numOfCardsInSuit = 5;
    static long cardMask = 0x07;
    /**
     * The top 4 bits are cleared, so every mask built from this value also drops bits 60 to 63.
     */
    static long allCards = ~0L >>> 4;

    /**
     * Ranks run from 8 to 12 in each suit, with 3 bits per rank: suit 1, rank 10 gives (5*1 + 2)*3
     * = 21, so that counter sits at bits 21 to 23, and suits 0 to 3 fill the low 60 bits.
     */
    static  long getShift(int suit, int rank) {
        long shift = (numOfCardsInSuit * suit + (rank - 8)) * 3;
        return shift;
    }


    public static  int numOfCards(long cardSet, int rank, int suit) {
        long temp = (cardSet>>(int)getShift(suit, rank)) ;
        long count = temp & cardMask;
        return (int) count;
    }


    public static int suitCount(long cardSet,  int suit) {
        int count = 0;
        for (int rank = 8; rank <= 12; rank++) {
            count += numOfCards(cardSet, rank, suit);
        }
        return count;
    }


    public static long addCard(long cardSet, int card) {
        int rank = Card.getRank(card);
        int suit = Card.getSuit(card);
        // A counter may reach 4 at most; a fifth copy throws before any new long is built.
        long old = numOfCards(cardSet,rank, suit)+1;
        if(old>4){
            throw new Error("outofbounds");
        }
        long mask = allCards & ~(cardMask << (int)getShift(suit, rank));
        long result = cardSet & mask;
        long result2 = result| (old << (int)getShift(suit, rank));

        // Reading the slot back checks that the new count landed exactly in its 3 bits.
        if(old!=numOfCards(result2,rank,suit)) {
            Log.e("error","error adding "+Card.getCardString(Card.toMask(card)));
            throw new Error("wrong");
        }
        return result2;
    }
    public static void test(){
    }
    public static long removeCard(long cardSet, int card) {
        int rank = Card.getRank(card);
        int suit = Card.getSuit(card);
        // Removing from an empty slot throws rather than wrapping the counter.
        long old = numOfCards(cardSet,rank, suit)-1;
        if(old<0){
            throw new Error("outofbounds");
        }
        long mask = allCards &~(cardMask << (int)getShift(suit, rank));
        long result = cardSet & mask;
        long result2 = result| (old << (int)getShift(suit, rank));
        if(old!=numOfCards(result2,rank,suit)) {
            throw new Error("wrong");

        }
        return result2;

    }
}
