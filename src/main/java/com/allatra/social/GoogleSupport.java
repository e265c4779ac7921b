/*
 * Connects the game to Google Play Games real-time multiplayer. A GameHelper runs sign-in, and
 * this class answers the helper's callbacks plus the room, message, room status and invitation
 * listeners. Sign-in events pass through an inner SocialListener into the shared SocialServices,
 * which records whether Google is in use and forwards join, invite, start and error events to its
 * own listener. A challenge starts in doChallenge, which opens the opponent picker; the pick
 * returns through onActivityResult to onSelectPlayers, which creates a room. onRoomCreated or
 * onJoinedRoom then passes the room on, and the callbacks that reach the activity's
 * RemoteGameHandler cast the activity to GameActivity.
 */
package com.allatra.social;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.WindowManager;

import com.allatra.GameEngine2.GameActivity;
import com.allatra.GameEngine2.LazyImageJSONAdapter;
import com.allatra.GameEngine2.RemoteGameHandler;
import com.allatra.android.net.GameInfo;
import com.allatra.gameengine.R;
import com.allatra.googleplaysupport.GameHelper;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Multiplayer;
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessageReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.realtime.RoomStatusUpdateListener;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GoogleSupport implements SocialProvider, GameHelper.GameHelperListener, RoomUpdateListener, RealTimeMessageReceivedListener, RoomStatusUpdateListener, OnInvitationReceivedListener {
	static final int RC_INVITATION_INBOX = 10301;
	/**
	 * Owns the Play Games client and the sign-in flow; every Games API call in this class takes
	 * its client from this helper.
	 */
	GameHelper googleGameHelper;
	/**
	 * Adapter from provider events to SocialServices, built once in the constructor.
	 */
	SocialListener googleListener;
	Activity activity;
	SocialServices socialServices;
	/**
	 * Set on sign-in to the player id with a "googleplay/" prefix, so it differs from the bare id
	 * returned by getPlayerId.
	 */
	String id;
	String name;

	public GoogleSupport(Activity activity, SocialServices ss) {
		this.activity = activity;
		this.socialServices = ss;
		
		int clientsToUse = GameHelper.CLIENT_GAMES;
		googleGameHelper = new GameHelper(activity, clientsToUse);
		
		// joinGame and onError do nothing when SocialServices has no listener; receivedInvite and
		// startCustomGame call that listener directly.
		googleListener = new SocialListener() {
			public void signedIn() {
				// Marks Google as in use before making this object the current provider.
				socialServices.useGoogle = true;
				socialServices.updateCurrentProvider(GoogleSupport.this);
			}

			@Override
			public void signedOut() {
				socialServices.useGoogle = false;
				socialServices.signout();
			}

			@Override
			public void joinGame(String gameId, String myId) {
				if (socialServices.listener != null) {
					socialServices.listener.joinGame(gameId, myId);
				}
			}
			
			@Override
			public void receivedInvite(Invitation pInvitation) {
				socialServices.listener.receivedInvite(pInvitation);
			}

			@Override
			public void startCustomGame() {
				socialServices.listener.startCustomGame();
			}

			@Override
			public void onError(String title, String msg) {
				if (socialServices.listener != null) {
					socialServices.listener.onError(title, msg);
				}
			}

			// The JSON invite callbacks have no effect for this provider.
			@Override
			public void joinInviteGame(JSONObject msg) {}

			@Override
			public void declineInviteGame(JSONObject msg) {
			}

			@Override
			public void showInvite(JSONObject gcmPayload) {
			}
		};
	}
	
	public void onCreate() {
		// Registers this object with the helper for the sign-in success and failure callbacks.
		googleGameHelper.setup(this);
	}
	
	public void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
			// Each result goes to the helper first, then to onSelectPlayers, which acts only on a
			// successful opponent pick.
			googleGameHelper.onActivityResult(requestCode, resultCode, intent);
			onSelectPlayers(requestCode, resultCode, intent);
	}
	
	/**
	 * Turns the opponent picker's result into a new room. Invitees are always added, auto-match
	 * criteria are added only when at least one auto-matched player is requested, and a variant is
	 * added only when it is above zero.
	 */
	public void onSelectPlayers(int request, int response, Intent data) {
		if (request == RC_SELECT_PLAYERS && response == Activity.RESULT_OK) {
				// get the invitee list
				Bundle extras = data.getExtras();
				final ArrayList<String> invitees = data
								.getStringArrayListExtra(com.google.android.gms.games.multiplayer.Multiplayer.EXTRA_PLAYERS);

				// get auto-match criteria
				int minAutoMatchPlayers = data.getIntExtra(
								Multiplayer.EXTRA_MIN_AUTOMATCH_PLAYERS, 0);
				int maxAutoMatchPlayers = data.getIntExtra(
								Multiplayer.EXTRA_MAX_AUTOMATCH_PLAYERS, 0);

				// create the room
				RoomConfig.Builder roomConfigBuilder = makeBasicRoomConfigBuilder();
				
				roomConfigBuilder.addPlayersToInvite(invitees);
				// With min 1 and max 2 the service fills one or two open seats; the third
				// argument, 0, is an exclusive bitmask that sets no role. A min of 0 means no
				// auto-match, and the max is then not read.
				if (minAutoMatchPlayers > 0) {
					roomConfigBuilder.setAutoMatchCriteria(RoomConfig.createAutoMatchCriteria(
							minAutoMatchPlayers, maxAutoMatchPlayers, 0));
				}
				// lastGameInfo comes from doChallenge; without an earlier challenge the room keeps
				// the default variant.
				if (lastGameInfo != null && lastGameInfo.variant > 0) {
					roomConfigBuilder.setVariant(lastGameInfo.variant);
				}
				// The outer listener hears of the custom game before the room is requested, so the
				// create result in onRoomCreated always comes after it.
				if (googleListener != null) {
					googleListener.startCustomGame();
				}
				
				RoomConfig roomConfig = roomConfigBuilder.build();
				// The call is asynchronous; its result arrives in onRoomCreated. The screen is
				// then kept on until a room callback reports failure.
				Games.RealTimeMultiplayer.create(googleGameHelper.getApiClient(), roomConfig);
				
				// prevent screen from sleeping during handshake
				activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}
	
	/**
	 * Every config built here sends messages and status updates back to this object, which is also
	 * passed to builder() as the RoomUpdateListener.
	 */
	private RoomConfig.Builder makeBasicRoomConfigBuilder() {
		return RoomConfig.builder(this).setMessageReceivedListener(this)
		.setRoomStatusUpdateListener(this);
	}

	@Override
	public void onSignInFailed() {
		// A failed sign-in stores "anon" as the online name in the default preferences; commit
		// writes the value synchronously.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		Editor edit = prefs.edit();
		edit.putString("online_name", "anon");
		edit.commit();
	}

	@Override
	public void onSignInSucceeded() {
		// With no client or no current player, name and id keep their earlier values, which are
		// null before the first sign-in.
		GoogleApiClient gc = googleGameHelper.getApiClient();
		if (gc != null) {
			Player p = Games.Players.getCurrentPlayer(gc);
			if (p != null) {
				name = p.getDisplayName();
				id = "googleplay/" + p.getPlayerId();
			}
		}
		// The listener runs before any invitation is joined, so SocialServices already has Google
		// as the current provider.
		if (googleListener != null) {
			googleListener.signedIn();
		}
		
		// An invitation id held by the helper is accepted at once by joining its room; the result
		// arrives in onJoinedRoom.
		if (googleGameHelper.getInvitationId() != null) {
			RoomConfig.Builder roomConfigBuilder = makeBasicRoomConfigBuilder();
			roomConfigBuilder.setInvitationIdToAccept(googleGameHelper.getInvitationId());
			Games.RealTimeMultiplayer.join(googleGameHelper.getApiClient(), roomConfigBuilder.build());
			// prevent screen from sleeping during handshake
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		
		// Registered on each sign-in, so invitations that arrive later come to
		// onInvitationReceived.
		Games.Invitations.registerInvitationListener(googleGameHelper.getApiClient(), this);
	}

	void waitingRoom() {
	}
	
	public void onStart(Activity act) {
		googleGameHelper.onStart(act);
	}

	public void onStop() {
		googleGameHelper.onStop();
	}
	
	public String getName() {
		return name;
	}

	/**
	 * Unlike getId, this asks the API each time and returns the bare player id, or an empty string
	 * when there is no client or no player.
	 */
	public String getPlayerId() {
		String playerId = "";
		GoogleApiClient gc = googleGameHelper.getApiClient();
		if (gc != null) {
			Player p = Games.Players.getCurrentPlayer(gc);
			if (p != null) {
				return p.getPlayerId();
			}
		}
		return playerId;
	}

	@Override
	public void signOut() {
		googleGameHelper.signOut();
	}

	@Override
	public void onRoomConnecting(Room room) {
	}

	@Override
	public void onRoomAutoMatching(Room room) {
	}

	@Override
	public void onPeerInvitedToRoom(Room room, List<String> participantsIds) {
	}

	@Override
	public void onPeerDeclined(Room room, List<String> participantsIds) {
		// A peer's decline is handed to the RemoteGameHandler along with the room and the ids.
		GameActivity ga = (GameActivity) activity;
		RemoteGameHandler remoteHandler = ga.getRemoteGameHandler();
		remoteHandler.declineInvite(room, participantsIds);
	}

	@Override
	public void onPeerJoined(Room room, List<String> participantsIds) {
	}

	/**
	 * The room last created or joined. onJoinedRoom and leaveRoom leave it through the API before
	 * they replace or clear it.
	 */
	Room lastRoom;
	
	@Override
	public void onPeerLeft(Room room, List<String> participantsIds) {
	}

	@Override
	public void onConnectedToRoom(Room room) {
	}

	@Override
	public void onDisconnectedFromRoom(Room room) {
	}

	@Override
	public void onPeersConnected(Room room, List<String> participantsIds) {
	}

	@Override
	public void onPeersDisconnected(Room room, List<String> participantsIds) {
	}

	@Override
	public void onRealTimeMessageReceived(RealTimeMessage message) {
	}

	@Override
	public void onRoomCreated(int statusCode, Room room) {
		// On failure the screen may sleep again, an error goes out and the remote lobby is shown.
		// On success the room is stored and the handler builds the custom game with the bare
		// player id.
		if (statusCode != GamesStatusCodes.STATUS_OK) {
		    // let screen go to sleep
		    activity.getWindow().clearFlags(WindowManager.LayoutParams
		                                    .FLAG_KEEP_SCREEN_ON);
			googleListener.onError("Unable to create google game.", "Pleasetry again later");
			GameActivity ga = (GameActivity) activity;
			RemoteGameHandler remoteHandler = ga.getRemoteGameHandler();
			remoteHandler.showRemoteLobby();
		    return;
		} else {
			lastRoom = room;
			GameActivity ga = (GameActivity) activity;
			RemoteGameHandler remoteHandler = ga.getRemoteGameHandler();
			remoteHandler.createCustomGame(room, getPlayerId());
		}
	}

	@Override
	public void onJoinedRoom(int statusCode, Room room) {
		// A failed join only clears the keep-screen-on flag; lastRoom stays as it was.
		if (statusCode != GamesStatusCodes.STATUS_OK) {
		    // let screen go to sleep
		    activity.getWindow().clearFlags(WindowManager.LayoutParams
		                                    .FLAG_KEEP_SCREEN_ON);
		    return;
		} else {
	    	// leave the previously joined room before switching to the new one
	    	if (lastRoom != null) {
	    		Games.RealTimeMultiplayer.leave(googleGameHelper.getApiClient(), this, lastRoom.getRoomId());
	    		lastRoom = null;
	    	}
			// Replacing the old room after leaving it means at most one joined room is tracked.
			lastRoom = room;
			if (googleListener != null) {
				// The room id and bare player id reach the SocialServices listener through
				// googleListener.
				googleListener.joinGame(room.getRoomId(), getPlayerId());
			}
		}
	}

	@Override
	public void onLeftRoom(int statusCode, String roomId) {
	}

	@Override
	public void onRoomConnected(int statusCode, Room room) {
		// Only failure is handled: the screen may sleep again, and a connected room needs nothing
		// more here.
		if (statusCode != GamesStatusCodes.STATUS_OK) {
		    // let screen go to sleep
		    activity.getWindow().clearFlags(WindowManager.LayoutParams
		                                    .FLAG_KEEP_SCREEN_ON);
		    return;
		}
	}

	@Override
	public void onInvitationReceived(Invitation pInvitation) {
		RoomConfig.Builder roomConfigBuilder = makeBasicRoomConfigBuilder();
		roomConfigBuilder.setInvitationIdToAccept(pInvitation.getInvitationId());
		RoomConfig roomConfig = roomConfigBuilder.build();
		// The invitation is only passed on to SocialServices; joining happens when
		// acceptInvitation is called.
		if (googleListener != null) {
			googleListener.receivedInvite(pInvitation);
		}
	}

	@Override
	public void onInvitationRemoved(String pInvitationId) {
	}

	@Override
	public void showLeaderBoard(String string) {
        // Request code for the leaderboard screen; when its result comes back, onSelectPlayers
        // ignores it because the code differs.
        int REQUEST_LEADERBOARD = 412;
		activity.startActivityForResult(
        		Games.Leaderboards.getLeaderboardIntent(googleGameHelper.getApiClient(), string), REQUEST_LEADERBOARD);
	}

	@Override
	public void updateScore(String leaderboard, int score) {
	}

	/**
	 * Set by doChallenge and read in onSelectPlayers for the room variant.
	 */
	GameInfo lastGameInfo;
	
	@Override
	public boolean signedIn() {
		return googleGameHelper.isSignedIn();
	}
	
	/**
	 * Request code that onSelectPlayers matches when the opponent picker returns.
	 */
	public static final int RC_SELECT_PLAYERS = 13002;
	public static final int RC_WAITING_ROOM = 13003;

	@Override
	public void onP2PConnected(String participantId) {
	}

	@Override
	public void onP2PDisconnected(String participantId) {
	}

	/**
	 * Joins the invited room; the result arrives in onJoinedRoom, which leaves any earlier room
	 * first.
	 */
	void acceptInvitation(Invitation inv) {
		RoomConfig.Builder roomConfigBuilder = makeBasicRoomConfigBuilder();
		roomConfigBuilder.setInvitationIdToAccept(inv.getInvitationId());
		RoomConfig r = roomConfigBuilder.build();
		Games.RealTimeMultiplayer.join(googleGameHelper.getApiClient(), r);
	}

    public void leaveRoom() {
    	// When no room is tracked, this only clears the field; a leave result arrives in
    	// onLeftRoom.
    	if (lastRoom != null) {
    		Games.RealTimeMultiplayer.leave(googleGameHelper.getApiClient(), this, lastRoom.getRoomId());
    	}
    	lastRoom = null;
    }

	@Override
	public String getId() {
		return id;
	}
	
	/**
	 * Shortens the display name to its first word plus the initial of the second word: "Red Fox
	 * Den" gives "Red F.", and a one-word name stays as it is.
	 */
	@Override
	public String getFirstName() {
		String first = "";
		String[] separated = getName().split(" ");

		if (separated.length > 0) {
			first += separated[0];
		}
		if (separated.length > 1) {
			first += " " + separated[1].substring(0, 1) + ".";
		}
		
		return first;
	}

	@Override
	public void getFriends(LazyImageJSONAdapter lpla) {
		
	}

	@Override
	public int getIconId() {
		return R.drawable.gplus_icon;
	}

	@Override
	public boolean doChallenge(GameInfo gi) {
		// The game info is stored even when the client is not connected and false is returned.
		lastGameInfo = gi;
		GoogleApiClient gc = googleGameHelper.getApiClient();
		// A disconnected client reports an error and returns false without opening the picker.
		if (!gc.isConnected()) {
			if (googleListener != null) {
				googleListener.onError("Google Not Ready.", "Please wait for google or sign back in");
			}
			return false;
		}
		// The opponent count excludes the local player: for minPlayers 2 and maxPlayers 4 the
		// picker asks for between 1 and 3 opponents.
		Intent intent =
		        Games.RealTimeMultiplayer.getSelectOpponentsIntent(gc,
		        	gi.minPlayers - 1, gi.maxPlayers - 1);
		// The choice comes back through onActivityResult into onSelectPlayers.
		activity.startActivityForResult(intent, RC_SELECT_PLAYERS);
		
		return true;
	}

	public void declineInvitation(Invitation i) {
		Games.RealTimeMultiplayer.declineInvitation(googleGameHelper.getApiClient(), i.getInvitationId());
	}
	
	@Override
	public boolean supportChallenge() {
		// Challenges are offered only while the helper reports a signed-in user.
		return signedIn();
	}
}
