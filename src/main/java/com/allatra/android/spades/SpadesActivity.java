package com.allatra.android.spades;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Spinner;

import com.allatra.GameEngine2.AppConfig;
import com.allatra.GameEngine2.GameActivity;
import com.allatra.common.game.MessageData;
import com.allatra.gameengine.GameService;
import com.allatra.spades.SpadesGameModel;
import com.allatra.spades_ads.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Spades app: the game activity with the Spades service, settings and bid prompt.
 */
public class SpadesActivity extends GameActivity {
	/** Action codes of a play message. */
	static final int ACTION_BID = 0;
	/**
	 * The values that go into the "action" field of a play message.
	 */
	static final int ACTION_SHOW_CARDS = 6;
	/** The list entry that shows the cards instead of bidding. */
	static final int SHOW_CARDS = -1;

	AlertDialog bidDialog;
	/** The round whose bid, and the round whose "Show cards", was sent: neither is prompted again. */
	int bidSentRound = -1, cardsShownRound = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// These fields and GameService statics are set before super.onCreate, so they are in place
		// when it runs.
		gameServiceClass = SpadesGameService.class;
		prefClass = GameSettings.class;
		adConfig = new AppConfig("spades-amazon-app-key", "spades-vungle-id");
		GameService.intentClass = SpadesActivity.class;
		GameService.icon = R.drawable.icon;
		GameService.numPlayers = 4;
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void startNewGame() {
		// With no service yet, the spinner's choice is not carried over.
		if (mGameService != null) {
			// The spinner position is taken as the variant number (0 PARTNERS to 4 SUICIDE), so
			// its entries must keep that order.
			Spinner type = (Spinner) findViewById(R.id.GameType);
			((SpadesGameService) mGameService).gameType = type.getSelectedItemPosition();
		}
		super.startNewGame();
	}

	/**
	 * Offers the legal bids; while the hand is face down, Blind Nil (when legal) and showing the
	 * cards. Called on every board update of the user's bidding turn, so an open prompt stays, and
	 * a bid or "Show cards" already sent in this round is not offered again.
	 */
	public void showBid(final boolean blind) {
		if (bidDialog != null && bidDialog.isShowing()) {
			return;
		}
		SpadesGameModel model = (SpadesGameModel) mCardView.model;
		// After "Show cards" in this round only the blind prompt is skipped, so the prompt for the
		// seen hand can still open.
		if (model.round == bidSentRound || blind && model.round == cardsShownRound) {
			return;
		}
		// legal is a bit mask in which bit n set means bid n is allowed; blind_nil is one more bit
		// in it.
		int legal = model.getLegalBids(model.getIndex(mCardView.playerId));
		final List<Integer> bids = new ArrayList<Integer>();
		List<String> labels = new ArrayList<String>();
		if (blind) {
			if ((legal & (1 << SpadesGameModel.blind_nil)) != 0) {
				bids.add(SpadesGameModel.blind_nil);
				labels.add("Blind Nil");
			}
			bids.add(SHOW_CARDS);
			labels.add("Show cards");
		} else {
			// Only bits 0 to 13 are offered here, and bid 0 is labelled "Nil".
			for (int bid = 0; bid <= 13; bid++) {
				if ((legal & (1 << bid)) != 0) {
					bids.add(bid);
					labels.add(bid == 0 ? "Nil" : Integer.toString(bid));
				}
			}
		}
		// Not cancelable, so the prompt closes only through a choice.
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle("Your bid").setCancelable(false);
		String[] items = labels.toArray(new String[0]);
		if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("confirmBids", false)) {
			// Two click bidding: a choice is sent only with the Bid button.
			builder.setSingleChoiceItems(items, -1, null);
			builder.setPositiveButton("Bid", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					int chosen = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
					if (chosen >= 0) {
						sendBid(bids.get(chosen));
					} else {
						bidDialog = null;
						showBid(blind);
					}
				}
			});
		} else {
			builder.setItems(items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					sendBid(bids.get(which));
				}
			});
		}
		bidDialog = builder.create();
		bidDialog.show();
	}

	void sendBid(int bid) {
		int round = ((SpadesGameModel) mCardView.model).round;
		// The round is recorded before sending, so a board update that arrives meanwhile does not
		// prompt again.
		if (bid == SHOW_CARDS) {
			cardsShownRound = round;
		} else {
			bidSentRound = round;
		}
		JSONObject msg = new JSONObject();
		try {
			msg.put("id", mGameService.mGameInterface.getId());
			if (bid == SHOW_CARDS) {
				msg.put("action", ACTION_SHOW_CARDS);
			} else {
				msg.put("action", ACTION_BID);
				msg.put("bid", bid);
			}
			msg.put(MessageData.MSG_TYPE, MessageData.COMMAND_PLAY);
			mGameService.sendMessage(msg);
		} catch (JSONException e) {
		}
	}

	/** Closes the bid prompt; callable from any thread. The next bidding turn prompts again. */
	public void hidePrompts() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (bidDialog != null) {
					bidDialog.dismiss();
					bidDialog = null;
				}
				// Reset so that any round number, including one seen before, prompts again.
				bidSentRound = cardsShownRound = -1;
			}
		});
	}

	/** Ending the game closes the bid prompt with it. */
	@Override
	public void endGame() {
		// The prompt is closed before the base class ends the game.
		hidePrompts();
		super.endGame();
	}
}
