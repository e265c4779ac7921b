/*
 * Runs a game on this device behind the same interface used for networked play, relaying between a
 * LocalGame and the GameService. start or restore creates the LocalGame and turns its first
 * connection into the user's seat, with this object as its listener. sendMessage and back feed
 * messages into the LocalGame, and onData receives its replies, keeps the latest in lastMsg and
 * forwards it to the service. lastMsg is both the running flag and the message rejoinGame replays.
 * save writes the model, log and per-seat strategies as JSON to a private file, which restore
 * reads back and back or endGame delete.
 */
package com.allatra.gameengine;

import android.app.Activity;
import android.content.Context;

import com.allatra.android.net.GameInfo;
import com.allatra.common.game.Connection;
import com.allatra.common.game.ConnectionListener;
import com.allatra.common.game.GameController;
import com.allatra.common.game.GameModel;
import com.allatra.common.game.GameStrategy;
import com.allatra.common.game.MessageData;
import com.google.android.gms.games.multiplayer.realtime.Room;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalNetworkGame implements GameInterface, ConnectionListener{

	/**
	 * Name of the private app file that holds the saved game; save, restore, back and endGame all
	 * use it.
	 */
	public static String filename = "savedState7";
	String clientId;
	public int gameType;
	LocalGame localGame;
	GameController controller;
	/**
	 * Latest message from the local game, or the restored model; null means no game is running.
	 */
	JSONObject lastMsg;
	GameService mGameService;
	int mPlayerCount;
	
	Connection connection;
	
	@Override
	public void connect() {
				
	}

	
	public LocalNetworkGame(GameService gs, String id, int playerCount, GameController channel) {
		mGameService = gs;
		mPlayerCount = playerCount;
		controller = channel;
	}
	
	@Override
	public void cancelJoin() {
		
	}

	@Override
	public boolean canChat() {
		
		return false;
	}

	@Override
	public boolean isRemoteGame() {
		return false;
	}






	@Override
	public void createCustomGame(Room room, String playerId) {
		
	}


	@Override
	public void declineInvite(Room room, List<String> partIds) {
		
	}

	/**
	 * Only a true argument clears lastMsg, which makes getState report disconnected.
	 */
	@Override
	public void disconnect(boolean b) {
		
		if (b) {
			lastMsg = null;
		}
	}


	@Override
	public int getState() {
		return isGameRunning() ? GameService.kStatePlaying : GameService.kStateDisconnected;
	}

	@Override
	public void sendMessage(JSONObject msg) {
		// Messages from the user enter the local game with no source connection, so start or
		// restore must have created localGame first.
		localGame.receiveMessage(null, msg);
	}

	@Override
	public String getId() {
		// The user's seat, the source of back commands and the id getStrategy matches for the user
		// all use this id.
		return "-1";
	}

	@Override
	public boolean isGameRunning() {
		// A game counts as running only after a message has been received and, when a controller
		// exists, while its model is not over.
		return lastMsg != null && (controller==null || !controller.getGameModel().isGameOver());
	}


	@Override
	public void joinGame(String game, String partId) {
		
	}


	@Override
	public void onData(JSONObject msg) {
		
		// The stored object is the one that then gets the receipt time, so a later rejoinGame
		// replays it with that field.
		lastMsg = msg;
		
		try {
			// Adds the received time in milliseconds.
			msg.put(MessageData.RECEIVED_TIME,  System.currentTimeMillis());
		} catch (JSONException e) {}
		
		mGameService.notifyListener(msg);
		
	}

	@Override
	public void sendChat(String msg) {
		
	}

	@Override
	public void setChat(boolean b) {
		
	}

	@Override
	public void setState(int state) {
		
	}




	public boolean rejoinGame() {
		boolean rejoined = false;
		
		try {
			// Replays a copy made by reparsing, so the listener cannot alter the stored message; a
			// null lastMsg throws and the method returns false.
			mGameService.notifyListener(new JSONObject(lastMsg.toString()));
			rejoined = true;
		}
		catch(Exception e)
		{
		}
			
		return rejoined;
	}


	@Override
	public void start() {
		// Seat 0 is set up as the user's before localGame.start(), so the game begins with
		// autoplay off for that seat and its replies routed here.
		localGame = new LocalGame(this, mPlayerCount, controller, null);
		localGame.localConnections.get(0).mListener = this;
		localGame.localConnections.get(0).mId = getId();
		localGame.localConnections.get(0).autoPlay = false;
		localGame.localConnections.get(0).mStrategy.mId = getId();
		
		mGameService.setUserStrategy(localGame.localConnections.get(0).mStrategy);

		
		localGame.start();
	}


	@Override
	public GameStrategy getStrategy(String id) {
		for (int i=0; i < localGame.localConnections.size(); i++) {
			LocalConnection c = (LocalConnection) localGame.localConnections.get(i);
			if (c != null && c.mId.equals(id) ) {
				return c.mStrategy;
			}
		}
		
		return null;
	}


	@Override
	public void back() {
		
		JSONObject msg = new JSONObject();


   		try {
			msg.put("id", getId());
	   		msg.put(MessageData.MSG_SRC, getId());
			msg.put(MessageData.MSG_TYPE, MessageData.COMMAND_BACK);
			
    		// The save file is removed even when no local game exists, so going back leaves no
    		// resumable game.
    		if (localGame != null) {
    			localGame.receiveMessage(null, msg);
   			}
    		
    		Activity a = mGameService.getActivity();
    		if (a != null) {
    			a.deleteFile(filename);
    		}

		} catch (JSONException e) {

		} 
		
	}

	@Override
	public void endGame(boolean endController) {

		if (localGame != null) {
			localGame.shutdown();
		}
		// Only a full end clears lastMsg and the save file; otherwise the game is shut down but
		// can still be resumed.
		if (endController) {
			lastMsg = null;
			
			Activity a = mGameService.getActivity();
    		if (a != null) {
    			a.deleteFile(filename);
    		}
		}
	}






	@Override
	public boolean restore() {
		boolean rejoined = false;
		
		try {
			Activity a = mGameService.getActivity();
    		if (a != null) {
    		
				FileInputStream fis =   a.openFileInput(filename);
				DataInputStream dataIn = new DataInputStream(fis);
				String data = dataIn.readUTF();
				dataIn.close();          
				fis.close();    
						
				// The file is deleted as soon as it is read, so the same saved state is not
				// offered twice.
				a.deleteFile(filename);
								
				JSONObject j = new JSONObject(data);
				// save writes this key only while a game is running, so a file without it throws
				// here and restore returns false.
				JSONObject lastModel = j.getJSONObject("lastModelState");
				
				GameModel m = controller.createModel();
				controller.setGameModel(m);
						
				m.deserialize(lastModel);
				
				// The model JSON becomes lastMsg, so rejoinGame replays it and isGameRunning
				// reports true unless the model is already over.
				lastMsg = lastModel;
				if (m.isGameOver()) {
					lastMsg = null;
				}
	
				int playerCount = j.getInt("playerCount");
				gameType = j.getInt("gameType");
				mPlayerCount = playerCount;
				
				String l = j.optString("log");
				controller.setLog(l);
				
				localGame = new LocalGame(this,playerCount,controller,m);
				
				// Seats without a saved strategy keep the one LocalGame created.
				for(int i=0; i < playerCount; i++) {
					
					if (!j.has("strategy"+i)) {
						continue;
					}
					
					JSONObject j2 = j.getJSONObject("strategy"+i);
					localGame.localConnections.get(i).restoreStrategy(j2);
				}
				
				// Seat 0 is reset to the user after the strategies are restored, matching what
				// start sets up.
				localGame.localConnections.get(0).mListener = this;
				localGame.localConnections.get(0).mId = getId();
				localGame.localConnections.get(0).autoPlay = false;
		
				
				mGameService.setUserStrategy(localGame.localConnections.get(0).mStrategy);
		
		
				
				localGame.controller.transmitModel();
				rejoined = true;
			}
		}
		catch(JSONException e)
		{
		} catch (IOException e) {

		}
			
		return rejoined;
	}




	@Override
	public boolean save() {
		
		JSONObject j = new JSONObject();
		try {
		if (lastMsg != null && controller!=null) {
			GameModel m = controller.getGameModel();
			JSONObject modelJSON = m.serialize();
			j.put("lastModelState", modelJSON);
		}
		
		j.put("gameType", gameType);
		j.put("playerCount", localGame.localConnections.size());
		j.put("log", controller.getLog());

		// Each strategy is kept under the seat that it plays, the seat that restore gives connection
		// i; a seat that no connection plays keeps none.
		for (int i=0; i < mPlayerCount; i++) {
			GameStrategy seat = getStrategy(controller.getGameModel().getPlayer(i));
			if (seat != null) {
				JSONObject strategy = new JSONObject();
				seat.save(strategy);
					j.put("strategy"+i, strategy);
			}
		}
			
			Activity a = mGameService.getActivity();
    		// Without an activity nothing is written and save returns false.
    		if (a == null) return false;
    		
    		a.deleteFile(filename);
	        
			
			String s = null;
			
			synchronized (j) {
				s = j.toString();
			}

			try {
			
			FileOutputStream fis =   a.openFileOutput(filename, Context.MODE_PRIVATE);
			DataOutputStream dataOut = new DataOutputStream(fis);
			// writeUTF caps the encoded text at 65535 bytes; a larger state throws an IOException
			// and save returns false.
			dataOut.writeUTF(s);
			dataOut.close();                    
			fis.close();        
			
			} catch (NullPointerException e) {}


			return true;
			
		}
		catch(JSONException e)
		{
			
		} catch (FileNotFoundException e) {
			
		} catch (IOException e) {
			
		}
		
		return false;
	}

	@Override
	public void getLobby() {
		
	}


	@Override
	public void startInviteGame(GameInfo game, JSONArray invitedPlayers) {
		
	}
	
	public void gameOver(GameModel gameModel) {
		
		mGameService.onGameOver(gameModel);
	}
	
	@Override
	public String getLog() {
		if(controller!=null) {
			return controller.getLog();
		}
		return "";
	}

}
