/*
 * Connects a game service to a network client for online play. The constructor makes sure a
 * lasting client id exists, then builds the client and logs in. After that the client calls back
 * into this object (connected, gameList, gamePlay, onError, disconnected), and most callbacks pass
 * the event on to the service's UI listener. Outgoing actions such as joining, moving, chatting
 * and inviting go through the client, using the lobby id held here and the game id stored on the
 * client. A state field tracks the game's phase. A done flag, set when the game ends, makes later
 * play, error and status callbacks do nothing.
 */
package com.allatra.gameengine;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.allatra.GameEngine2.GameActivity;
import com.allatra.android.logger.AppLog;
import com.allatra.android.net.GameInfo;
import com.allatra.android.net.RemoteClient;
import com.allatra.android.net.RemoteCommandHandler;
import com.allatra.android.net.RemoteGameInterface;
import com.allatra.common.game.ConnectionListener;
import com.allatra.common.game.GameStrategy;
import com.allatra.common.game.MessageData;
import com.google.android.gms.games.multiplayer.realtime.Room;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Default state = 1 (IDLE)
// When joining a game state = 2 (WAITING)
// Set State explicitly to 0 (NO_GAME)
// When game play is received state = 3 (PLAYING)
// When game over or join canceled state is 1

public class RemoteGame implements GameInterface, ConnectionListener, 
	RemoteGameInterface {

	/**
	 * Created only in doBindService. It stays null when the service had no activity at
	 * construction, which is why most outgoing methods check it first.
	 */
	RemoteClient remoteClient = null;
	GameService mGameService;
	
	String authToken;
	String gameLobby;
	String clientId;
	String game;
	/**
	 * A fixed id, so a new turn notification replaces the last one and cancelNotification can
	 * remove it.
	 */
	int notificationId = 1;
	/**
	 * Read through getState, which reports the disconnected state instead whenever the client is
	 * missing or finished.
	 */
	private int state = GameService.kStateLobby;  
	/**
	 * Set by disconnect and by endGame(true). Once true, gamePlay, onError and status ignore
	 * incoming events and isGameRunning returns false.
	 */
	boolean done = false;
	boolean mCanChat = true;
	
	public RemoteGame(GameService gs, String token, String gameId, String lobbyId) {
		mGameService = gs;
		authToken = token;
		gameLobby = lobbyId;
		game = gameId;
		if (authToken == null || authToken.length() == 0) {
			Log.e("GameService", "Authtoken nulll");
		}
		Activity a = mGameService.getActivity();
		if (a != null) {
			SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(a);
			clientId = p.getString("clientId", null);
			// A stored id without the "android/" prefix is treated like a missing one and replaced
			// with "android/" plus a random UUID. commit() writes it at once, so the same id is
			// reused by later logins.
			if (clientId == null || clientId.startsWith("android/") == false) {
				UUID uuid = UUID.randomUUID();		
				SharedPreferences.Editor e = p.edit();
				clientId = "android/" + uuid.toString();
				e.putString("clientId", clientId);
				e.commit();
			}
			AppLog.log("remoteGame");
			// Without an activity no client is created and no login happens, so getState reports
			// disconnected.
			doBindService();
		}

	}
	
	@Override
	public void connect() {
	}

	// called when join is canceled
	@Override
	public void cancelJoin() {
		// The state is reset before the server is told, so it no longer shows pending even when
		// there is no client.
		setState(1);
		if (remoteClient != null) {
			// send command to leave game
			remoteClient.leaveGame(gameLobby, remoteClient.gameId);
			// Asking for the list again lets the lobby be shown again after leaving.
			remoteClient.requestGameList(gameLobby);
		}
		
	}

	@Override
	public void connected(boolean gamePending) {
		// The list request is skipped while a game is pending; the listener still learns the flag.
		if (!gamePending) {
			remoteClient.requestGameList(gameLobby);
		}
		mGameService.uiListener.connected(gamePending);
	}
	
	@Override
	public void disconnect(boolean ok) {
		done = true;
		// ok marks a deliberate end. Only then is the state set to 0 and the client disconnected.
		// In both cases the handler is removed, so no more callbacks reach this object.
		if (ok) {
			Log.e("RemoteGame", "Disconnect end service");
			setState(0);
		}
		if (remoteClient != null) {
			if (ok) {
				remoteClient.disconnect();
			}
			remoteClient.setHandler(null);
		}
		// The service stops itself only when no UI is attached and this object is still its active
		// game interface.
		if (mGameService != null && mGameService.uiListener == null ) {
			if (mGameService.mGameInterface == this) {
				mGameService.stopSelf();
			}
		}
	}

	@Override
	public void disconnected() {
		cancelNotification();
		Log.e("RemoteGAme", "disconnected");
		setState(0);
		if (mGameService != null ) {
			if (mGameService.uiListener != null) {
				mGameService.uiListener.disconnected();
			}
			// Clearing the service's reference makes the check in disconnect false for this object
			// afterwards.
			mGameService.mGameInterface = null;
		} 
	}

	@Override
	public void gameList(List<GameInfo> gamelist) {
		if (mGameService != null && mGameService.uiListener != null) {
			mGameService.uiListener.gameList(gamelist);
		}
	}

	void cancelNotification() {
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager nm =  (NotificationManager) mGameService.getSystemService(ns);
		nm.cancel(notificationId);
	}
	@Override
	public void gamePlay(JSONObject o) {
		// Index of the player whose turn it is. It stays -1 when neither key can be read, and then
		// no notification is shown.
		int to;
		if (!done) {
		state = GameService.kStatePlaying;
		try {
			// The play's destination becomes the client id and its source becomes the game id, so
			// later sendMessage calls go to the game that sent this play.
			clientId = o.getString(MessageData.MSG_DST);
			remoteClient.gameId = o.getString(MessageData.MSG_SRC);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String ns = Context.NOTIFICATION_SERVICE;
		boolean listener = mGameService.hasListeners();
		// A notification is shown only when the service has no listeners. With listeners, the else
		// branch cancels any turn notification still showing.
		if (!listener) {
		NotificationCompat.Builder  mNotifyBuilder;
		NotificationManager nm =  (NotificationManager) mGameService.getSystemService(ns);
		to = -1;
		if (o.has("current")) {
			try {
				to = o.getInt("current");
			} catch (JSONException e4) {
			}
		}
		// Read second, so "currentPlayer" wins over "current": {"current":0,"currentPlayer":2}
		// gives to = 2.
		if (o.has("currentPlayer")) {
			try {
				to = o.getInt("currentPlayer");
			} catch (JSONException e4) {
			}
		}
		if (to >= 0) {
			String id = mGameService.getIdForIndex(o, to);
			// A notification is raised only when the id at that player index matches this client.
			if (id != null && id.equals(clientId)) {
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mGameService);

				boolean sound = sp.getBoolean("soundWhenTurn", true);
				boolean vibrate = sp.getBoolean("vibrateWhenTurn", true);
				CharSequence tickerText = "Your turn";

				// Instantiate the Builder class.
				mNotifyBuilder = new NotificationCompat.Builder(mGameService);
			      // Use builder methods to set Notification properties
				mNotifyBuilder.setContentText(tickerText);
				mNotifyBuilder.setContentTitle(GameService.appName);
				mNotifyBuilder.setSmallIcon(GameService.icon);
				// A bit mask built from two preferences that both default to true. With sound on
				// and vibrate off it is just DEFAULT_SOUND.
				int defaults = 0;
				mNotifyBuilder.setUsesChronometer(true);
				mNotifyBuilder.setOnlyAlertOnce(false);

				if (sound) {
				   defaults |= Notification.DEFAULT_SOUND;
				}

				if (vibrate) {
				   defaults |= Notification.DEFAULT_VIBRATE;
				}
				mNotifyBuilder.setDefaults(defaults);
				Intent notificationIntent = new Intent(mGameService,  GameService.intentClass);

				// Tapping the notification opens the service's configured intent class.
				PendingIntent contentIntent = PendingIntent.getActivity(mGameService, 0, notificationIntent, 0);
				mNotifyBuilder.setContentIntent(contentIntent);

				Notification n = mNotifyBuilder.build();

				nm.notify(
				    notificationId,
				    n);
				Log.e("GameSErvice", "show Notification");
			} 
		}
		} else {
			NotificationManager  nm =  (NotificationManager) mGameService.getSystemService(ns);
			nm.cancel(notificationId);
			
		}
		// Every play not ignored because of done reaches onData, whether or not a notification was
		// shown.
		onData(o);
		}
	}
	
	@Override
	public String getId() {
		return clientId;
	}

	public boolean isGameRemote() {
		return true;
	}

	@Override
	public boolean isGameRunning() {
		if (done || remoteClient == null || remoteClient.getDone()) {
			return false;
		}
		return true;
	}

	public boolean isShowingLobby() {
		return false;
	}

	@Override
	public void joinGame(String id, String partId) {
		AppLog.log("RemoteGame:JoinGame");
		if (remoteClient == null || mGameService == null) {
			return;
		}
		remoteClient.gameId = id;
		Activity a = mGameService.getActivity();
		String name = "Anon";
		// Without an activity, the game id is still stored on the client, but no join is sent and
		// the state does not change.
		if (a != null) {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(a);
			 name = sp.getString("online_name", "Anon");
			state = GameService.kStatePending;
			remoteClient.joinGame(gameLobby, id, name, partId);
		}
	}

	@Override
	public void onData(JSONObject jo) {
		// A gameWinner or winningPlayer of 0 or more marks the game as over and returns the state
		// to lobby before listeners see the data. optInt's -1 default leaves the state alone when
		// a key is absent.
		int winner = jo.optInt("gameWinner", -1);
		if (winner >= 0) {
			state = GameService.kStateLobby;
		}
		int pwinner = jo.optInt("winningPlayer", -1);
		if (pwinner >= 0) {
			state = GameService.kStateLobby;
		}
		mGameService.notifyListener(jo);
	}

	@Override
	public void onError(int code, String str) {
		if (!done) {
			setState(0);
			// The listener gets the error, then an empty game list, then a disconnect notice, in
			// that order.
			if (mGameService != null && mGameService.uiListener != null) {
				mGameService.uiListener.onError(code, str);
				ArrayList<GameInfo> l = new ArrayList<GameInfo>();
				mGameService.uiListener.gameList(l);
				mGameService.uiListener.disconnected();
				
			}
		}
	}

	@Override
	public void pendingGameLeave() {
		if (mGameService.uiListener != null) {
			mGameService.uiListener.pendingGameLeave();
		}
	}

	public boolean rejoinGame() {
		return true;
	}

	@Override
	public void sendMessage(JSONObject msg) {
		if (remoteClient != null) {
			// Moves go to the game id last set by joinGame or gamePlay.
			remoteClient.makePlay(remoteClient.gameId, msg);
		}
	}

	@Override
	public void start() {
		
	}

	private void startLogin() {
		AppLog.log("Start Login");
		if (remoteClient == null) {
			AppLog.log("Start Login this.sc==null");
			// Reported through onError, so the listener hears of the failure even though no client
			// exists.
			onError(kErrorConnectionFailure,"");
			return;
		}
		// setup makes this object the client's callback target before login, so login replies
		// arrive here.
		remoteClient.setup(this, game, authToken);
		GameActivity a = (GameActivity) mGameService.getActivity();
		if (a != null) {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(a);
			String name = sp.getString("online_name", "Anon");
			// "google/" is sent as the registration id when the activity has no messaging helper.
			String regid = "google/";
			if (a.msging != null) {
				 regid = a.msging.getRegId();
			}
			remoteClient.login(getId(), game, name, regid);
		}
	}
	@Override
	public void status(int code, String str) {
		// Status updates are dropped once done is set.
		if (!done && mGameService.uiListener != null) {
			mGameService.uiListener.status(code, str);
		}
	}

	@Override
	public void back() {
		// Any turn notification is removed before going back.
		cancelNotification();
		if (remoteClient != null) {
			remoteClient.back(gameLobby);
		}
	}

	@Override
	public void pendingGameUpdate(JSONObject jo) {
		if (mGameService.uiListener != null) {
			mGameService.uiListener.pendingGameUpdate(jo);
		}
		
	}

	@Override
	public void endGame(boolean done) {
		// The state returns to lobby in both cases. Only done=true ends the connection:
		// disconnect(true) closes the client, then disconnected clears the notification, the state
		// and the service's reference.
		state = GameService.kStateLobby;
		if (done) {
			this.done = done;
			disconnect(true);
			disconnected();
		}
	}

	@Override
	public boolean restore() {
		return false;
	}

	@Override
	public boolean save() {
		return false;
	}

	@Override
	public String getLog() {
		return "";
	}

	void doBindService() {
		remoteClient = new RemoteClient();
		remoteClient.c = mGameService;
		remoteClient.host =mGameService.getHost();
		remoteClient.port = mGameService.getPort();
		startLogin();
	}
	
	@Override
	public void mustUpgrade() {
		if (mGameService.uiListener != null)
			mGameService.uiListener.mustUpgrade();
	}

	@Override
	public boolean isRemoteGame() {
		return true;
	}

	@Override
	public void getLobby() {
		if (remoteClient != null) {
			remoteClient.requestGameList(gameLobby);
		}
		
	}

	@Override
	public void sendChat(String text) {
		if (remoteClient != null) {
			remoteClient.sendChat(text);
		}
	}

	@Override
	public void receivedChat(String from, String message) {
		if (mGameService != null && mGameService.uiListener != null) {
			mGameService.uiListener.receivedChat(from, message);
		}
		
	}

	@Override
	public boolean canChat() {
		return mCanChat;
	}

	@Override
	public void setChat(boolean v) {
		mCanChat = v;
	}

	/**
	 * A missing or finished client reports disconnected whatever the stored state is.
	 */
	@Override
	public int getState() {
		if (remoteClient == null || remoteClient.getDone()) {
	       return GameService.kStateDisconnected;
		}
		return state;
	}

	@Override
	public void createCustomGame(Room r, String from) {
		AppLog.log("RemoteGame:JoinGame");
		if (remoteClient == null || mGameService == null) {
			return;
		}
		Activity a = mGameService.getActivity();
		String name = "Anon";
		if (a != null) {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(a);
			 name = sp.getString("online_name", "Anon");
			state = GameService.kStatePending;
			// The player count and game class come from the room's variant.
			remoteClient.joinCustomGame(gameLobby, r, name, from, mGameService.getNumPlayers(r.getVariant()),mGameService.getGameClass(r.getVariant()));
		}		
	}

	@Override
	public void declineInvite(Room r, List<String> participants) {
		if (remoteClient != null)
			remoteClient.updateRoomStatus(gameLobby,r);
	}

	@Override
	public void setState(int state) {
		Log.e("remote game", "setState:" + state);
		this.state = state;
	}

	@Override
	public GameStrategy getStrategy(String variant) {
		return null;
	}

	@Override
	public void startInviteGame(GameInfo gameinfo, JSONArray players) {
		try {
			JSONObject jo = new JSONObject();
			jo.put(MessageData.MSG_DST,gameLobby);
			jo.put(MessageData.MSG_TYPE,MessageData.COMMAND_INVITEGAME);
			jo.put(MessageData.MSG_CLIENT_ID,clientId);
			jo.put("description", gameinfo.desc);
			jo.put("game options", "");
			jo.put("numPlayers", gameinfo.minPlayers);
			// The class looked up for the variant is sent by its name.
			jo.put("gameClass", mGameService.getGameClass(gameinfo.variant).getName());
			jo.put("players", players);
			
			// When the reply arrives, its gameUUID is joined at once with an empty participant id.
			// The listener then gets the reply together with the service host and lobby id.
			remoteClient.sendCommand(jo, new RemoteCommandHandler() {
				@Override
				public void onResponse(JSONObject resp) {
					try {
						joinGame(resp.getString("gameUUID"), "");
						if (mGameService.uiListener != null) {
							mGameService.uiListener.handleInvite(resp, mGameService.getHost(), mGameService.lobbyId);
						}
						 
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}});
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public void handleInvite(JSONObject inv, String host, String lobby) {
		// Unlike the other callbacks, this passes the invite straight to the listener without
		// checking it for null.
		mGameService.uiListener.handleInvite(inv, host, lobby);		
		
	}
}
