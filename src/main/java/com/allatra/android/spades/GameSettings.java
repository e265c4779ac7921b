/*
 * Builds the whole settings UI in code instead of from XML, as a tree of preference screens,
 * categories, checkboxes and lists whose values the framework stores under each preference's key.
 * onCreate calls createPreferenceHierarchy once, and it fills a root screen with three parts. A
 * General Settings category leads to a nested Display Settings page, a Games category holds five
 * per-game pages built by makeGameScreen, and an Online category holds notification and chat
 * switches. makeGameScreen takes a key prefix so each game keeps its own copy of the same rule
 * settings. updateSignedInPref reads the stored "uuid" and "online_name" values to set the summary
 * of the signedIn preference.
 */
package com.allatra.android.spades;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.allatra.spades_ads.R;

/**
 * Settings Activity
 * 
 * - Screen Appearance - Game Settings - Online Settings
 * 
 */
public class GameSettings extends PreferenceActivity {

	/**
	 * Runs on every creation of the activity, so the hierarchy is rebuilt from scratch each time
	 * and no layout resource is involved.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setPreferenceScreen(createPreferenceHierarchy());
	}

	/**
	 * signedIn is the preference whose summary updateSignedInPref rewrites.
	 */
	Preference demographics;
	Preference signedIn;

