/*
 * Holds the full state of a four-seat partnership pinochle game: one CardSet2 hand per seat, bids,
 * trump suit, meld, the current trick and team scores, plus JSON save and restore. A round starts
 * in deal, which fills the hands and sets state to Bidding; doBid records bids and isBiddingOver
 * picks the bidder once three seats have passed. After trump is set, calculateMeld scores each
 * hand. playCard fills the seat-indexed trick array and calls awardTrick when play returns to the
 * leader, and scoreHand then adds the round to the team totals. Seats i and i + 2 are partners,
 * and seat % 2 is the team index used by scoreHand, getWinner, getFinishPosition and getPoints.
 */
package com.allatra.pinochle;

import android.util.Log;

import com.allatra.card.Card;
import com.allatra.card.TrickCardGameModel;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PinochleGameModel extends TrickCardGameModel
{

  /**
   * Bid value that marks a pass; bids[] uses -1 for a seat that has not bid yet, so both stay
   * below every real bid.
   */
  public static final int PASS_BID = -2;
  /**
   * State codes stored in the inherited state field, used next to the base class states such as
   * PASSING and TRICK_TACKING.
   */
  public static final int Bidding = 8;
  public static final int Name_TRUMP = 9;
  public static final int SHOW_MELD = 10;
  public int bidder;
  /**
   * The value 500 here is always replaced by the constructor's 1000, and deserialize overwrites it
   * again from the saved "gameOver".
   */
  private int mGameOver = 500;
  public boolean doubleDeck = true;
  /**
   * Indexed by the seat that receives the cards in passCard, not by the seat that sent them.
   */
  public int[] mPts = new int[4];
  public long[] passedCards = new long[4];
  public CardSet2[] cards = new CardSet2[4];
  public int tricksPlayed = 0;
  int winningPlayer = -1;
  int numDecks = 4;
  public int[] bids = new int[4];
  public int trumpSuit = -1;
  /**
   * Per-seat bitmask of meld cards from getMeldCards, filled by calculateMeld.
   */
  public long[] meld = new long[4];
  public int[] meldPts = new int[4];
  public boolean bidderGoesOut = true;
  public boolean pre1945Rules = true;
  PinochleUtils utils = new PinochleUtils();
  public int numCardsToPass = 0;

  public PinochleGameModel(boolean doubleDeck)
  {
    mGameOver = 1000;
    this.doubleDeck = doubleDeck;
    for (int i = 0; i < 4; i++)
    {
      cards[i] = new CardSet2(doubleDeck, 0);
    }

    if (doubleDeck == true)
    {
      // Doubleable deck passes nothing; the single-deck game passes four cards to the partner.
      numCardsToPass = 0;
    }
    else
    {
      numCardsToPass = 4;
    }
  }

  @Override
  public void deal()
  {
    ArrayList<Integer> deck = new ArrayList<Integer>();
    // Single deck deals ranks 7..12 over two decks: 6 ranks x 4 suits x 2 = 48 cards, 12 per seat.
    // Double deck deals ranks 8..12 over four decks: 5 x 4 x 4 = 80 cards, 20 per seat.
    int lowRank = 7;
    round++;
    if (doubleDeck)
    {
      lowRank = 8;
      numDecks = 4;
    }
    else
    {
      numDecks = 2;
    }
    for (int i = 0; i < numDecks; i++)
    {
      for (int s = 0; s < 4; s++)
      {
        for (int r = lowRank; r <= 12; r++)
        {
          deck.add(Card.make(s, r));
        }
      }
    }
    Collections.shuffle(deck);
    // Cards go out one at a time in seat order 0,1,2,3,0,..., so every seat ends with the same
    // count.
    for (int i = 0, seat = 0; i < deck.size(); i++)
    {
      int card = deck.get(i);
      cards[seat].addCard(card);
      if (seat == 0)
      {
        Log.e("add Card", "deal " + Card.getCardString(Card.toMask(card)));
      }
      seat = ++seat % 4;
    }
    Log.e("cards", "0x" + Long.toString(cards[0].cardSet));
    // The leader is always the seat after the dealer, and bidding starts from that seat.
    currentPlayer = -1;
    startPlayer = findLeadPlayer();
    currentPlayer = startPlayer;
    state = Bidding;
    tricksPlayed = 0;
  }

  public void doPass()
  {
    
   
  }

  public int findLeadPlayer()
  {
    // return who starts a round (can vary)
    startPlayer = (dealer + 1) % 4;
    return startPlayer;
  }

  /**
   * With bidderGoesOut, a score index equal to the bidder's team (bidder % 2) that is above
   * mGameOver wins at once, even if the other team is higher. Example: mGameOver 1000, scores
   * {1020, 1010}, bidder seat 3: index 0 is skipped because it is not the bidder's team, and index
   * 1 returns 1. That test uses a strict greater-than, while the general test below uses
   * greater-or-equal.
   */
  public int getWinner()
  {

    int highScore = Integer.MIN_VALUE;
    int highCount = 0;
    int leadingTeam = 0;
    for (int i = 0; i < scores.length; i++)
    {
      int score = scores[i];
      if (bidderGoesOut)
      {
        if (score > mGameOver)
        {
          if (bidder % 2 == i)
          {
            winningPlayer = i;
            leadingTeam = winningPlayer;
            return leadingTeam;
          }
        }
      }
      // Here the team with the highest score is picked, and the test below accepts it only when
      // there is no tie.
      if (score > highScore)
      {
        highCount = 1;
        highScore = score;
        leadingTeam = i;
      }
      else if (score == highScore)
      {
        highCount++;
      }
    }
    // The game ends only when some score reaches mGameOver and exactly one team holds the high
    // score. A tie for that score keeps the game going and returns -1.
    if (highScore >= mGameOver && highCount == 1)
    {
      winningPlayer = leadingTeam;

    }
    else
    {
      leadingTeam = -1;
    }
    return leadingTeam;
  }

  /**
   * The leader may play any card and gets back its own hand object. Every other seat must follow
   * the lead suit and, when a lead-suit card is winning, must beat it if it can. A seat with no
   * lead-suit card must trump, and must overtrump when the trick is already trumped. When none of
   * these apply, the whole hand is legal. When pre1945Rules is off and the lead is not trump, the
   * must-beat sets are cleared before they are tested.
   */
  public CardSet2 getLegalPlaysSet(int seatNum)
  {

    
    CardSet2 legal = null;
    if (startPlayer != seatNum)
    {
      legal = new CardSet2(doubleDeck, 0);
      {
        CardSet2 hand = this.cards[seatNum];
        int lead = trick[startPlayer];
        int s = Card.getSuit(lead);
        for (int r = hand.lowCard; r <= 12; r++)
        {
          if (hand.numOfCards(r, s) > 0)
          {
            legal.addCard(Card.make(s, r));
          }
        }
        // The winning card is found over the cards already in trick, and empty slots (-1) are
        // skipped.
        int wc = winningCard();
        CardSet2 follow = new CardSet2(doubleDeck, legal.cardSet);
        // Heading is only possible when the winner is still in the lead suit. If the trick has
        // been trumped, no lead-suit card can beat it, and every lead-suit card stays legal.
        if (Card.getSuit(lead) == Card.getSuit(wc))
        {
          for (int r = hand.lowCard; r <= 12; r++)
          {
            int wb = Card.make(Card.getSuit(lead), r);
            // compareCards(wc, wb) <= 0 means wb does not beat the winner, so every copy of it is
            // removed; numOfCards counts duplicate copies from multiple decks.
            int diff = compareCards(wc, wb);
            if (diff <= 0)
            {
              int n = follow.numOfCards(r, Card.getSuit(lead));
              while (n > 0)
              {
                n--;
                follow.removeCard(wb);
              }
            }
          }
        }
        if(!pre1945Rules && Card.getSuit(lead) != trumpSuit)
            follow.cardSet = 0;
        if (follow.cardSet > 0)
        {
          legal = follow;
          return legal;
        }
        // Reached only when the seat holds no lead-suit card, so it must play trump.
        if (legal.cardSet <= 0)
        {
          legal.cardSet = 0;
          for (int r = hand.lowCard; r <= 12; r++)
          {
            if (hand.numOfCards(r, trumpSuit) > 0)
            {
              legal.addCard(Card.make(trumpSuit, r));
            }
          }
          follow.cardSet = legal.cardSet;

          
          // If the lead suit is still winning, any trump beats it and all trumps stay legal.
          // Otherwise only trumps that beat the winning trump are kept.
          if (Card.getSuit(lead) != Card.getSuit(wc))
          {
            for (int r = hand.lowCard; r <= 12; r++)
            {
              int wb = Card.make(Card.getSuit(wc), r);
              int diff = compareCards(wc, wb);
              if (diff <= 0)
              {
                int n = follow.numOfCards(r, Card.getSuit(wc));
                while (n > 0)
                {
                  n--;
                  follow.removeCard(wb);
                }
              }
            }
          }
          // Under the later rules with a non-trump lead, both sets are cleared here, so the
          // fallback below returns the whole hand.
          if(!pre1945Rules && Card.getSuit(lead) != trumpSuit)
          {
              follow.cardSet = 0;
              legal.cardSet = 0;
          }
          if (follow.cardSet > 0)
          {
            legal = follow;
            return legal;
          }
          if (legal.cardSet <= 0)
          {
            legal.cardSet = hand.cardSet;
          }
        }
        return legal;
      }

    }
    else
    {
      legal = this.cards[seatNum];
      return legal;
    }
  }

  @Override
  public long getLegalPlays(int seatNum)
  {
    CardSet2 cards = getLegalPlaysSet(seatNum);

    return cards.cardSet;
  }

  public int nextDealerSeat()
  {
    // Moves the deal one seat on and wraps 3 back to 0.
    dealer++;
    if (dealer > 3)
      dealer = 0;
    return dealer;
  }

  public void nextRound()
  {
    resetRound();
  }

  public void passCard(int seatNum, long passedCardsSet)
  {
    // Cards move to the partner across the table, and the set is recorded under the receiver's
    // seat. Each copy is moved one at a time, so a pair of identical cards moves as two adds and
    // two removes.
    passedCards[(seatNum + 2) % 4] = passedCardsSet;
    CardSet2 cards = new CardSet2(doubleDeck, passedCardsSet);

    for (int s = 0; s < 4; s++)
    {
      for (int r = cards.lowCard; r <= 12; r++)
      {
        int n = cards.numOfCards(r, s);
        while (n > 0)
        {
          n--;
          this.cards[(seatNum + 2) % 4].addCard(Card.make(s, r));
          this.cards[seatNum].removeCard(Card.make(s, r));

        }
      }
    }
  }

  public void reset()
  {
    resetTrick();
    // resetRound ends by calling deal, so reset also deals new hands before the dealer is set to 0
    // below.
    resetRound();
    for (int i = 0; i < 4; i++)
    {
      scores[i] = 0;
      mPts[i] = 0;
      bids[i] = -1;
      meld[i] = 0L;
      meldPts[i] = 0;
    }
    dealer = 0;
  }

  public void resetRound()
  {
    for (int i = 0; i < 4; i++)
    {
      cards[i].cardSet = 0;
      passingCards[i] = 0L;
      mPts[i] = 0;
      bids[i] = -1;
      meld[i] = 0;
      meldPts[i] = 0;
      passedCards[i] = 0;
      tricksWon[i] = 0;

    }
    trumpSuit = -1;
    bidder = -1;
    resetTrick();
    // Dealing here also increments round and puts the game back into Bidding.
    deal();
  }

  public int getNextLegalBid()
  {
    // Minimum opening bid is 50 with the double deck and 15 with the single deck. Otherwise the
    // result is one above the highest bid so far. Example: bids {52, -2, -1, 55} gives 56.
    int max = (doubleDeck) ? 49 : 14;
    for (int i = 0; i < 4; i++)
    {
      if (bids[i] > max)
      {
        max = bids[i];
      }
    }
    return max + 1;
  }

  public void resetTrick()
  {
    for (int i = 0; i < 4; i++)
      trick[i] = -1;
    trickWinner = -1;
  }

  @Override
  public void deserialize(JSONObject model) throws JSONException
  {
    try
    {
      numCardsToPass = model.getInt("numCardsToPass");
      doubleDeck = model.getBoolean("doubleDeck");
      currentPlayer = model.getInt("currentPlayer");
      startPlayer = model.getInt("startPlayer");
      dealer = model.getInt("dealer");
      tricksPlayed = model.getInt("tricksPlayed");
      // The key "trickerWinner" matches the one written by serialize.
      trickWinner = model.getInt("trickerWinner");
      state = model.getInt("state");
      round = model.optInt("round", -1);
      modelTime = model.getLong("lastPlayTime");
      timeoutDuration = model.getLong("timeoutDuration");
      bidder = model.getInt("bidder");
      trumpSuit = model.getInt("trumpSuit");
      pre1945Rules = model.getBoolean("pre1945Rules");
      bidderGoesOut = model.getBoolean("bidderGoesOut");

      JSONArray scores = model.getJSONArray("score");
      gameWinner = model.getInt("gameWinner");
      mGameOver = model.getInt("gameOver");
      JSONArray cards = model.getJSONArray("cards");
      JSONArray tricks = model.getJSONArray("tricks");
      JSONArray trick = model.getJSONArray("trick");
      JSONArray mIds = model.getJSONArray("mIds");
      JSONArray away = model.getJSONArray("away");
      JSONArray passing = null;
      // passingCards, pts, passedCards and takenCards are read with opt calls. takenCards is read
      // but not stored.
      passing = model.optJSONArray("passingCards");
      JSONArray pts = model.optJSONArray("pts");
      JSONArray passed = model.optJSONArray("passedCards");
      JSONArray taken = model.optJSONArray("takenCards");

      JSONArray bids = model.getJSONArray("bids");
      JSONArray meld = model.getJSONArray("meld");
      JSONArray meldPts = model.getJSONArray("meldPts");

      for (int i = 0; i < 4; i++)
      {
        this.cards[i].set(cards.getLong(i));
        tricksWon[i] = tricks.getInt(i);
        this.trick[i] = trick.getInt(i);
        this.mIds[i] = mIds.getString(i);
        this.scores[i] = scores.getInt(i);

        this.away[i] = away.getBoolean(i);
        passedCards[i] = passed.getLong(i);
        if (passing != null)
        {
          passingCards[i] = passing.getLong(i);
        }
        mPts[i] = pts.getInt(i);
        this.bids[i] = bids.getInt(i);
        this.meld[i] = meld.getLong(i);
        this.meldPts[i] = meldPts.getInt(i);
      }
    }
    catch (JSONException e)
    {
      // A missing key or bad value stops loading at that point. Fields already read keep their new
      // values, and the rest keep their old ones.
      e.printStackTrace();
    }
  }

  @Override
  public JSONObject serialize() throws JSONException
  {
    JSONObject model = new JSONObject();
    try
    {
      model.put("numCardsToPass", numCardsToPass);
      model.put("doubleDeck", doubleDeck);
      model.put("currentPlayer", getCurrentPlayer());
      model.put("startPlayer", startPlayer);
      model.put("dealer", dealer);
      model.put("round", round);
      model.put("trickerWinner", trickWinner);
      model.put("state", state);
      model.put("tricksPlayed", tricksPlayed);
      model.put("gameWinner", gameWinner);
      model.put("gameOver", mGameOver);
      model.put("lastPlayTime", modelTime);
      model.put("timeoutDuration", timeoutDuration);
      model.put("bidder", bidder);
      model.put("trumpSuit", trumpSuit);
      model.put("pre1945Rules", pre1945Rules);
      model.put("bidderGoesOut", bidderGoesOut);

      // Calling accumulate four times with the same key turns each key into a four-element array,
      // indexed by seat, which is what deserialize reads back.
      for (int i = 0; i < 4; i++)
      {
        model.accumulate("cards", cards[i].cardSet);
        model.accumulate("tricks", tricksWon[i]);
        model.accumulate("trick", trick[i]);
        model.accumulate("score", scores[i]);
        model.accumulate("mIds", mIds[i]);
        model.accumulate("away", away[i]);
        model.accumulate("passingCards", passingCards[i]);
        model.accumulate("pts", mPts[i]);
        model.accumulate("passedCards", passedCards[i]);
        model.accumulate("bids", bids[i]);
        model.accumulate("meld", meld[i]);
        model.accumulate("meldPts", meldPts[i]);
      }
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
    return model;
  }

  @Override
  public boolean isGameOver()
  {
    // Reads the stored winner only; gameOver is the method that computes it.
    return gameWinner >= 0;
  }

  @Override
  public void startGame()
  {
    dealer = r.nextInt(4);
  }

  @Override
  public boolean gameOver()
  {
	  
    gameWinner = getWinner();
    return (gameWinner >= 0) ? true : false;
  }


  void scoreHand()
  {
    if (doubleDeck)
    {
      // The winner of the final trick gets a bonus: 2 points with the double deck, 1 with the
      // single deck.
      tricksWon[trickWinner] += 2;
    }
    else
    {

      tricksWon[trickWinner]++;
    }
    for (int i = 0; i < 2; i++)
    {
      // tricksWon holds counter points, not a trick count, because awardTrick adds points to it.
      // Each team's total is meld plus counters for both partners.
      int pts = (meldPts[i] + tricksWon[i]) + (meldPts[(i + 2) % 4] + tricksWon[(i + 2) % 4]);
      if (bidder % 2 == i)
      {
        if (pts < bids[bidder])
        {
          // A bidding team that falls short loses the bid value. Example: bid 50 with meld 30 and
          // 15 counters gives 45 < 50, so the team scores -50.
          pts = bids[bidder] * -1;
        }
      }
      
     scores[i] += pts;
    }
  }

  public void passCards(String player, long cards)
  {
    int index = getIndex(player);

    passCard(index, cards);
    
  }

  public boolean donePassing()
  {
    for (int i = 0; i < 4; i++)
    {
      // A zero entry means that seat has not yet chosen cards to pass.
      if (passingCards[i] == 0)
      {
        return false;
      }
    }

    return true;
  }

  public void startNewRound()
  {
    state = TRICK_TACKING;
    startPlayer = findLeadPlayer();
    currentPlayer = startPlayer;
  }

  public void startNewTrick()
  {
    resetTrick();
  }

  public boolean handOver()
  {
    // Only seat 0's hand is checked; deal gives every seat the same number of cards.
    return (cards[0].cardSet == 0);
  }

  @Override
  public void awardTrick()
  {
    tricksPlayed++;
    int winningCard = trick[startPlayer];
    int winningPlayer = startPlayer;
    int points = 0;
    // Cards are scanned in play order from the leader. A later card replaces the winner only when
    // compareCards is strictly positive, so with duplicate cards the first copy played wins.
    for (int i = 0; i < 4; i++)
    {
      int index = (startPlayer + i) % 4;
      int card = trick[index];
      if (card >= 0)
      {
        int rank = Card.getRank(card);
        switch (rank)
        {
        // Counters are tens, kings and aces, one point each. The winner is found with the same
        // comparison used by winningCard.
        case Card.TEN:
        case Card.KING:
        case Card.ACE:
          points += 1;
          break;
        default:
          break;
        }
        int answer = compareCards(winningCard, card);
        if (answer > 0)
        {
          winningCard = card;
          winningPlayer = index;
        }
      }
    }

    trickWinner = winningPlayer;
    tricksWon[winningPlayer] += points;
    log("Award Trick [" + winningPlayer + "]");
    // Clears the current player after a trick, so the caller must choose the next leader, for
    // example trickWinner, before play continues.
    setCurrentPlayer(-1);

  }

  int winningCard()
  {
    int winningCard = trick[startPlayer];
    for (int i = 0; i < 4; i++)
    {
      int index = (startPlayer + i) % 4;
      int card = trick[index];
      if (card >= 0)
      {
        int answer = compareCards(winningCard, card);
        if (answer > 0)
        {
          winningCard = card;
        }
      }
    }

    return winningCard;
  }

  /**
   * Positive means card2 beats card1, and zero or negative means it does not. In the same suit,
   * rank 12 becomes 13 and rank 8 becomes 12, so rank 8 beats every rank except 12. Example: card1
   * rank 8 and card2 rank 11 give 11 - 12 = -1, so card1 holds. Across suits the result is -1
   * unless card2 is trump, which gives 1.
   */
  int compareCards(int card1, int card2)
  {
    int diff = (Card.getSuit(card1) == Card.getSuit(card2)) ? 0 : -1;
    if (diff == 0)
    {
      int rank1 = Card.getRank(card1);
      int rank2 = Card.getRank(card2);
      if (rank1 == 12)
        rank1++;
      if (rank2 == 12)
        rank2++;
      if (rank1 == 8)
        rank1 = 12;
      if (rank2 == 8)
        rank2 = 12;
      diff = rank2 - rank1;

    }
    else if (Card.getSuit(card2) == trumpSuit)
    {
      diff = 1;
    }
    return diff;
  }

  @Override
  public long getLegalPlays(String player)
  {
    int seatNum = getIndex(player);
    return getLegalPlays(seatNum);
  }

  public int getNumCardsToPass()
  {
    return numCardsToPass;
  }

  public boolean needToPass(int index)
  {
    if (state != PASSING)
    {
      return false;
    }

    if (currentPlayer == index)
    {
      return true;
    }

    return false;
  }

  @Override
  public int getFinishPosition(int i)
  {
    // Seats on the winning team finish first (0) and all others finish second (1).
    return (i % 2 == gameWinner) ? 0 : 1;
  }

  @Override
  public int getPoints(int i)
  {
    return (i % 2 == gameWinner) ? 10 : -1;
  }

  public void doBid(String player, int bid)
  {
    int index = getIndex(player);

    // Bids from any seat other than the current player are ignored, and this method does not
    // advance the turn.
    if (index == currentPlayer)
    {
      bids[index] = (bid);
    }
  }

  public boolean isBiddingOver()
  {
    int passes = 0;
    for (int i = 0; i < 4; i++)
    {
      if (bids[i] == PASS_BID)
      {
        passes++;
      }
    }
    if (passes >= 3)
    {
      // The start of -5 is below both PASS_BID and the unset -1, so some seat is always chosen.
      // The strict greater-than keeps the lowest seat on equal bids.
      int winningBid = -5;
      for (int i = 0; i < 4; i++)
      {
        if (bids[i] > winningBid)
        {
          bidder = i;
          winningBid = bids[i];
        }
      }
      return true;
    }
    return false;
  }

  public void calculateMeld()
  {
    for (int i = 0; i < 4; i++)
    {
      long set = cards[i].cardSet;
      Log.e("calcMeld", "card " + Long.toHexString(set));
      // Meld depends on trumpSuit, so this must run after trump is named; after resetRound,
      // trumpSuit is -1.
      meld[i] = utils.getMeldCards(cards[i], trumpSuit);
      meldPts[i] = utils.meldPts(cards[i], trumpSuit);
      Log.e("calcMeld", "Pts " + meldPts[i]);

    }

  }

  @Override
  public void playCard(int playerIndex, int card)
  {
    Log.e("playerIndex " + playerIndex, Card.getCardString(Card.toMask(card)));

    // Plays are accepted only from the current player during trick taking; any other call changes
    // nothing.
    if (playerIndex == getCurrentPlayer() && state == TRICK_TACKING)
    {
      trick[playerIndex] = card;

      cards[playerIndex].removeCard(card);

      log("[" + playerIndex + "] plays "
          + Card.getCardString(Card.toMask(card)));

      int p = getCurrentPlayer();

      // advance past players with empty hands until the trick returns to the leader
      do
      {
        p = nextPlayer();
        setCurrentPlayer(p);

        if (getCurrentPlayer() == startPlayer)
        {
          awardTrick();
          break;
        }

      }
      while (cards[getCurrentPlayer()].cardSet <= 0);
    }

  }
}
