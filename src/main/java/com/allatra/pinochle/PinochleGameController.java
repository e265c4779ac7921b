/*
 * Runs the server side of a four-seat pinochle hand as a message-driven state machine. The hand
 * moves through bidding, naming trump, optional card passing between the bidder and partner, meld
 * and trick play, then scoring and either a new round or game over. processMessage dispatches on
 * each message's action code, mutates the shared PinochleGameModel, broadcasts it with
 * transmitModel and re-arms a per-turn timeout. Seats advance modulo 4, and the model's timeout
 * duration is reset before each rescheduling so the next player gets a fresh window.
 */
package com.allatra.pinochle;

import android.util.Log;

import com.allatra.card.CardGameController;
import com.allatra.common.game.Connection;
import com.allatra.common.game.GameController;
import com.allatra.common.game.GameStrategy;
import com.allatra.common.game.MessageData;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class PinochleGameController extends CardGameController {


    boolean draw;

    /**
     * Timeout used while cards are being passed, when both partners act instead of a single
     * current player.
     */
    class HeartTimeout extends Timeout {
        public HeartTimeout(String id) {
            super(id);
        }

        @Override
        public void run() {
            PinochleGameModel hm = (PinochleGameModel) gameModel;

            // while passing, mark every player who has not passed yet as away
            if (hm.state == PinochleGameModel.PASSING) {
                for(int i=0;i<mPlayers.size();i++ ){
                    Connection c = (Connection) mPlayers.get(i);
                    int index = hm.getIndex(c.mId);
                    // A zero passingCards entry means that seat has sent nothing yet; only those
                    // seats are marked away and told they timed out.
                    if (hm.passingCards[index] == 0L) {
                        com.allatra.util.Log.e("timeout","Passing+ "+index+" "+hm.mIds[index]);
                        hm.away[index] = true;
                        c.timedOut();
                    }
                }
            } else {
                // A timeout built with an empty id, as scheduleTimeout builds for passing, skips
                // the default turn handling if the state has left PASSING by the time it fires.
                if(!mId.equals("")){
                    super.run();
                 }
                }
            }
    }



    /**
     * Synchronized so that messages from different players mutate the model one at a time.
     */
    @Override
      public synchronized void processMessage(JSONObject msg)
            throws JSONException {
        String id = msg.getString("id");
        PinochleGameModel pinochleGameModel = (PinochleGameModel) gameModel;
        String command = msg.getString(MessageData.MSG_TYPE);
        // A returning player clears their away flag, and if it is their turn the clock restarts at
        // 20 seconds. A sender whose id matches no seat falls through to the action dispatch
        // below.
        if (command.equals(MessageData.COMMAND_BACK)) {
            for (int i = 0; i < mPlayers.size(); i++) {
                int current = pinochleGameModel.getCurrentPlayer();
                String mId = pinochleGameModel.mIds[i];
                if (mId.equals(id)) {
                    pinochleGameModel.away[i] = false;
                    if (i == current) {
                        pinochleGameModel.modelTime=System.currentTimeMillis();
                        pinochleGameModel.timeoutDuration = 20 * 1000;
                        scheduleTimeout();
                    }
                    transmitModel();
                    return;
                }
            }
        }
        // org.json's getInt throws JSONException when "action" is absent, and that exception
        // propagates to the caller.
        int action = msg.getInt("action");
        if (action == 8) {
            Log.e("processMessage bid start ", "id " + id + "  bid " + msg.getInt("bid")+"current "+ pinochleGameModel.currentPlayer);
            // Bids that arrive outside the bidding state are ignored without a reply.
            if (pinochleGameModel.state == PinochleGameModel.Bidding) {
                int bid = msg.getInt("bid");
                pinochleGameModel.doBid(id, bid);
                pinochleGameModel.timeoutDuration = 20 * 1000;
                pinochleGameModel.modelTime=System.currentTimeMillis();

                if (pinochleGameModel.isBiddingOver()) {
                    int highBid=pinochleGameModel.bids[pinochleGameModel.bidder];
                    // The winning bid is raised to the minimum, 50 for a double deck or 15 for a
                    // single deck; a single-deck high bid of 12 is stored as 15. The bidder then
                    // names trump.
                    if(pinochleGameModel.doubleDeck ) {
                        if (highBid < 50) {
                            highBid=50;
                            pinochleGameModel.bids[pinochleGameModel.bidder]=highBid;
                        }
                    }else {
                        if (highBid < 15) {
                            highBid=15;
                            pinochleGameModel.bids[pinochleGameModel.bidder]=highBid;
                        }
                    }
                    pinochleGameModel.state = PinochleGameModel.Name_TRUMP;
                    pinochleGameModel.currentPlayer = pinochleGameModel.bidder;

                } else {
                    // skip players who have already passed
                    do  {
                        // A bid value of -2 marks a seat that has dropped out; for example, from
                        // seat 3 with seat 0 at -2, the turn moves to seat 1.
                        pinochleGameModel.currentPlayer = (pinochleGameModel.currentPlayer + 1) % 4;
                    }while(pinochleGameModel.bids[pinochleGameModel.currentPlayer]==-2);
                    Log.e("pnext player to bid", "bidding " + pinochleGameModel.currentPlayer);
                }
                transmitModel();
                scheduleTimeout();
            }

        } else if (action == 9) {
            if (pinochleGameModel.state == PinochleGameModel.Name_TRUMP) {
                int trump = msg.getInt("trump");
                pinochleGameModel.trumpSuit = trump;
                // With nothing to pass, the hand goes straight to meld; otherwise the bidder's
                // partner, two seats over, passes first.
                if (pinochleGameModel.numCardsToPass == 0) {
                    doMeld(pinochleGameModel);
                } else {
                    pinochleGameModel.state = PinochleGameModel.PASSING;
                    pinochleGameModel.currentPlayer = (pinochleGameModel.bidder + 2) % 4;
                    transmitModel();

                }
            }

        } else if (action == 2) {
            if (pinochleGameModel.state == PinochleGameModel.PASSING) {
                long longList = msg.getLong("cards");
                pinochleGameModel.passCards(id, longList);
                // Passing alternates between partners, so this is the seat across from the sender.
                // With bidder 1, seat 3 passes first (oldCurrent 1, turn moves to 1), then seat 1
                // passes (oldCurrent 3) and meld begins.
                int oldCurrent = (pinochleGameModel.currentPlayer + 2) % 4;
                if (pinochleGameModel.currentPlayer == pinochleGameModel.bidder) {
                    // Setting -1 leaves no current player while the final pass is broadcast.
                    pinochleGameModel.currentPlayer = -1;
                    transmitModel();
                    if (oldCurrent >= 0) {
                        // The entry is cleared only after transmitModel, so the broadcast still
                        // carries it once.
                        pinochleGameModel.passedCards[oldCurrent] = 0L;
                    }
                    doMeld(pinochleGameModel);

                } else {

                    pinochleGameModel.currentPlayer = (pinochleGameModel.currentPlayer + 2) % 4;
                    transmitModel();
                    if (oldCurrent >= 0) {
                        pinochleGameModel.passedCards[oldCurrent] = 0L;
                    }
                }
            }

        } else if (action == 1) {
            if (pinochleGameModel.state == PinochleGameModel.TRICK_TACKING) {
                    // The turn timer is stopped first so it cannot fire while the play is being
                    // applied.
                    cancelTimeout();

                int card = msg.getInt("card");
                pinochleGameModel.playCard(id, card);
                pinochleGameModel.modelTime=System.currentTimeMillis();

                // Each play gives the next player 15 seconds.
                pinochleGameModel.timeoutDuration = 15 * 1000;
                transmitModel();

                // A non-negative trickWinner means this play completed the trick.
                if (pinochleGameModel.trickWinner >= 0) {

                    if (pinochleGameModel.handOver()) {
                        pinochleGameModel.state = PinochleGameModel.HAND_OVER;
                        pinochleGameModel.scoreHand();
                        pinochleGameModel.resetTrick();
                        // The model is broadcast once with the hand score, before any reset and
                        // with a 35-second window, so clients can show the result.
                        boolean gameOver = pinochleGameModel.gameOver();
                        if(gameOver){
                            pinochleGameModel.state = PinochleGameModel.GAME_OVER;
                        }
                        pinochleGameModel.timeoutDuration = 35 * 1000;
                        transmitModel();
                        if (!gameOver) {
                            // The dealer rotates one seat, and the model is rebuilt for a new hand
                            // that starts in bidding.
                            pinochleGameModel.dealer = (pinochleGameModel.dealer + 1) % 4;
                            pinochleGameModel.resetRound();
                            pinochleGameModel.startNewRound();
                            pinochleGameModel.timeoutDuration = 35 * 1000;

                            pinochleGameModel.state = PinochleGameModel.Bidding;
                        } else {
                            // At game over no further timeout is scheduled.
                            cancelTimeout();
                            return;
                        }

                        transmitModel();
                        scheduleTimeout();
                        return;
                    } else {
                        // The trick winner leads the next trick.
                        pinochleGameModel.startPlayer = pinochleGameModel.trickWinner;
                        pinochleGameModel.currentPlayer = pinochleGameModel.startPlayer;
                        pinochleGameModel.startNewTrick();
                        transmitModel();
                    }
                }
                scheduleTimeout();
            }
            else {
                // A play outside trick-taking changes nothing but resends the current model to the
                // clients.
                transmitModel();
            }

        } else {
            // Unknown action codes are only logged.
            com.allatra.util.Log.e("processMessage  start ", "opps");
        }


    }

    @Override
    public PinochleGameModel createModel() {
        return new PinochleGameModel(false);

    }

    @Override
    public GameStrategy getStrategy() {
        return new PinochleStrategy();
    }

    @Override
    protected void scheduleTimeout() {
        PinochleGameModel hm = (PinochleGameModel) gameModel;

        // The guard checks the controller's own timeoutDuration, while the scheduled delay comes
        // from the model's; a non-positive value schedules nothing.
        if(timeoutDuration>0) {
            cancelTimeout();
            // Any pending timeout is cancelled first so only one is armed. During passing, a
            // HeartTimeout replaces the base-class turn timeout.
            if (hm.state == PinochleGameModel.PASSING) {
                timeout = new HeartTimeout("");
                com.allatra.util.Log.e("timeout", "Setting Passing+ " + gameModel.timeoutDuration);
                timeoutFuture = GameController.timeoutController.schedule(timeout, gameModel.timeoutDuration, TimeUnit.MILLISECONDS);
            } else {
                super.scheduleTimeout();
            }
        }
    }
    /**
     * Moves from bidding or passing into trick play, broadcasting the meld state before the first
     * trick.
     */
    void doMeld(PinochleGameModel pinochleGameModel) throws JSONException {
        pinochleGameModel.state = PinochleGameModel.SHOW_MELD;
        // Any failure while calculating meld is logged and swallowed, so the hand still proceeds
        // to trick play.
        try {
            pinochleGameModel.calculateMeld();
        } catch (Throwable ex) {
            String s = ex.toString();
            Log.e("Test", s);
        }
        // The broadcast goes out while the state is SHOW_MELD, so clients see the meld before the
        // state changes.
        transmitModel();
        pinochleGameModel.currentPlayer = (pinochleGameModel.startPlayer + 1) % 4;
         pinochleGameModel.state = PinochleGameModel.TRICK_TACKING;
        pinochleGameModel.timeoutDuration = 20 * 1000;

        pinochleGameModel.startNewRound();
        // The bidder leads the first trick.
        pinochleGameModel.startPlayer = pinochleGameModel.bidder;
        pinochleGameModel.currentPlayer = pinochleGameModel.startPlayer;
        // If the leading player is away, the timeout is cut to one second so their turn is handled
        // almost at once.
        if (pinochleGameModel.away[pinochleGameModel.getCurrentPlayer()]) {
            gameModel.timeoutDuration = 1000;
        }
        scheduleTimeout();
        transmitModel();
    }
}