	/**
	 * The order of addPreference calls is the order shown on screen, so items added straight to
	 * root sit between the categories rather than inside them.
	 */
	private PreferenceScreen createPreferenceHierarchy() {
		// Root
		PreferenceScreen root = getPreferenceManager().createPreferenceScreen(
				this);

		// APPEARANCE
		PreferenceCategory displayCat = new PreferenceCategory(this);
		displayCat.setTitle("General Settings");
		root.addPreference(displayCat);

		// A nested PreferenceScreen opens as its own page when tapped. The same local is later
		// reused to hold each game page returned by makeGameScreen.
		PreferenceScreen screenPref = getPreferenceManager()
				.createPreferenceScreen(this);
		screenPref.setKey("screen_preference");
		screenPref.setTitle(" Display Settings");
		screenPref.setSummary("Settings to customize the appearence of the game");
		displayCat.addPreference(screenPref);

		CheckBoxPreference check = new CheckBoxPreference(this);

		// Deck
		CharSequence[] blindNilList = { "Traditional", "Traditional-Large",
				"Simplified", "Four Color", "Large", "Large - 4 Color",
				"Large-Inverse" };
		// The list stores the value string, not the label, and the values are not in label order.
		// For example, choosing "Large" stores "4" and "Large-Inverse" stores "7", so readers must
		// map by value, not by position.
		CharSequence[] blindNilValue = { "0", "6", "1", "2", "4", "5", "7" };
		ListPreference deckPref = new ListPreference(this);
		deckPref.setEntries(blindNilList);
		deckPref.setEntryValues(blindNilValue);
		deckPref.setDialogTitle("Card Appearence");
		deckPref.setKey("cardAppearence");
		deckPref.setTitle("Card Appearence");
		deckPref.setSummary("Choose what cards look like");
		// Used when nothing is stored yet under "cardAppearence"; "0" pairs with the first label,
		// "Traditional".
		deckPref.setDefaultValue("0");
		screenPref.addPreference(deckPref);

		check = new CheckBoxPreference(this);
		check.setKey("descendingSort");
		check.setTitle("Descending Sort");
		check.setSummary("Sort cards from high to low");
		check.setDefaultValue(true);
		screenPref.addPreference(check);

		// CheckBoxPreference uptight
		check = new CheckBoxPreference(this);
		check.setKey("upRightTrickCards");
		check.setTitle("Upright Trick ");
		check.setSummary(" trick cards are not rotated");
		check.setDefaultValue(false);
		screenPref.addPreference(check);

		// ListPreference suitOrder
		CharSequence[] gameOverList = new CharSequence[8];
		// Each label is four suit symbols giving one ordering of spades, diamonds, clubs and
		// hearts; its stored value is its index as a string, "0" to "7".
		gameOverList[0] = "\u2660\u2666\u2663\u2665  ";
		gameOverList[1] = "\u2660\u2665\u2663\u2666";
		gameOverList[2] = "\u2663\u2666\u2660\u2665  ";
		gameOverList[3] = "\u2663\u2665\u2660\u2666";
		gameOverList[4] = "\u2666\u2660\u2665\u2663  ";
		gameOverList[5] = "\u2666\u2663\u2665\u2660";
		gameOverList[6] = "\u2665\u2660\u2666\u2663  ";
		gameOverList[7] = "\u2665\u2663\u2666\u2660";

		CharSequence[] gameOverValues = new CharSequence[8];
		gameOverValues[0] = "0";
		gameOverValues[1] = "1";
		gameOverValues[2] = "2";
		gameOverValues[3] = "3";
		gameOverValues[4] = "4";
		gameOverValues[5] = "5";
		gameOverValues[6] = "6";
		gameOverValues[7] = "7";

		ListPreference sortOrder = new ListPreference(this);

		sortOrder.setEntries(gameOverList);
		sortOrder.setEntryValues(gameOverValues);
		sortOrder.setDialogTitle("Suit Sort order");
		sortOrder.setKey("suitOrder");
		sortOrder.setTitle("Sort Suit order");
		sortOrder.setSummary("order of suits in your hand");
		sortOrder.setDefaultValue("0");
		screenPref.addPreference(sortOrder);

		CharSequence[] orientation = new CharSequence[3];
		// Labels pair with values by index, so "Sensor" stores "0", "Portrait" stores "1" and
		// "Landscape" stores "2".
		orientation[0] = "Sensor";
		orientation[1] = "Portrait";
		orientation[2] = "Landscape";

		CharSequence[] orienationValue = new CharSequence[8];
		orienationValue[0] = "0";
		orienationValue[1] = "1";
		orienationValue[2] = "2";
		orienationValue[3] = "3";
		orienationValue[4] = "4";
		orienationValue[5] = "5";
		orienationValue[6] = "6";
		orienationValue[7] = "7";

		ListPreference orientationList = new ListPreference(this);

		orientationList.setEntries(orientation);
		orientationList.setEntryValues(orienationValue);
		orientationList.setDialogTitle("Screen Orientation");
		orientationList.setKey("orientation");
		orientationList.setTitle("Screen Orientation");
		orientationList.setSummary("Set orienation of game");
		orientationList.setDefaultValue("0");
		screenPref.addPreference(orientationList);

		// AUTO PLAY
		check = new CheckBoxPreference(this);
		// Added to root, not screenPref, so it shows on the main list under the General Settings
		// category rather than inside the Display Settings page.
		check.setKey("autoPlay");
		check.setTitle("Auto Play");
		check.setSummary("Play automatically if there is only one legal move.");
		check.setDefaultValue(true);
		root.addPreference(check);

		// ANIMATE BIDS
		check = new CheckBoxPreference(this);
		check.setKey("animateBids");
		check.setTitle("Animate Bids");
		check.setSummary("animate bids during bidding phase");
		check.setDefaultValue(false);
		root.addPreference(check);

		// SPECIAL BID
		check = new CheckBoxPreference(this);
		check.setKey("specialBid");
		check.setTitle("Mirror/Suicide Bids");
		check.setSummary("Explain Mirror/Suicide bids");
		check.setDefaultValue(true);
		root.addPreference(check);

		check = new CheckBoxPreference(this);
		// Goes into the Display Settings page even though it is created after several root-level
		// items; where it lands depends only on which container receives it.
		check.setKey("drawPlayerCards");
		check.setTitle("Simplify UI");
		check.setSummary("Cleaner table layout");
		check.setDefaultValue(false);
		screenPref.addPreference(check);

		// Full screen (immersive mode) option
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			CharSequence[] fullscreenList = new CharSequence[3];

			fullscreenList[0] = "Never";
			fullscreenList[1] = "Landscape Only";
			fullscreenList[2] = "Portrait and Landscape";

			CharSequence[] fullScreenValue = new CharSequence[3];
			fullScreenValue[0] = "never";
			fullScreenValue[1] = "landscape";
			fullScreenValue[2] = "both";

			ListPreference fullScreenPref = new ListPreference(this);
			fullScreenPref.setEntries(fullscreenList);
			fullScreenPref.setEntryValues(fullScreenValue);
			fullScreenPref.setDialogTitle("Full Screen");
			fullScreenPref.setKey("immersive");
			fullScreenPref.setTitle("Full Screen");
			fullScreenPref.setSummary("Choose if you want to enable immersive mode");
			// The default is the stored value "landscape", which the dialog shows as "Landscape
			// Only".
			fullScreenPref.setDefaultValue("landscape");

			screenPref.addPreference(fullScreenPref);
		}

