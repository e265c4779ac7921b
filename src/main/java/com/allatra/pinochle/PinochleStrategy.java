/*
 * Acts as an automated pinochle player. makePlay runs only when this player's seat is the current
 * one, and the model's state decides what is computed and sent through PinocholeConnection: a card
 * during trick taking, a pass mask, a bid, or a trump suit. getBid scores every suit as a possible
 * trump and stores the best one in the trump field. The Name_TRUMP branch later sends that stored
 * value, so it reflects the hand only if getBid ran first in the same hand.
 */
package com.allatra.pinochle;

import android.util.Log;

import com.allatra.card.Card;
import com.allatra.common.game.Connection;
import com.allatra.common.game.DebugLog;
import com.allatra.common.game.GameModel;
import com.allatra.common.game.GameStrategy;

import org.json.JSONObject;

public class PinochleStrategy extends GameStrategy {

    long[] possibleCards = new long[4];
    long[] unplayedMeldCards = new long[4];
    void resetHand(GameModel m, int p) {
    }

    @Override
    public void save(JSONObject toSave) {
    }

    @Override
    public void restore(JSONObject restore) {
    }

    /**
     * Seat of this strategy's player in the model. makePlay sets it from model.getIndex(mId), and
     * it is negative when mId is not seated.
     */
    int index;
    @Override
    public void makePlay(GameModel m, Connection comm)  {
        // The debug log is cleared at the start of each decision, so it only holds entries from
        // the current call.
        DebugLog.reset();
        PinochleGameModel model = (PinochleGameModel)m;
        // If we are not a player, there is nothing to do
        index = model.getIndex(mId);
        if (index < 0)
            return;

        int winner = model.trickWinner;
        // Nothing is sent unless it is this seat's turn, whatever the state.
        if (index != model.getCurrentIndex())
            return;

        int card;
        // Other states send nothing.
        switch (model.state) {
            // The card value from suggestPlay is turned into a mask only for the log, and the play
            // is sent only when a connection exists.
            case PinochleGameModel.TRICK_TACKING:
                if (model.getCurrentPlayer() == index) {
                    card = suggestPlay(index, model);
                    Log.e("play", Card.getCardString(Card.toMask(card)));
                    if (comm != null)
                        PinocholeConnection.playCard(comm, card);
                }
                break;

            case PinochleGameModel.PASSING:
                long cardsToPass = getPass(model, index);
                PinocholeConnection.makePass(comm, cardsToPass);
                break;
            case PinochleGameModel.Bidding: {
                int bid = getBid(model, index);
                // Action code 8 marks a bid message, and a bid of -2 from getBid means pass.
                PinocholeConnection.makeBid(comm, 8, bid);
                break;
            }
            case PinochleGameModel.Name_TRUMP:
                // Sends the suit that the last getBid call kept, or 0 if getBid never ran on this
                // instance.
                PinocholeConnection.nameTrump(comm, trump);
                break;
        }
    }

    /**
     * Suit index 0..3 chosen as trump by getBid.
     */
    int trump = 0;

    /**
     * Builds a mask of cards to pass, taking one copy per rank and highest rank first. A player
     * who is not the bidder first gives trump from the ace down, then non-trump cards in all
     * suits. Example with a pass count of 4 and trump A, K, 10 in a non-bidder's hand: A, K and 10
     * are added, then the highest non-trump rank held fills the fourth slot.
     */
    private long getPass(PinochleGameModel model, int index) {
        CardSet2 cards = model.cards[index];
        CardSet2 suggestedPass = new CardSet2(cards);
        // The copy keeps the hand's set settings but its mask is emptied, so only the cards added
        // below are returned.
        suggestedPass.cardSet = 0;

        int suit, rank, cardsPassed = 0;
        if (model.bidder != index) {
            for (rank = 12; rank >= cards.lowCard; rank--) {
                if (cards.numOfCards(rank, model.trumpSuit) > 0) {
                    suggestedPass.addCard(Card.make(model.trumpSuit, rank));
                    if (++cardsPassed == model.getNumCardsToPass()) {
                        return suggestedPass.cardSet;
                    }
                }
            }
        }
        for (rank = 12; rank >= cards.lowCard; rank--) {
            for (suit = 0; suit < 4; suit++) {
                if ((suit != model.trumpSuit) && (cards.numOfCards(rank, suit) > 0)) {
                    suggestedPass.addCard(Card.make(suit, rank));
                    if (++cardsPassed == model.getNumCardsToPass()) {
                        return suggestedPass.cardSet;
                    }
                }
            }
        }
        // Reached when the hand had fewer distinct rank and suit pairs than the pass count, so the
        // mask may hold fewer cards.
        return suggestedPass.cardSet;
    }


    public long suggestPass(int player, PinochleGameModel model) {
        return 0;
    }

