/*
 * Runs Spades for the app: startLocalGame and restoreLocalGame build a four-player local game of
 * the variant in gameType, and the game's model takes its rules from that variant's saved
 * settings. The new game becomes mGameInterface, replacing any running one.
 */
package com.allatra.android.spades;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.allatra.gameengine.GameService;
import com.allatra.gameengine.LocalNetworkGame;
import com.allatra.spades.SpadesGameController;
import com.allatra.spades.SpadesGameModel;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The Spades game service: local games of the five variants, and the Spades lobby online.
 */
public class SpadesGameService extends GameService {
	/**
	 * Variant numbers, used as indexes into PREFIX and BID_MODE and kept in gameType.
	 */
	public static final int PARTNERS = 0;
	public static final int CUT_THROAT = 1;
	public static final int MIRROR = 2;
	public static final int WHIZ = 3;
	public static final int SUICIDE = 4;
	/** GameSettings' key prefix for each variant, by variant number. */
	static final String[] PREFIX = { "partner", "cuthroat", "mirror", "whiz", "suicide" };
	/** SpadesGameModel.bidMode for each variant: 0 normal, 1 mirror, 2 suicide, 3 whiz. */
	static final int[] BID_MODE = { SpadesGameModel.kNormal, SpadesGameModel.kNormal, SpadesGameModel.kMirror, SpadesGameModel.kWhiz, SpadesGameModel.kSuicide };

	/** The variant that the next local game plays. */
	public int gameType = PARTNERS;

	public SpadesGameService() {
		gameId = "spades";
		lobbyId = "/spades/lobby";
	}

	/** A controller whose model carries the variant's rules as GameSettings stores them. */
	SpadesGameController createController(int variant) {
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(this);
		// Every setting key is the variant's prefix plus a name, e.g. MIRROR reads mirrorPartner,
		// mirrorgameLength and so on.
		String pre = PREFIX[variant];
		SpadesGameController controller = new SpadesGameController();
		SpadesGameModel m = controller.createModel();
		m.bidMode = BID_MODE[variant];
		// Cut-throat never has partners, Mirror and Whiz let the setting choose with partners as
		// the default, and Partners and Suicide always play them.
		m.partner = variant == CUT_THROAT ? false
				: (variant == MIRROR || variant == WHIZ) ? p.getBoolean(pre + "Partner", true) : true;
		// List settings are stored as strings and parsed here; a stored value that is not a number
		// makes parseInt throw.
		m.blindNilOption = Integer.parseInt(p.getString(pre + "blindNIl", "0"));
		m.gameOverScore = Integer.parseInt(p.getString(pre + "gameLength", "500"));
		// With mercy on the floor is -250; with it off the lowest int is used instead.
		m.minScore = p.getBoolean(pre + "mercy", true) ? -250 : Integer.MIN_VALUE;
		m.leadOption = Integer.parseInt(p.getString(pre + "lead", "0"));
		m.deck = Integer.parseInt(p.getString(pre + "deck", "0"));
		m.passing = Integer.parseInt(p.getString(pre + "passing", "0"));
		m.breakSpadesOption = p.getBoolean(pre + "breakSpades", true);
		m.mustBeatOption = p.getBoolean(pre + "mustBeat", false);
		m.bagPenaltyOption = p.getBoolean(pre + "bagPenalty", true);
		m.bagsWorthAPoint = p.getBoolean(pre + "bagsAPoint", true);
		m.tenFor200 = p.getBoolean(pre + "trickBonus", true);
		m.nilScoringPolicy = Integer.parseInt(p.getString(pre + "nilScoringPolicy", "0"));
		controller.setGameModel(m);
		return controller;
	}

	LocalNetworkGame createLocalGame(int variant) {
		// The variant is copied onto the game, and the game becomes the service's current
		// interface.
		LocalNetworkGame game = new LocalNetworkGame(this, "-1", getNumPlayers(variant), createController(variant));
		game.gameType = variant;
		mGameInterface = game;
		return game;
	}

	@Override
	public void startLocalGame() {
		// A running game is ended before the new one replaces it.
		if (mGameInterface != null) {
			mGameInterface.endGame(true);
		}
		createLocalGame(gameType).start();
	}

	@Override
	public boolean restoreLocalGame(JSONObject ds) {
		// A saved state without gameType restores as Partners.
		gameType = ds.optInt("gameType", PARTNERS);
		return createLocalGame(gameType).restore();
	}

	@Override
	public Class<?> getGameClass(int mPlayMode) {
		return SpadesGameController.class;
	}

	@Override
	public int getNumPlayers(int gameType) {
		return 4;
	}

	@Override
	public String getIdForIndex(JSONObject board, int currentIndex) {
		// Null when the board has no mIds array or no entry at that index.
		JSONArray ids = board.optJSONArray("mIds");
		return ids == null ? null : ids.optString(currentIndex, null);
	}

	@Override
	public String getHost() {
		// A server_host setting overrides the default host.
		return PreferenceManager.getDefaultSharedPreferences(this).getString("server_host", super.getHost());
	}

	@Override
	public int getPort() {
		// The port is kept as a string, so a non-numeric value makes parseInt throw.
		return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this)
				.getString("server_port", Integer.toString(super.getPort())));
	}
}