		// CONFIRM BIDS
		check = new CheckBoxPreference(this);
		check.setKey("confirmBids");
		check.setTitle("Two Click Bidding");
		check.setSummary("Confirm bid after bidding");
		check.setDefaultValue(false);
		root.addPreference(check);

		ListPreference speedPref = new ListPreference(this);
		// Labels and values come from array resources. ListPreference finds the checked item by
		// matching the stored string against the values, so the "1.0" default only shows as
		// selected if that exact string is in the value array.
		speedPref.setEntries(R.array.speed_entries_list_preference);
		speedPref.setEntryValues(R.array.speed_entryvalues_list_preference);
		speedPref.setDialogTitle("Game Speed");
		speedPref.setKey("speed_preference");
		speedPref.setTitle("Game Speed");
		speedPref.setSummary("Speed of game animations");
		speedPref.setDefaultValue("1.0");

		root.addPreference(speedPref);

		// No default value is set here, so "background" holds a value only once one has been
		// chosen.
		ListPreference backgroundPref = new ListPreference(this);
		backgroundPref.setEntries(R.array.background_entries_list_preference);
		backgroundPref
				.setEntryValues(R.array.background_entryvalues_list_preference);
		backgroundPref.setDialogTitle("Background");
		backgroundPref.setKey("background");
		backgroundPref.setTitle("Background");
		backgroundPref.setSummary("Select Background Image");

		screenPref.addPreference(backgroundPref);

		// GAMES
		PreferenceCategory games = new PreferenceCategory(this);
		games.setTitle("Games");
		root.addPreference(games);

		// Partners
		screenPref = makeGameScreen("Partners",
				"Traditional partner spades", "partner", true, true, false,
				true);

		games.addPreference(screenPref);

		// Cut Throat
		screenPref = makeGameScreen("Cut Throat",
				"Every player for themselves", "cuthroat", true, true, false,
				false);
		games.addPreference(screenPref);

		// Mirror
		screenPref = makeGameScreen("Mirror", "Bid is number of spades",
				"mirror", false, false, true, false);

		games.addPreference(screenPref);

		// Whiz
		screenPref = makeGameScreen("Whiz",
				"Like mirror but nil is also an option", "whiz", false, false,
				true, false);

		games.addPreference(screenPref);

		// Suicide
		screenPref = makeGameScreen("Suicide", "One player must bid nil",
				"suicide", false, true, false, true);

		games.addPreference(screenPref);

		// All three switches in this category default to true.
		PreferenceCategory online = new PreferenceCategory(this);
		online.setTitle("Online");
		root.addPreference(online);

		// Vibrate
		check = new CheckBoxPreference(this);
		check.setKey("vibrateWhenTurn");
		check.setTitle("Vibrate");
		check.setSummary("Vibrate when it is your turn and not in the app");
		check.setDefaultValue(true);
		online.addPreference(check);

		check = new CheckBoxPreference(this);
		check.setKey("soundWhenTurn");
		check.setTitle("Sound");
		check.setSummary("Plays a sound when your turn and not in the app");
		check.setDefaultValue(true);
		online.addPreference(check);

		// Chat
		check = new CheckBoxPreference(this);
		check.setKey("allowChat");
		check.setTitle("Chat");
		check.setSummary("Show chat when playing");
		check.setDefaultValue(true);
		online.addPreference(check);

