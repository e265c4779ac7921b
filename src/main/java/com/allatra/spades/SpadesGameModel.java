/*
 * Runs a four-seat spades game, with each hand kept as a long bitmask built through Card and with
 * bids, tricks, bags and scores held in per-seat arrays. A hand starts in deal, goes through doBid
 * until isBiddingOver, may pass cards through needPass, startPass, passCards and doPass, then
 * startNewRound opens trick play. Trick play repeats getLegalPlays, awardTrick and startNewTrick
 * until handOver, and then scoreHand and gameOver settle the result. House rules such as partner
 * play, bid mode, deck type, lead option, nil scoring, bag penalty and blind nil eligibility are
 * plain fields that these steps read. serialize and deserialize carry all of this state, options
 * included, to and from JSON under matching keys.
 */
package com.allatra.spades;

import com.allatra.card.Card;
import com.allatra.card.TrickCardGameModel;
import com.allatra.util.Log;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpadesGameModel extends TrickCardGameModel {
/**
 * Counts dealt hands: deal adds one each time, and gameOver reads it as a round limit when
 * gameOverScore is below 25.
 */
public int round = 0;

/**
 * Set by awardTrick as soon as any spade lands in a trick, and cleared by deal. While it is false
 * and breakSpadesOption is on, getLegalPlays keeps the leader off spades.
 */
public boolean spadesBroken = false;

/**
 * Deck kinds picked through the deck field; deal and getFullDeck build each one with 52 cards.
 */
public static final int kJokerDeck = 1;
public static final int k2WildDeck = 2;
public static final int kNormalDeck = 0;
public static final int kNewScore = 44;
/**
 * Used both as the bid value and as the bit index in the getLegalBids mask, one place above the
 * largest ordinary bid of 13.
 */
public static final int blind_nil = 14;
public static final int nil = 0;
public static final int KNETPOINTS = 7;
public static final int k7for70 = 8;
public static final int k10for200 = 7;
public static final int kNormal = 0;
/**
 * Bid modes held in bidMode: mirror and whiz force bids to the spade count, and suicide rewrites
 * partner bids in doBid.
 */
public static final int kMirror = 1;
public static final int kSuicide = 2;
public static final int kWhiz = 3;
public static final int kNILPOINTS = 6;
public static final int BIDDING = 0;
/**
 * Lead options held in leadOption, read by startNewRound, getLegalPlays and awardTrick for the
 * first trick.
 */
public static final int kLeadDealerLeft = 0;
public static final int kLead2 = 1;
public static final int kLeadLowClubs = 2;
/**
 * Blind nil policies read by getLegalBids; the down variants allow blind nil only when the seat or
 * team trails by at least 100 or 200.
 */
public static final int kBlindNilNever = 0;
public static final int kBlindNilDown100 = 1;
public static final int kBlindNilDown200 = 2;
public static int kBlindNilAlways = 3;
/**
 * Nil scoring policies read by scorePlayer and tricksTaken. Normal counts a nil bidder's tricks
 * toward the side's bid, bags turns them straight into bags, and no-bags drops them.
 */
static final int kNilNormal = 0;
static final int kNilBags = 1;
static final int kNilNoBags = 2;
public static final int kHIGHBONUS = 2;
public static final int kBAG_PENALTY = 1;

/**
 * In partner games deal and doBid use this to decide which seats may see their cards before
 * bidding.
 */
public boolean cheatPrevention = true;

/**
 * Running overtrick count per team in partner play, or per seat otherwise. scorePlayer removes 10
 * for each bag penalty it charges.
 */
public int[] bags = new int[4];
/**
 * deal resets each entry to -5, so any negative value means the seat has not bid yet. getTableBid
 * and the suicide check in doBid depend on this.
 */
public int[] bids = {-1, -1, -1, -1};

/**
 * Per seat, whether that seat may look at its own hand. A seat that may still bid blind nil stays
 * hidden until it bids or shows.
 */
public boolean[] showCards = new boolean[4];
/**
 * Rows 0..3 are per seat and rows 4..5 are team totals (4 + team index). scoreHand resets every
 * cell to "" before scoring, and serialize only writes these rows when the hand or game is over.
 */
public String[][] scoreSummary = new String[6][11];
/**
 * Numeric summary per row: cell 0 bags after penalty, 1 bag penalty, 2 bonus for a big bid, 4
 * total change this hand, 5 bags before penalty, and 6 the nil result.
 */
public int[][] scoreSummary2 = new int[6][7];

public static final int kINITIAL_SCORE = 0;
public static final int kINITIAL_BAGS = 1;
public static final int kFINAL_BAGS = 0;
public static final int kFINAL_SCORE = 8;
public static final int kBagPenalty = 23;
public static final int kBagsEarned = 18;
public static final int kNIL2POINTS = 6;
public static final int kTotalBags = 5;
public static final int kTricksBid = 10;
public static final int kTricksEarned = 14;

public static final int kMissedNil1 = 1;
public static final int kMissedNil2 = 2;
public static final int kMadeNil1 = 3;
public static final int kMadeNil2 = 4;
public static final int kMissedBlind1 = 5;
public static final int kMissedBlind2 = 6;
public static final int kEarnedPoints = 4;
public static final int kPoints = 32;
public static final int kBID = 2;
public static final int kBOOKS = 3;
public static final int kBONUS = 5;
public static final int kBAGS = 4;
public boolean partner = true;
public int bidMode = 0;
public int deck = 0;
/**
 * When on, a made bid of 10 or more in partner play adds 100, and a made solo bid of 7 or more
 * adds 70.
 */
public boolean tenFor200 = true;

public int nilScoringPolicy = 0;
public int leadOption = 0;
public boolean breakSpadesOption = true;

/**
 * Bit i set means seat i still owes its pass. startPass fills it, passCards clears bits, and
 * donePassing is true once it reaches zero.
 */
public int passingPlayers = 0;

public int blindNilOption = 0;

public int trickNumber = 0;
public boolean bagPenaltyOption = true;
public boolean bagsWorthAPoint= true;
/**
 * Losing floor for target-score games: gameOver ends the game once the lowest score reaches it,
 * provided there is a single leader.
 */
public int minScore = -250;
/**
 * Values below 25 are read by gameOver as a number of rounds; larger values are a target score.
 */
public int gameOverScore = 1;
public boolean mustBeatOption = false;
/**
 * One of the kPass constants; the default of 2 is kPass2Nil.
 */
public int passing = 2;

public static final int kPassNone = 0;
public static final int kPass1Nil = 1;
public static final int kPass2Nil = 2;
public static final int kPass1Blind = 3;
public static final int kPass2Blind = 4;
public static final int kPass1Always = 5;
public static final int kPass2Always = 6;

/**
 * Snapshot of only the trick-play position: hands, trick cards, trick counts, turn, trick number
 * and spadesBroken. Bids, bags and scores stay out of it.
 */
static class GameState {
    int currentPlayer;
    int startPlayer;
    int round;
    int trickNumber;
    long[] cards = new long[4];
    int trick[] = new int[4];
    int tricks[] = new int[4];
    boolean spadesBroken;
}

/**
 * Copies the arrays element by element into the snapshot, so later plays on the model leave the
 * snapshot as it was.
 */
public void getState(GameState s) {
    s.currentPlayer = getCurrentPlayer();
    s.startPlayer = startPlayer;
    s.round = round;
    s.trickNumber = trickNumber;
    s.spadesBroken = spadesBroken;
    System.arraycopy(cards, 0, s.cards, 0, 4);
    System.arraycopy(trick, 0, s.trick, 0, 4);
    System.arraycopy(tricksWon, 0, s.tricks, 0, 4);
}

/**
 * Writes the snapshot back through setCurrentPlayer and by copying arrays; it has to get a
 * GameState that getState filled.
 */
public void restoreState(GameState s) {
    setCurrentPlayer(s.currentPlayer);
    startPlayer = s.startPlayer;
    round = s.round;
    trickNumber = s.trickNumber;
    spadesBroken = s.spadesBroken;
    System.arraycopy(s.cards, 0, cards, 0, 4);
    System.arraycopy(s.trick, 0, trick, 0, 4);
    System.arraycopy(s.tricks, 0, tricksWon, 0, 4);
}

/**
 * Keeps the four bits that start at index and shifts them down. For example, index 4 with v = 0x35
 * masks to 0x30 and returns 3.
 */
int get4Value( int index, long v ) {
    v &= (0xf << index);
    v >>= index;
    return (int) v;
}

/**
 * Only shifts value into place, and the caller ORs the result into its packed long.
 */
long set4Value( int index, int value ) {
    return value << index;
}

/**
 * The mask is 0xffff, so the sixteen bits starting at index come back shifted down.
 */
int get12Value( int index, long v ) {
    v &= (0xffff << index);
    v >>= index;
    return (int) v;
}

long set12Value( int index, int value ) {
    return value << index;
}

/**
 * Narrows the seat's hand mask to the cards it may play now, and returns 0 for a seat index
 * outside 0..3. First-trick lead rules come first, then either the leader's spade rule or
 * follow-suit with the optional must-beat rule.
 */
@Override
public long getLegalPlays( int playerIndex ) {

    long playerCards = 0;
    if ( playerIndex >= 0 && playerIndex <= 3 ) {
        playerCards = cards[playerIndex];

        if ( trickNumber == 1 ) {
            // In trick 1 under low clubs every seat, not only the leader, is limited here, and the
            // method returns before any later rule applies.
            if ( leadOption == kLeadLowClubs ) {
                int card = Card.getLowInSuit(playerCards, Card.CLUBS);
                if ( card >= 0 ) {
                    playerCards = Card.toMask(card);
                } else {
                    // With no clubs the seat may play anything but spades. If the hand is all
                    // spades, clearSuit gives 0 and the whole hand stays legal.
                    long mask = Card.clearSuit(playerCards, Card.SPADES);
                    if ( mask > 0 )
                        playerCards = mask;
                }
                return playerCards;
            } else if ( leadOption == kLead2 && playerIndex == startPlayer ) {
                // startNewRound makes the holder of the two of clubs the start player under this
                // option, so that card is in this seat's hand.
                playerCards = Card.toMask(Card.make(Card.CLUBS, Card.TWO));
                return playerCards;
            }
        }

        //   leader may not lead spades until they are broken
        if ( playerIndex == startPlayer ) {
            if ( spadesBroken == false && breakSpadesOption ) {
                playerCards = Card.clearSuit(playerCards, Card.SPADES);
                // A leader holding only spades gets the full hand back, so the result is never
                // empty while the hand has cards.
                if ( playerCards == 0 ) {
                    playerCards = cards[playerIndex];
                }
            }
        } else {

            //  follow suite
            int card = trick[startPlayer];

            int suit = Card.getSuit(card);

            long rCards = Card.getSuit(playerCards, suit);

            // Must beat: a follower holding the led suit must go above the current winner if that
            // winner is in the led suit and it can. A seat that cannot follow must play a spade,
            // and one above a winning spade when it holds one. For example, hearts led and trumped
            // by the 10 of spades: a seat with no hearts holding the 3 and the queen of spades may
            // play only the queen. Holding only the 3, it falls through and may play anything.
            if ( mustBeatOption ) {
                int winCard = trick[getCurrentTrickWinner()];

                if ( rCards > 0 ) {
                    if ( Card.getSuit(winCard) == suit ) {
                        long rCards2 = Card.getCardsAbove(rCards, winCard);
                        if ( rCards2 > 0 ) {
                            return rCards2;
                        }
                    }
                    return rCards;
                } else {
                    long spades = Card.getSuit(playerCards, Card.SPADES);
                    if ( spades > 0 && Card.getSuit(winCard) == Card.SPADES ) {
                        spades = Card.getCardsAbove(spades, winCard);
                    }
                    if ( spades > 0 ) {
                        return spades;
                    }
                }

            }

            // A seat that is void in the led suit and not held by must-beat may play any card.
            if ( rCards == 0 ) {
                rCards = playerCards;
            }
            playerCards = rCards;
        }
    }

    return playerCards;
}

@Override
public long getLegalPlays( String playerId ) {
    int playerIndex = getIndex(playerId);

    return getLegalPlays(playerIndex);

}

/**
 * A nil is made only with zero tricks: plus 100, or plus 200 for blind nil, and the same amount
 * negative when missed.
 */
int scoreNil( int player ) {
    boolean isBlindNil = bids[player] == blind_nil;
    if ( tricksWon[player] > 0 ) {
        return isBlindNil ? -200 : -100;
    } else {
        return isBlindNil ? 200 : 100;
    }
}

/**
 * Scores one side: with partners, team index player covers seats player and player+2, and scores
 * and bags are indexed by team. Solo play scores one seat. Nil seats add their own bonus or
 * penalty and stay out of the shared bid. Example: bids 4 and 3 with 9 tricks make 70 plus 2 bags,
 * or 72 with bagsWorthAPoint. If the side held 9 bags, it now has 11, loses 100 and keeps 1.
 */
void scorePlayer( int player  ) {
    int bid = 0;
    int tricks = 0;
    int win = 0;
    int bags = 0;
    int offset = 1;
    if ( partner ) offset = 2;

    int nilOffset = 0;
    for ( int i = 0; i < offset; i++ ) {
        // For team 1 this visits seats 1 and 3.
        int p = (i*2 + player)% 4;
        if ( bids[ p ] == nil || bids[p] == blind_nil ) {
            scoreSummary[p][2] = bids[p] == nil ? "nil" : "bnil";
            nilOffset += scoreNil(p);

            // The column is picked from the running nilOffset after this seat's nil score has been
            // added: column 6 holds penalties and column 5 bonuses.
            if ( nilOffset < 0 ) {
                scoreSummary[p][6] = Integer.toString(scoreNil(p));
            } else {
                scoreSummary[p][5] = Integer.toString(scoreNil(p));
            }
            // Under kNilNormal the nil seat's tricks help the partner make the shared bid. Under
            // kNilBags they become bags even when the contract fails, because only the overtrick
            // step below is skipped.
            if ( nilScoringPolicy == kNilBags ) {
                bags += tricksWon[p];
            } else if ( nilScoringPolicy == kNilNormal ) {
                tricks += tricksWon[p];
                scoreSummary[p][3] = Integer.toString(tricksWon[p]);
            }
        } else {
            scoreSummary[p][2] = Integer.toString(bids[p]);
            bid += bids[p];
            tricks += tricksWon[p];
            scoreSummary[p][3] = Integer.toString(tricksWon[p]);
        }
    }
    win += nilOffset;

    int adjustedPlayer = player;

    // Team rows are 4 plus the team index. Cells 0 and 1 record score and bags from before this
    // hand's change.
    if ( offset == 2 ) {
        adjustedPlayer += 4;
        scoreSummary[adjustedPlayer][2] = Integer.toString(bid);
        scoreSummary[adjustedPlayer][3] = Integer.toString(tricks);
        scoreSummary[adjustedPlayer][1] = Integer.toString(this.bags[player]);
        scoreSummary[adjustedPlayer][0] = Integer.toString(scores[player]);
    }  else {
        scoreSummary[adjustedPlayer][1] = Integer.toString(this.bags[player]);
        scoreSummary[adjustedPlayer][0] = Integer.toString(scores[player]);
    }

    int nonNil = 0;
    // A made contract earns 10 per trick bid plus the overtricks as bags. A missed one loses 10
    // per trick bid and adds no overtrick bags.
    if ( tricks >= bid ) {
        bags += tricks - bid;
        nonNil += 10 *bid;
        if(bagsWorthAPoint) {
            nonNil += bags;
        }
    } else {
        nonNil = -10 * bid;
    }

    scoreSummary[adjustedPlayer][4] = Integer.toString(bags);

    scoreSummary[adjustedPlayer][7] = Integer.toString(nonNil);

    win += nonNil;

    scores[player] += win;

    this.bags[player] += bags;
    int bagPenalty = 0;
    scoreSummary2[adjustedPlayer][kTotalBags] = this.bags[player];
    // Takes 100 for every full 10 bags, so 23 bags cost 200 and leave 3.
    while ( this.bags[player] >= 10 && bagPenaltyOption ) {
        bagPenalty += -100;
        this.bags[player] -= 10;
    }
    scoreSummary2[adjustedPlayer][1] = bagPenalty;
    win += bagPenalty;
    scores[player] += bagPenalty;

    scoreSummary[adjustedPlayer][6] = Integer.toString((nilOffset < 0 ? nilOffset : 0) + bagPenalty);

    int ten = 0;
    if ( tenFor200 ) {
        if ( tricks >= bid ) {
            if ( partner && bid >= 10 ) {
                scores[player] += 100;
                ten += 100;
            }

            if ( !partner && bid >= 7 ) {
                scores[player] += 70;
                ten += 70;
            }
        }
    }
    win += ten;
    scoreSummary2[adjustedPlayer][6] = nilOffset;
    scoreSummary2[adjustedPlayer][2] = ten;

    scoreSummary[adjustedPlayer][5] = Integer.toString(ten + (nilOffset > 0 ? nilOffset : 0));
    scoreSummary2[adjustedPlayer][4] = win;

    scoreSummary2[adjustedPlayer][0] = this.bags[player];
    scoreSummary[adjustedPlayer][8] = Integer.toString(scores[player]);


}

/**
 * Blanks every summary cell first, so cells a rule does not touch show as empty strings. Partner
 * play scores only teams 0 and 1, which fill rows 4 and 5.
 */
void scoreHand() {
    trickWinner = -1;

    for( int i=0; i< scoreSummary.length;++i ) {
        for ( int t = 0; t < scoreSummary[0].length; ++t) {
            scoreSummary[i][t] = "";
        }
    }

    if ( partner ) {
        scorePlayer( 0 );
        scorePlayer(1);
    } else {
        scorePlayer( 0 );
        scorePlayer(1);
        scorePlayer(2);
        scorePlayer(3);
    }
}

/**
 * Walks the trick in play order from the leader. The first card played is the provisional winner,
 * and a later card takes over when compareCards returns a positive value. Any spade in the trick
 * breaks spades. Setting the current player to -1 leaves no one to act until startNewTrick.
 */
@Override
public void awardTrick() {
    int winCard = -1;
    int winPlayer = -1;
    for ( int i = 0; i < 4; ++i ) {
        int playerIndex = (startPlayer+i)%4;
        int card = trick[playerIndex];
        if ( card >= 0 ) {
            if ( Card.getSuit(card) == Card.SPADES )
                spadesBroken = true;
            if ( winCard == -1 ) {
                winCard = card;
                winPlayer = playerIndex;
                // In the first low-clubs trick a led card that is neither a club nor a spade
                // cannot win, so the next card played becomes the first candidate.
                if ( trickNumber == 1 && leadOption == kLeadLowClubs) {
                    if ( Card.getSuit(card) != Card.CLUBS && Card.getSuit(card) != Card.SPADES ) {
                        winCard = winPlayer = -1;
                    }
                }
            } else {
                if ( compareCards( winCard, card ) > 0 ) {
                    winCard = card;
                    winPlayer = playerIndex;
                }
            }
        }
    }
    trickWinner = winPlayer;
    ++tricksWon[winPlayer];
    log("Award Trick [" + winPlayer + "]");

    setCurrentPlayer(-1);
}

/**
 * startNewRound resets trickNumber to 0, so the first trick here becomes trick 1, which is the
 * value getLegalPlays and awardTrick test. An empty trick slot is -1. The hand-size check only
 * logs a mismatch.
 */
void startNewTrick() {
    state = TRICK_TACKING;
    trickWinner = -1;
    ++trickNumber;
    setCurrentPlayer(startPlayer);
    for( int i=0; i<4; ++i ) {
        trick[i] = -1;
    }

    int count = Card.count(cards[0]);
    for( int i=0; i< 4; ++i ) {
        if ( count != Card.count(cards[i]) ) {
            Log.e("GameModel","invalid state");
        }
    }
}

/**
 * A pass is ignored unless the seat still owes one and sends exactly getNumCardsToPass cards.
 */
void passCards( String player, long cardsToPass ) {
    int index = getIndex(player);

    if ( (passingPlayers & (1 << index)) > 0 && Card.count(cardsToPass) == getNumCardsToPass()) {
        passingPlayers &= ~(1 << index);
        passingCards[index] = cardsToPass;
    }
}

/**
 * Each seat's passed cards leave its hand and join the partner's. Removing before adding works in
 * either order, since the two passes come from different hands. getPartnerIndex is -1 outside
 * partner play, so this needs partner mode.
 */
void doPass() {
    for(int i = 0; i < 4; ++i ) {
        int pIndex = getPartnerIndex(i);

        cards[i] &= ~passingCards[i];

        if ( passingCards[i] != 0 ) {
            log("[" + i + "]  passing " + passingCards[i] );
        }
        cards[pIndex] |= passingCards[i];
    }
    state = PassedCards;
}



/**
 * Moves the deal one seat left, clears per-seat hand state and builds, shuffles and deals a
 * 52-card deck one card at a time around the table. In mirror mode it also fixes the bids and
 * starts trick play at once.
 */
@Override
public void deal() {
    log("Dealing New Round");

    if ( partner ) {
        log("player 0 score " + scores[0] + " bags " + bags[0]);
        log("player 1 score " + scores[1] + " bags " + bags[1]);
    } else {
        for( int i = 0; i < 4; ++i ) {
            log("player " + i + " score " + scores[i]+" bags "+bags[i]);
        }
    }
    dealer = (dealer + 1) % 4;
    for ( int i = 0; i < 4; ++i ) {
        bids[i] = -5;
        cards[i] = 0;
        tricksWon[i] = 0;
        showCards[i] = false;
        passingCards[i] = 0;
        // Bids are already reset to -5 here, so in getLegalBids the partner does not cap this
        // seat; the blind nil bit then depends only on the policy and the score gap.
        int legalBids = getLegalBids(i);
        if ( (legalBids & (1 << blind_nil)) == 0 ) {
            showCards[i] = true;
        }
        // With cheatPrevention in partner play, only the first two seats left of the dealer may
        // keep an early view of their cards.
        if ( showCards[i] && cheatPrevention && partner ) {
            int player1 = (dealer+1)%4;
            int player2 = (dealer+2)%4;
            if ( i == player1 || i == player2 ) {
                showCards[i] = true;
            } else {
                showCards[i] = false;
            }
        }
    }

    state = BIDDING;

    spadesBroken = false;

    ArrayList<Integer> deck = new ArrayList<>();
    int deckType = this.deck;
    switch (deckType) {
        case kNormalDeck:
            for ( int i = 0; i < 4; ++i ) {
                for ( int t = 0; t <= 12; ++ t ) {
                    deck.add(Card.make(i, t));
                }
            }
            break;
        case kJokerDeck:
            for (int i = 0; i < 4; ++i) {
                for (int t = 0; t <= 12; ++t) {
                    // The joker deck drops the twos of hearts and diamonds and adds two spade
                    // jokers, which still makes 52.
                    if (t != Card.TWO || (i != Card.HEARTS && i != Card.DIAMONDS)) {
                        deck.add(Card.make(i, t));
                    }
                }
            }
            deck.add(Card.make(Card.SPADES, Card.JOKER1));
            deck.add(Card.make(Card.SPADES, Card.JOKER2));
            break;
        case k2WildDeck:
            // Ranks 0 to 11 give 48 cards, and the four spades added below bring the total to 52.
            for( int i = 0; i < 4; ++i ) {
                for(int t = 0; t <= 11; ++t) {
                    deck.add(Card.make(i, t));
                }
            }
            deck.add(Card.make(Card.SPADES, Card.ACE));
            deck.add(Card.make(Card.SPADES, Card.JOKER1));
            deck.add(Card.make(Card.SPADES, Card.JOKER2));
            deck.add(Card.make(Card.SPADES, Card.JOKER3));
            break;
    }

    Collections.shuffle(deck);

    int player = 0;
    // Deals 52 times from the front of the shuffled list, giving 13 cards to each seat starting at
    // seat 0.
    for( int i = 0; i< 52; ++i ) {
        cards[player] |= Card.toMask(deck.remove(0));
        player = (player+ 1) % 4;
    }

    for ( int i = 0; i < 4; ++i ) {
        log("[" + i + "]   " +Long.toString(cards[i]));
    }

    // Bidding starts left of the dealer, and startPlayer matches that so isBiddingOver can see
    // when the turn comes back around.
    setCurrentPlayer((dealer+1) % 4);
    startPlayer = getCurrentPlayer();
    ++round;

    // In mirror mode each seat's bid is fixed to its spade count, so bidding is skipped.
    // startNewRound runs once per seat here, which repeats the same reset four times.
    if ( bidMode == kMirror ) {
        for(int i=0; i< 4; ++i ) {
            bids[i] = Card.suitCount(cards[i], Card.SPADES);
            showCards[i] = true;
            startNewRound();
        }
    }

}

/**
 * Overwrites the dealt state with whiz mode, seat 0 to lead, dealer 3 and four fixed hand masks,
 * then logs the hands of seats 1 and 2.
 */
void testHand() {
    bidMode = kWhiz;
    startPlayer = 0;
    dealer = 3;
    deck = kNormalDeck;
    setCurrentPlayer(startPlayer);
    cards[0] = 1468174724333965332L;
    cards[1] = 110641673377415201L;
    cards[2] = 148619616775635146L;
    cards[3] = 578160700363902720L;

    String s = Card.getCardString(cards[1]);
    log(s);
    s = Card.getCardString(cards[2]);
    log(s);
}

/**
 * Ignores a bid that is not from the seat whose turn it is. The bid may then be rewritten by the
 * mode rules, the partner may be allowed to see cards, and the turn moves on. Bidding ends when
 * the turn reaches startPlayer again.
 */
void doBid( String player, int bid ) {

    int playerIndex = getIndex(player);
    if ( playerIndex != getCurrentPlayer() ) {
        return;
    }
    bids[ playerIndex ] = bid;

    showCards[playerIndex ] = true;

    // Because && binds tighter than ||, this reads mirror, or whiz with a non-nil bid. In either
    // case the bid is forced to the spade count.
    if ( bidMode == kMirror || bidMode == kWhiz && bid != nil ) {
        int spades = Card.suitCount(cards[playerIndex], Card.SPADES);
        if ( spades != bid ) {
            bids[playerIndex] = spades;
        }
    }

    // Suicide: two nil bids from partners turn the earlier one into 4. A bid of 4 or more after
    // a positive partner bid turns the partner's bid into nil.
    if ( bidMode == kSuicide ) {
        int partner = (playerIndex+2)%4;
        int partnerBid = bids[partner];
        // A negative partner bid means the partner has not bid yet, so neither suicide rule
        // applies. For example, seat 0 bids nil and then seat 2 bids nil, so seat 0's bid becomes
        // 4.
        if ( partnerBid >= 0 ) {

            if ( bid == nil && partnerBid == nil ) {
                bids[ partner ] = 4;
            }

            if ( bid >= 4 && partnerBid > 0 ) {
                bids[ partner ] = 0;
            }

        }
    }

    // The log shows the bid as given, before any forced change above.
    String sBid = Integer.toString(bid);
    if ( bid == nil ) sBid = "nil";
    if ( bid == blind_nil ) sBid = "blind Nil";

    log("[" + playerIndex+"]  bids " + sBid);
    int partner = getPartnerIndex( playerIndex );
    // Once this seat has bid, its partner may see its cards if it can no longer choose blind nil.
    if ( partner >= 0 && cheatPrevention ) {
        int partnerBids = getLegalBids(partner);
        if ( (partnerBids & (1 << blind_nil)) == 0 ) {
            showCards[partner] = true;
        }
    }

    setCurrentPlayer(nextPlayer());

    if ( isBiddingOver()) {

        setCurrentPlayer(-1);
    }
}

/**
 * Removes the card from the hand only on the seat's own turn. Play then resumes from startPlayer,
 * skipping seats with empty hands.
 */
public void doDiscard( String playerId, int card ) {
    int playerIndex = getIndex(playerId);

    if ( playerIndex != getCurrentPlayer() )
        return;

    cards[playerIndex] = cards[playerIndex] & ~Card.toMask(card);
    state = TRICK_TACKING;
    setCurrentPlayer(startPlayer);
    while(cards[getCurrentPlayer()] == 0 ) {
        setCurrentPlayer(nextPlayer());
    }
}

public int getPartnerIndex( int playerIndex ) {
    return !partner ? -1 : (playerIndex+2)%4;
}


/**
 * startNewTrick runs before deal, and deal then replaces the hands and the bids.
 */
void nextHand() {
    startNewTrick();

    deal();
}

/**
 * startNewTrick increments the count after the 13th trick as well, so the hand is over at 14.
 */
public boolean handOver() {
     return trickNumber > 13;
}

/**
 * Returns 1 when card2 beats card1 and -1 otherwise, never 0. Across suits only a spade wins, and
 * within a suit the higher rank wins. For example, king of hearts against two of spades gives 1,
 * and two of spades against ace of hearts gives -1.
 */
int compareCards( int card1, int card2 ) {
    int result = -1;
    if ( Card.getSuit(card1) != Card.getSuit(card2) ) {
            if (Card.getSuit(card2) == Card.SPADES) {
                result = 1;
            }

    } else {
        if ( Card.getRank(card1) < Card.getRank(card2) ) {
            result = 1;
        }
    }
    return result;
}



/**
 * Writes the options and the turn state, plus per-seat arrays built with accumulate in seat order.
 * The keys "trickerWinner" and "mustBeatOpton" are spelled the same way in deserialize and must
 * stay matched.
 */
@Override
public JSONObject serialize() throws JSONException {
    JSONObject json = new JSONObject();
    json.put("minScore", minScore);
    json.put("bidMode", bidMode);
    json.put("gameOverScore", gameOverScore);
    json.put("nilScoringPolicy", nilScoringPolicy);
    json.put("leadOption", leadOption);
    json.put("bagPenaltyOption", bagPenaltyOption);
    json.put("breakSpades", breakSpadesOption);
    json.put("blindNilOption", blindNilOption);
    json.put("deck", deck);
    json.put("tenFor200", tenFor200);
    json.put("currentPlayer", getCurrentPlayer());
    json.put("startPlayer", startPlayer);
    json.put("dealer", dealer);
    json.put("round", round);
    json.put("trickNumber", trickNumber);
    json.put("trickerWinner",trickWinner);
    json.put("state", state);
    json.put("bagsWorthAPoint", bagsWorthAPoint);
    json.put("spadesBroken", spadesBroken);
    json.put("mustBeatOpton", mustBeatOption);
    json.put("gameWinner",gameWinner);
    json.put("partner",partner);
    json.put("lastPlayTime",modelTime);
    json.put("timeoutDuration",timeoutDuration);
    json.put("passing", passing);
    json.put("passingPlayers", passingPlayers);

    // The summary tables are only written when the hand or the game is over. accumulate turns
    // each key into an array of the rows' values in order.
    if ( state == HAND_OVER  || state == GAME_OVER) {
        for (int p = 0; p < 6; ++p) {
            String sname = "s"+p;
            for ( int i = 0; i < scoreSummary[p].length; i++ ) {
                String value = scoreSummary[p][i];
                json.accumulate(sname,value);
            }
            sname = "summaryTwo"+p;
            for ( int i = 0; i < scoreSummary2[p].length; i++ ) {
                int value = scoreSummary2[p][i];
                json.accumulate(sname,value);
            }
        }
    }
    for( int i = 0; i< 4; ++i ) {
        json.accumulate("cards",cards[i]);
        json.accumulate("tricks",tricksWon[i]);
        json.accumulate("trick", trick[i]);
        json.accumulate("bids", bids[i]);
        json.accumulate("mIds", mIds[i]);
        json.accumulate("bags", bags[i]);
        json.accumulate("score", scores[i]);
        json.accumulate("showCards", showCards[i]);
        json.accumulate("away",away[i]);
        json.accumulate("passingCards",passingCards[i]);
    }

    return json;
}

@Override
public void deserialize(JSONObject json) throws JSONException {
    gameOverScore = json.getInt("gameOverScore");
    minScore = json.optInt("minScore", -250);
    bidMode = json.getInt("bidMode");
    leadOption = json.getInt("leadOption");
    deck = json.getInt("deck");
    bagPenaltyOption = json.getBoolean("bagPenaltyOption");
    bagsWorthAPoint = json.getBoolean("bagsWorthAPoint");
    blindNilOption = json.getInt("blindNilOption");
    breakSpadesOption = json.getBoolean("breakSpades");
    mustBeatOption = json.getBoolean("mustBeatOpton");
    nilScoringPolicy = json.getInt("nilScoringPolicy");
    trickNumber = json.getInt("trickNumber");
    // Assigns the field directly instead of calling setCurrentPlayer.
    currentPlayer = json.getInt("currentPlayer");
    startPlayer = json.getInt("startPlayer");
    dealer = json.getInt("dealer");
    round = json.getInt("round");
    partner = json.getBoolean("partner");
    tenFor200 = json.getBoolean("tenFor200");
    trickWinner = json.getInt("trickerWinner");
    state = json.getInt("state");
    spadesBroken = json.getBoolean("spadesBroken");
    modelTime = json.getLong("lastPlayTime");
    timeoutDuration = json.getLong("timeoutDuration");
    passing = json.optInt("passing", kPassNone);
    passingPlayers = json.optInt("passingPlayers", 0);

    JSONArray playerScores = json.getJSONArray("score");
    gameWinner = json.getInt("gameWinner");

    JSONArray sCards = json.getJSONArray("cards");
    JSONArray sTricks = json.getJSONArray("tricks");
    JSONArray sTrick = json.getJSONArray("trick");
    JSONArray bids = json.getJSONArray("bids");
    JSONArray sIds = json.getJSONArray("mIds");
    JSONArray sBags = json.getJSONArray("bags");
    JSONArray showCards = json.getJSONArray("showCards");
    JSONArray awayCards = json.getJSONArray("away");
    // optJSONArray returns null when the key is absent, and the loop then leaves the current
    // passingCards in place.
    JSONArray passingCards = json.optJSONArray("passingCards");

    for( int i = 0; i< 4; ++i ) {
        cards[i] = sCards.getLong(i);
        tricksWon[i] = sTricks.getInt(i);
        trick[i] = sTrick.getInt(i);
        this.bids[i] = bids.getInt( i );
        mIds[i] = sIds.getString(i);
        this.bags[i] = sBags.getInt(i);
        scores[i] = playerScores.getInt(i);
        this.showCards[i] = showCards.getBoolean(i);
        away[i] = awayCards.getBoolean(i);
        if (passingCards != null) {
            this.passingCards[i] = passingCards.getLong(i);
        }
    }

    for ( int i = 0; i < 6; i++ ) {
        if ( json.has("s"+i) ) {
            JSONArray sScore = json.getJSONArray("s" + i);
            for ( int j = 0; j < sScore.length(); ++j ) {
                scoreSummary[i][j] = sScore.getString(j);
            }
        }
        if (json.has("summaryTwo"+i)) {
            JSONArray sScoreTwo = json.getJSONArray("summaryTwo" + i);
            for (int j = 0; j < sScoreTwo.length(); ++j) {
                scoreSummary2[i][j] = sScoreTwo.getInt(j);
            }
        }
    }

}

/**
 * Finds the highest and lowest scores among teams or seats and counts ties at the top; a winner is
 * set only when exactly one side leads. Below 25, gameOverScore is a round limit with a fixed
 * floor of -250; otherwise it is a target score with minScore as the floor. For example, partners
 * at 510 and 480 with a target of 500 give winner 0, while 520 and 520 play on.
 */
@Override
public boolean gameOver() {
    boolean result = true;
    int count = 4;
    if ( partner ) count = 2;
    int highestScore = Integer.MIN_VALUE;
    int lowestScore = Integer.MAX_VALUE;
    int players = 0;
    int player = -1;

    for ( int i = 0; i < count; ++i ) {
        int score = scores[i];
        if ( score < lowestScore ) {
            lowestScore = score;
        }
        if ( score > highestScore ) {
            highestScore = score;
            player = i;
            players = 1;
        } else if ( score >= highestScore ) {
            ++players;
        }
    }

    if ( gameOverScore < 25 ) {
        if ( round >= gameOverScore && players == 1 ) {
            gameWinner = player;
        } else if ( lowestScore <= -250 && players == 1 ) {
            gameWinner = player;
        } else {
            gameWinner = -1;
            result = false;
        }
    } else if ( highestScore >= gameOverScore && players == 1 ) {
        gameWinner = player;
    } else if ( lowestScore <= minScore && players == 1 ) {
        gameWinner = player;
    } else {
        gameWinner = -1;
        result = false;
    }

    return result;
}

/**
 * Looks only at cards played before the current seat's turn this trick, and returns -1 when none
 * has been played yet.
 */
public int getCurrentTrickWinner() {
    int win = -1;
    int bestCard = -1;
    for ( int t = 0; t < 4; ++t ) {
        int player = (startPlayer+t)%4;
        if ( player == getCurrentPlayer() ) break;
        int card = trick[player];
        if ( card >= 0 ) {
            if ( win == -1 ) {
                win = player;
                bestCard = card;
            } else {
                if ( compareCards( bestCard , card) > 0 ) {
                    bestCard = card;
                    win = player;
                }
            }
        }
    }
    return win;
}

/**
 * How far the seat or team is behind: in solo play the gap to the highest score, and with partners
 * the other team's score minus its own. A side in the lead gets a negative value.
 */
int getPointsDown( int player ) {
    int result = 0;
    if ( !partner ) {
        int score = scores[player];
        int highScore = Integer.MIN_VALUE;
        for( int s :scores ) {
            highScore = Math.max(highScore, s);
        }
        result = highScore - score;
    } else {

        int score = scores[player%2];
        int otherScore = scores[(player+1)%2];
        result = otherScore - score;
    }
    return result;
}

/**
 * Returns a bitmask where bit n means bid n is allowed, from 0 (nil) to 13 and bit 14 for blind
 * nil. Mirror allows only the spade count, and whiz adds nil.
 */
public int getLegalBids( int playerIndex ) {
    // Starts with every bid bit set, then clears bits.
    int legalBids = 0xffff;

    if ( bidMode == kMirror || bidMode == kWhiz )  {
        int spadeCount = Card.suitCount(cards[playerIndex], Card.SPADES);
        legalBids  = (1 << spadeCount);
        if ( bidMode == kWhiz ) {
            legalBids |= (1<<nil);
        }
        return legalBids;
    }

    // With partners the two bids together may not pass 13. A partner bid of 5 gives a cap of 8 and
    // clears bits 9 to 13. A partner nil, blind nil or no bid yet sets no cap.
    if ( partner && bidMode != kSuicide ) {
        int partnerBid = bids[getPartnerIndex(playerIndex)];
        int maxBid = 13;
        if ( partnerBid > 0 && partnerBid <= 13 ) {
            maxBid = 13 - partnerBid;
        }
        for( int i = maxBid + 1; i <= 13; ++i) {
            legalBids &= ~(1 << i);
        }
    }

    // Suicide allows nil or a bid of 4 and up, and never blind nil.
    if ( bidMode == kSuicide ) {
        for ( int i = 1; i < 4; ++i ) {
            legalBids &= ~(1 << i);
        }

        legalBids &= ~(1 << blind_nil);
        return legalBids;
    }

    // kBlindNilAlways and any other value fall to default and keep the blind nil bit.
    switch (blindNilOption) {
        case kBlindNilNever:
            legalBids &= ~(1 << blind_nil);
            break;
        case kBlindNilDown100: {
            int down = getPointsDown(playerIndex);
            if ( down < 100 ) {
                legalBids &= ~( 1 << blind_nil );
            }
        }
        break;
        case kBlindNilDown200: {
            int down = getPointsDown(playerIndex);
            if ( down < 200 ) {
                legalBids &= ~(1 << blind_nil );
            }
        }
        break;
        default: break;
    }
    return legalBids;
}

/**
 * Also resets startPlayer to the seat left of the dealer, so it serves both as a test and as setup
 * for the first lead. A current player of -1 counts as over.
 */
public boolean isBiddingOver() {

    if ( getCurrentPlayer() == startPlayer || getCurrentPlayer() == -1 ) {
        startPlayer = (dealer + 1) % 4;
        return true;
    }
    return false;
}

/**
 * Lets a seat reveal its own hand, but only on its turn.
 */
public void showCards(String playerId) {

    int playerIndex = getIndex(playerId);
    if ( playerIndex != getCurrentPlayer() ) {
        return;
    }
    showCards[playerIndex] = true;
}


public void startNewRound() {
    // Other lead options give the lead to whoever holds the two of clubs, the card getLegalPlays
    // makes them lead.
    if ( leadOption == kLeadDealerLeft || leadOption == kLeadLowClubs ) {
        startPlayer = (dealer+1)%4;
    } else {
        for( int i=0; i< 4; ++i ) {
            if ( Card.hasCard(cards[i], Card.TWO, Card.CLUBS)) {
                startPlayer = i;
                break;
            }
        }
    }
    trickNumber = 0;
    startNewTrick();
}

/**
 * The same card set that deal builds for the chosen deck, combined into one mask.
 */
public long getFullDeck() {
    long result = 0;
    switch (deck) {
        case kNormalDeck:
            for ( int i = 0; i < 4; ++i ) {
                for ( int t = 0; t <= 12; ++ t ) {
                    result |= Card.toMask(Card.make(i, t));
                }
            }
            break;
        case kJokerDeck:
            for (int i = 0; i < 4; ++i) {
                for (int t = 0; t <= 12; ++t) {
                    if (t != Card.TWO || (i != Card.HEARTS && i != Card.DIAMONDS)) {
                        result |= Card.toMask(Card.make(i, t));
                    }
                }
            }
            result |= Card.toMask(Card.make(Card.SPADES, Card.JOKER1));
            result |= Card.toMask(Card.make(Card.SPADES, Card.JOKER2));
            break;
        case k2WildDeck:
            for( int i = 0; i < 4; ++i ) {
                for(int t = 0; t <= 11; ++t) {
                    result |= Card.toMask(Card.make(i, t));
                }
            }
            result |= Card.toMask(Card.make(Card.SPADES, Card.ACE));
            result |= Card.toMask(Card.make(Card.SPADES, Card.JOKER1));
            result |= Card.toMask(Card.make(Card.SPADES, Card.JOKER2));
            result |= Card.toMask(Card.make(Card.SPADES, Card.JOKER3));
            break;
    }
    return result;
}

public boolean isNilBid( int playerIndex ) {
    return playerIndex >= 0 && (bids[playerIndex] == nil || bids[playerIndex] == blind_nil );
}

/**
 * Nil and blind nil seats need no tricks, and every other seat needs its bid.
 */
public int tricksNeeded( int playerIndex ) { return (bids[playerIndex] == nil || bids[playerIndex] == blind_nil) ? 0 : bids[playerIndex]; }
/**
 * A nil seat's tricks count here only under kNilNormal, the same rule scorePlayer uses.
 */
public int tricksTaken( int playerIndex ) {
    if ( bids[playerIndex] == nil || bids[playerIndex] == blind_nil) {
        return nilScoringPolicy == kNilNormal ? tricksWon[playerIndex] : 0;
    }
    return tricksWon[playerIndex];
}

/**
 * Picks a random dealer; deal moves it one seat left before the first hand.
 */
@Override
public void startGame() {
    dealer = r.nextInt(4);
    log( "Partner " + (partner ? "true" : "false"));
    log("Must Beat" + (mustBeatOption ? "true" : "false"));
    log("WildCards " + deck );
    log("nilScoringPolicy" + nilScoringPolicy);
    log("bidMode " + bidMode );
    log("Game Over " + gameOverScore);
}

@Override
public boolean isGameOver() {
    return gameWinner >= 0;
}

/**
 * Decides after bidding whether a pass round is needed: the nil variants trigger on any nil or
 * blind nil, the blind variants only on blind nil, and the always variants every hand.
 */
public boolean needPass() {
    if ( passing == kPassNone ) return false;
    int nilCount = 0;
    int blindNil = 0;
    for( int i=0; i< bids.length; i++ ) {
        if ( bids[i] == nil ) {
            nilCount++;
        }
        if ( bids[i] == blind_nil ) {
            blindNil++;
        }
    }

    switch (passing) {
        case kPass1Nil:
        case kPass2Nil:
            if ( (nilCount + blindNil) > 0 ) {
                return true;
            }
            break;
        case kPass1Blind:
        case kPass2Blind:
            if ( blindNil > 0 ) {
                return true;
            }
            break;
        case kPass1Always:
        case kPass2Always:
            return true;
        default:
            return false;
    }
    return false;
}

/**
 * Marks the seats that owe a pass. The nil cases have no break and fall into the blind case, so
 * under them both nil and blind nil bidders are marked, together with their partners. The always
 * cases mark every seat.
 */
public void startPass() {
    state = PASSING;
    passingPlayers = 0;
    for(int i = 0; i < 4; ++i ) {
        switch (passing) {
            case kPass1Nil:
            case kPass2Nil:
                if ( bids[i] == nil ) {
                    passingPlayers |= (1 << i );
                    passingPlayers |= 1 << ((i+2)%4);
                }
            case kPass1Blind:
            case kPass2Blind:
                if ( bids[i] == blind_nil ) {
                    passingPlayers |= (1 << i );
                    passingPlayers |= 1 << ((i+2)%4);
                }
                break;
            case kPass1Always:
            case kPass2Always:
                passingPlayers |= (1 << i );
                break;
            default:break;
        }
    }
}

/**
 * True only when the id maps to a seat whose passingPlayers bit is still set.
 */
public boolean waitingForIdToPass(String mId) {
    int index = getIndex(mId);
    if ( index >= 0 ) {
        int mask = 1 << index;
        int res = mask & passingPlayers;

        if ( res > 0 ) {
            return  true;
        }
    }
    return false;
}

public boolean donePassing() {
    return passingPlayers == 0;
}

/**
 * The 1 variants pass one card and the 2 variants two; kPassNone gives 0.
 */
public int getNumCardsToPass() {
    int result = 0;
    switch (passing) {
        case kPass1Nil:
        case kPass1Blind:
        case kPass1Always:
            result = 1;
            break;
        case kPass2Nil:
        case kPass2Blind:
        case kPass2Always:
            result = 2;
    }
    return result;
}

/**
 * Sums ordinary bids, skipping nil, blind nil and unbid negatives. For example, bids 3, 0, 4 and
 * 14 give 7.
 */
public int getTableBid() {
    int bid = 0;
    for( int i =0; i < 4; ++i ) {
        int b = bids[i];
        if ( b > 0 && b != blind_nil ) {
            bid += b;
        }
    }
    return bid;
}

public int getScoreDiff(int playerIndex ) {
    // In partner games scores[] holds the two teams.
    int sides = partner ? 2 : 4;
    // Compares against the next side in order, so solo seat 3 is measured against seat 0, and
    // partner seat 1 against team 0.
    int score1 = scores[playerIndex%sides];
    int score2 = scores[(playerIndex+1)%sides];
    return score1 - score2;
}

@Override
public int getFinishPosition(int seat) {
    int finish = 0;

    int result = partner ? seat % 2 : seat;
    if (result != gameWinner) {
        finish = 1;
    }

    return finish;
}

@Override
public int getPoints(int seat) {
    int points = 6;
    if (partner) {
        points = 3;
        seat = seat % 2;
    }
    if (seat != gameWinner) {
        points = -1;
    }
    return points;
}
}