    /*
     * Bid strategy is to consider each suit as trump: take the meld for
     * that suit, count the aces (and the tens of trump) as winners worth
     * 2.25 points each, and add an allowance for the partner. The best
     * suit is remembered as the trump to name.
     */
    int getBid(PinochleGameModel model, int player) {
        int suit;
        // The smallest bid now allowed; the estimate must beat it strictly or the player passes.
        int bid = model.getNextLegalBid();
        int bestBid = 0;
        CardSet2 cards = model.cards[player];

        for (int nextSuit = 0; nextSuit < 4; nextSuit++) {
            int weightedPts = 0;
            int meldPts = model.utils.meldPts(cards, nextSuit);
            for (suit = 0; suit < 4; suit++) {
                int numOfSuit = cards.suitCount(suit);
                int aceCount;
                int tenCount = 0;
                if (suit == nextSuit) {
                    // Trump
                    aceCount = cards.numOfCards(12, suit);
                    // Rank 12 is the ace and rank 8 the ten, and tens only count in the suit being
                    // tested as trump.
                    tenCount = cards.numOfCards(8, suit);
                } else {
                    aceCount = cards.numOfCards(12, suit);
                }

                aceCount = Math.min(numOfSuit, aceCount);
                weightedPts += aceCount;
                // Aces are capped by the suit length, and tens by what is left after the aces.
                // Example: 2 trump aces, 1 trump ten, 1 off-suit ace and meld 20 give weighted 4,
                // so 20 + 4 * 2.25 + 10 = 39.
                tenCount = Math.min(numOfSuit - aceCount, tenCount);
                weightedPts += tenCount;
            }
            int P = 10; // Partner
            int bidPoints = (int)(meldPts + (weightedPts * 2.25f) + P);
            // A strict comparison keeps the earlier suit on ties. Because every estimate is at
            // least 10, suit 0 always sets trump first.
            if (bidPoints > bestBid) {
                bestBid = bidPoints;
                trump = nextSuit;
            }
        }
        // -2 means pass
        if (bestBid <= bid)
            bid = -2;
        return bid;
    }

    /**
     * Seat 0 uses playSeat1; the other seats take the lowest-ranked legal card, lowest suit index
     * first. The result is -1 when there are no legal plays.
     */
    public int suggestPlay(int currentPlayer, PinochleGameModel m) {
        int cardMask;
        switch (currentPlayer) {
            case 0:
                cardMask = playSeat1(currentPlayer, m);
                break;
            default:
                // Get the lowest legal play
                CardSet2 legalPlays = m.getLegalPlaysSet(currentPlayer);
                cardMask = -1;
                for (int card = legalPlays.lowCard; card <= 12; card++) {
                    for (int suit = 0; suit < 4; suit++) {
                        if (legalPlays.numOfCards(card, suit) > 0) {
                            cardMask = Card.make(suit, card);
                            return cardMask;
                        }
                    }
                }
                break;
        }
        return cardMask;
    }



    /**
     * Scans legal cards from low rank up and keeps a candidate that later cards replace when their
     * adjusted rank is higher. The candidate's ace counts as 13 and its ten as 12, and a new ace
     * also counts as 13. Example: ten then king then ace gives ten (12), the king (11) does not
     * replace it, and the ace (13) does.
     */
    int playSeat1(int currentPlayer, PinochleGameModel m) {
        CardSet2 legalPlays = m.getLegalPlaysSet(currentPlayer);
        int cardMask = -1;
        for (int card = legalPlays.lowCard; card <= 12; card++) {
            for (int suit = 0; suit < 4; suit++) {
                if (legalPlays.numOfCards(card, suit) > 0) {
                    if (cardMask < 0)
                        cardMask = Card.make(suit, card);
                    else {
                        // Compare this card to the current max; tens rank just below aces.
                        int maxCardRank = Card.getRank(cardMask);
                        if (maxCardRank == 12)
                            maxCardRank ++;
                        if (maxCardRank == 8)
                            maxCardRank = 12;
                        int thisCardRank = card;
                        if (thisCardRank == 12)
                            thisCardRank ++;
                        if (maxCardRank == 8)
                            thisCardRank = 12;
                        if (thisCardRank > maxCardRank)
                            cardMask = Card.make(suit, card);
                    }
                }
            }
        }
        return cardMask;
    }

    /**
     * Returns the last legal card scanned, which is the highest rank and, within it, the highest
     * suit index. The result is -1 if none.
     */
    int playSeat2(int currentPlayer, PinochleGameModel m) {
        CardSet2 legalPlays = m.getLegalPlaysSet(currentPlayer);
        int cardMask = -1;
        for (int card = legalPlays.lowCard; card <= 12; card++) {
            for (int suit = 0; suit < 4; suit++) {
                if (legalPlays.numOfCards(card, suit) > 0) {
                    // Get any legal play
                    cardMask = Card.make(suit, card);
                }
            }
        }
        return cardMask;
    }

    int playSeat3(int currentPlayer, PinochleGameModel m) {
        CardSet2 legalPlays = m.getLegalPlaysSet(currentPlayer);
        int cardMask = -1;
        for (int card = legalPlays.lowCard; card <= 12; card++) {
            for (int suit = 0; suit < 4; suit++) {
                if (legalPlays.numOfCards(card, suit) > 0) {
                    // Get any legal play
                    cardMask = Card.make(suit, card);
                }
            }
        }
        return cardMask;
    }

    /**
     * The break leaves only the suit loop, so later ranks still overwrite the result: it ends as
     * the highest rank held, lowest suit index.
     */
    int playSeat4(int currentPlayer, PinochleGameModel m) {
        CardSet2 legalPlays = m.getLegalPlaysSet(currentPlayer);
        int cardMask = -1;
        for (int card = legalPlays.lowCard; card <= 12; card++) {
            for (int suit = 0; suit < 4; suit++) {
                if (legalPlays.numOfCards(card, suit) > 0) {
                    // Get any legal play
                    cardMask = Card.make(suit, card);
                    break;
                }
            }
        }
        return cardMask;
    }

    @Override
    public void updateState(JSONObject state) {
    }
}