		return root;
	}

	/**
	 * If no "uuid" is stored the summary reads "Not signed in". If one exists but "online_name" is
	 * missing, the name falls back to "", giving "Signed in as " with no name.
	 */
	void updateSignedInPref() {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		String id = prefs.getString("uuid", null);
		if (id != null) {
			String name = prefs.getString("online_name", "");
			signedIn.setSummary("Signed in as " + name);
		} else {
			signedIn.setSummary("Not signed in");
		}
	}

	/**
	 * Builds one game's page with three categories: Game Options, Play Options and Scoring
	 * Options. Every key is prefix plus a fixed suffix; for example, prefix "cuthroat" with
	 * "mercy" gives "cuthroatmercy". The four flags only add or omit the Partners checkbox, the
	 * Blind Nil list, the Wild Cards list and the Card Passing list; all other items appear on
	 * every game page.
	 */
	PreferenceScreen makeGameScreen(String game, String summary, String prefix,
			boolean blindNilOpt, boolean wild, boolean partner, boolean pass) {

		PreferenceScreen screenPref = getPreferenceManager()
				.createPreferenceScreen(this);
		screenPref.setKey("screen_preference");
		screenPref.setTitle(game);
		screenPref
				.setSummary(summary);

		PreferenceCategory biddingCat = new PreferenceCategory(this);
		biddingCat.setTitle("Game Options");
		screenPref.addPreference(biddingCat);
		{

			CheckBoxPreference check;
			// Partners
			if (partner) {
				check = new CheckBoxPreference(this);
				check.setKey(prefix + "Partner");
				check.setTitle("Partners");
				check.setSummary("Play game with the player across from you");
				check.setDefaultValue(true);
				biddingCat.addPreference(check);
			}

			// For example, "Down by 200" stores "2"; with blindNilOpt false these arrays go unused
			// and no blind nil key is created.
			CharSequence[] blindNilList = { "Never", "Down by 100",
					"Down by 200", "Always" };
			CharSequence[] blindNilValue = { "0", "1", "2", "3" };

			// Blind Nil
			if (blindNilOpt) {
				ListPreference blindNil = new ListPreference(this);
				blindNil.setEntries(blindNilList);
				blindNil.setEntryValues(blindNilValue);
				blindNil.setDialogTitle("Blind Nil Setting");
				blindNil.setKey(prefix + "blindNIl");
				blindNil.setTitle("Blind Nil");
				blindNil.setSummary("when blind nils are allowed");
				blindNil.setDefaultValue("0");
				biddingCat.addPreference(blindNil);
			}

			// Game length
			CharSequence[] gameOverList = { "500 pts", "300 pts", "4 hands",
					"8 hands" };
			CharSequence[] gameOverValues = { "500", "300", "4", "8" };
			ListPreference gameOver = new ListPreference(this);
			gameOver.setEntries(gameOverList);
			gameOver.setEntryValues(gameOverValues);
			gameOver.setDialogTitle("Game Length");
			gameOver.setKey(prefix + "gameLength");
			gameOver.setTitle("Game Length");
			gameOver.setSummary("how long is a game");
			gameOver.setDefaultValue("500");
			biddingCat.addPreference(gameOver);

			// Mercy Rule
			check = new CheckBoxPreference(this);
			check.setKey(prefix + "mercy");
			check.setTitle("Mercy Rule");
			check.setSummary("End game when a player/team has -250pts");
			check.setDefaultValue(true);
			biddingCat.addPreference(check);

			PreferenceCategory playCat = new PreferenceCategory(this);
			playCat.setTitle("Play Options");
			screenPref.addPreference(playCat);

			// Values follow label order: "Low Club Leads" stores "1".
			CharSequence[] leadCard = { "Left of Dealer", "Low Club Leads",
					"Everyone plays lowest club" };
			CharSequence[] leadCardValues = { "0", "1", "2" };

			// Initial Lead
			ListPreference lead = new ListPreference(this);
			lead.setEntries(leadCard);
			lead.setEntryValues(leadCardValues);
			lead.setDialogTitle("Initial Lead");
			lead.setKey(prefix + "lead");
			lead.setTitle("Initial Lead");
			lead.setSummary("Who plays the first trick");
			lead.setDefaultValue("0");
			playCat.addPreference(lead);

			// Wild cards
			if (wild) {
				// Values are "0" to "3"-free indexes in label order: "Jokers High" stores "1" and
				// "Dueces High" stores "2".
				CharSequence[] deckEntries = { "Standard", "Jokers High",
						"Dueces High" };
				CharSequence[] deckValues = { "0", "1", "2" };

				ListPreference deck = new ListPreference(this);
				deck.setEntries(deckEntries);
				deck.setEntryValues(deckValues);
				deck.setDialogTitle("Wild Card Options");
				deck.setKey(prefix + "deck");
				deck.setTitle("Wild Cards");
				deck.setSummary("Enable Jokers or 2's High");
				deck.setDefaultValue("0");
				playCat.addPreference(deck);
			}

			// Card passing
			if (pass) {
				CharSequence[] deckEntries = { "No Pass", "Pass 1 on Nil Bids",
						"Pass 1 on Blind Nil" };
				// Values are not consecutive: "Pass 1 on Nil Bids" stores "1", but "Pass 1 on
				// Blind Nil" stores "3", so readers must compare against these exact strings.
				CharSequence[] deckValues = { "0", "1", "3" };

				ListPreference deck = new ListPreference(this);
				deck.setEntries(deckEntries);
				deck.setEntryValues(deckValues);
				deck.setDialogTitle("Passing Cards");
				deck.setKey(prefix + "passing");
				deck.setTitle("Card Passing");
				deck.setSummary("Allow passing of cards");
				deck.setDefaultValue("0");
				playCat.addPreference(deck);
			}

			// Break Spades
			check = new CheckBoxPreference(this);
			check.setKey(prefix + "breakSpades");
			check.setTitle("Require Spades to be Broken");
			check.setSummary("Spades must be broken before they can be lead");
			check.setDefaultValue(true);
			playCat.addPreference(check);

			// Must Beat
			check = new CheckBoxPreference(this);
			check.setKey(prefix + "mustBeat");
			check.setTitle("Must  Beat");
			check.setSummary("A player must beat the winning card if able");
			check.setDefaultValue(false);
			playCat.addPreference(check);

			// Every scoring switch below defaults to true, so a new game page starts with bag
			// penalty, one-point bags and the trick bonus all on.
			PreferenceCategory scoreCat = new PreferenceCategory(this);
			scoreCat.setTitle("Scoring Options");
			screenPref.addPreference(scoreCat);

			// Bag Penalty
			check = new CheckBoxPreference(this);
			check.setKey(prefix + "bagPenalty");
			check.setTitle("Bag Penalty");
			check.setSummary("Players lose 100 points for 10 bags");
			check.setDefaultValue(true);
			scoreCat.addPreference(check);

			// Bag Point
			check = new CheckBoxPreference(this);
			check.setKey(prefix + "bagsAPoint");
			check.setTitle("Bag value");
			check.setSummary("Bags are worth 1 point");
			check.setDefaultValue(true);
			scoreCat.addPreference(check);

			// 10 for 200
			check = new CheckBoxPreference(this);
			check.setKey(prefix + "trickBonus");
			// One switch covers both forms of the bonus; the summary ties 10 tricks to partner
			// play and 7 to solo play.
			check.setTitle("10 for 200 (or 7 for 140)");
			check.setSummary(" bonus points for 10 tricks (partner) or 7 (solo)");
			check.setDefaultValue(true);
			scoreCat.addPreference(check);

			// Nil Scoring
			CharSequence[] nilScoringList = new CharSequence[3];
			nilScoringList[0] = "Books count towards Bid";
			nilScoringList[1] = "Books are bags";
			nilScoringList[2] = "Books don't count";

			// Values match label indexes, so "Books are bags" stores "1".
			CharSequence[] nilValues = new CharSequence[3];
			nilValues[0] = "0";
			nilValues[1] = "1";
			nilValues[2] = "2";

			ListPreference nilScoring = new ListPreference(this);
			nilScoring.setEntries(nilScoringList);
			nilScoring.setEntryValues(nilValues);
			nilScoring.setDialogTitle("Nil Scoring Options");
			nilScoring.setKey(prefix + "nilScoringPolicy");
			nilScoring.setTitle("Nil Scoring");
			nilScoring.setSummary("How are tricks taken by a nil bidder counted");
			nilScoring.setDefaultValue("0");
			scoreCat.addPreference(nilScoring);

		}
		// The returned page is not yet in any hierarchy; createPreferenceHierarchy adds it to the
		// Games category.
		return screenPref;
	}
}
