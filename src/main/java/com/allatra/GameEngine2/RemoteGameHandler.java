/*
 * Connects the network game service's callbacks to the game activity's screens. It fills the
 * online game list, the pending-player grid and the progress overlay, and falls back to local play
 * on disconnects and errors. The constructor creates both adapters before any callback can reach
 * them, and most callbacks post their view work through runOnUiThread. Going online runs
 * checkAuth, then authenticated, then loggedIn, which registers this object as the service's UI
 * listener and arms the one-shot error dialog before starting the remote game. Tapping a listed
 * game either hands it to the social service as a challenge or joins it and shows the pending
 * screen.
 */
package com.allatra.GameEngine2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.allatra.android.logger.AppLog;
import com.allatra.android.net.GameInfo;
import com.allatra.android.net.RemoteGameInterface;
import com.allatra.gameengine.EfficientAdapter;
import com.allatra.gameengine.GameService;
import com.allatra.gameengine.GameView;
import com.allatra.gameengine.R;
import com.google.android.gms.games.multiplayer.realtime.Room;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemoteGameHandler implements RemoteGameInterface {

	/**
	 * Replaced as a whole by gameList(). It starts empty, so the constructor's updateGameListUI
	 * call shows an empty list.
	 */
	List<GameInfo> mGameList = new ArrayList<GameInfo>();
	GameActivity gameActivity;
	GameView mCardView;
	/**
	 * Identifier of the game last joined from the list. It is set before the join is posted to the
	 * UI thread.
	 */
	String waitingGame;
	/**
	 * Static, so it is shared by every handler instance. loggedIn sets it and the first onError
	 * clears it, so each remote start shows at most one error dialog.
	 */
	static boolean mShowError = false;
	
	/**
	 * setupOnline must run before updateGameListUI, because that runnable hands the list to
	 * adapter, and runOnUiThread runs it at once when already on the UI thread. setupPending
	 * creates pendingAdapter, which the join and update paths need.
	 */
	RemoteGameHandler(GameActivity a, GameView v) {
		gameActivity = a;
		mCardView = v;
		
		setupOnline();
		updateGameListUI();
		setupPending();
		
	}

	/**
	 * Unlike most callbacks here, this runs on the caller's thread and is dropped when there is no
	 * card view.
	 */
	@Override
	public void receivedChat(String from, String msg) {
		if (mCardView != null) {
			mCardView.updateChat(from, msg);
		}
	}

	/**
	 * Overlay visibility is decided by the service state at the moment the posted runnable runs,
	 * not when status was called.
	 */
	@Override
	public void status(final int code,final String message) {
		gameActivity.runOnUiThread(new Runnable() {
			public void run() {
				View v = gameActivity.findViewById(R.id.progressFrame);
				TextView tv = (TextView)gameActivity.findViewById(R.id.progressText);
				// Unknown codes fall back to "Code  n". The last case has no break, but it only
				// falls into the empty default, so the text is unchanged.
				String statusMsg = "Code  "+code;
				switch(code) {
				case kProgressConnecting:
					statusMsg = "Connecting";
					break;
				case kProgressAuthenticating:
					statusMsg = "Signing in...";
					break;
				case kRetrievingGameList:
					statusMsg = "Fetching game list";
				default:
					break;
				}

				// The progress frame stays visible unless the service reports pending or playing. The
				// status text is set either way.
				int state = gameActivity.mGameService.getState();
				if (state != GameService.kStatePending &&
						state != GameService.kStatePlaying) {
					v.setVisibility(View.VISIBLE);					
				} else {
					v.setVisibility(View.INVISIBLE);
				}
				tv.setText(statusMsg);
			}
		});
		
	}

	
	@Override
	public void mustUpgrade() {
		gameActivity.runOnUiThread(new Runnable() {
			public void run() {
				gameActivity.showDialog(GameActivity.SERVER_DIALOG);
			}
		});
	}
	

	@Override
	public void connected(boolean makeBase) {
	}

	
	/**
	 * Leaves the social room before switching to the local screen.
	 */
	@Override
	public void disconnected() {
		if (gameActivity != null) {
			gameActivity.runOnUiThread(new Runnable() {
				public void run() {
					if (gameActivity.socialService != null)
						gameActivity.socialService.leaveRoom();
					gameActivity.showLocal();
				}
			});
		}
	}

	/**
	 * Any non-null list passes the check, including an empty one, so an empty result still hides
	 * the progress overlay.
	 */
	void updateGameListUI() {
		if (mGameList != null 
				&& mGameList.size() >= 0) {
			gameActivity.runOnUiThread(new Runnable() {
				public void run() {
					View v = gameActivity.findViewById(R.id.progressFrame);
					if (v != null)
						v.setVisibility(View.INVISIBLE);
					adapter.setList(mGameList);
				}});
		}
		
	}
	
	/**
	 * The new list is passed to the social service as challenges only when it is non-empty and
	 * challenges are supported. The adapter then shows it either way.
	 */
	@Override
	public void gameList(List<GameInfo> list) {
		mGameList = list;
		if (gameActivity.socialService != null && mGameList.size() > 0 && gameActivity.socialService.supportsChallenge()) {
			gameActivity.socialService.addChallenge(mGameList);
		}
		updateGameListUI();
	}
	
	@Override
	public void gamePlay(JSONObject json) {
	}

	/**
	 * Codes 1, 2 and 3 replace the generic message with a specific one, and any other code keeps
	 * the generic message. Pressing OK hides the overlay and returns to the local screen.
	 */
	@Override
	public void onError(final int errCode, String details) {
		if (mShowError) {
			mShowError = false;
			gameActivity.runOnUiThread(new Runnable() {
				public void run() {
					AlertDialog.Builder builder = new AlertDialog.Builder(gameActivity);
					builder.setTitle(R.string.network_error);
					builder.setMessage(R.string.unable_to_connect_to_server);
					builder.setIcon(android.R.drawable.ic_dialog_alert);
					if (errCode == 1)
						builder.setMessage(R.string.unable_to_establish_a_data_connection_);
					if (errCode == 2)
						builder.setMessage(R.string.unable_to_connect_to_server_try_again_later_);			
					if (errCode == 3)
						builder.setMessage(R.string.lost_connection_to_server_);
					builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
							gameActivity.findViewById(R.id.progressFrame).setVisibility(View.INVISIBLE);
							gameActivity.showLocal();

						}
					});
					AppLog.log("Show OnError");
		
					AlertDialog d = builder.create();
					try {
						d.show();
					} catch (WindowManager.BadTokenException exception) {
						// thrown if the activity is not in focus
					}
					// Runs whether or not show() succeeded.
					gameActivity.mCardView.mCardMover.clearAll();
				}
			});
			
		}
	}
	
	/**
	 * Leaving a pending game returns to the online list rather than the local screen.
	 */
	@Override
	public void pendingGameLeave() {
		gameActivity.runOnUiThread(new Runnable() {
			public void run() {
				showRemoteLobby();
			}
		});
	}
	
	@Override
	public void pendingGameUpdate(final JSONObject gameInfo) {
		// The adapter data is changed on the UI thread, where the grid reads it.
		gameActivity.runOnUiThread(new Runnable() {
			public void run() {
				pendingAdapter.update(gameInfo);
				pendingAdapter.notifyDataSetChanged();
				gameActivity.findViewById(R.id.progressFrame).setVisibility(View.INVISIBLE);
				showJoining();
				// The summary is built as gameName, a dash, then summary, with missing keys giving
				// empty strings. For example, {"gameName":"Hearts"} shows "Hearts-".
				TextView summary = (TextView)gameActivity.findViewById(R.id.gamesummary);
				if (summary != null) {
					summary.setText(gameInfo.optString("gameName","")+"-"+gameInfo.optString("summary",""));
				}
			}
		});
	}
	
	/**
	 * Counterpart of showRemoteLobby. It touches the same four views, but makes the pending grid
	 * the visible panel instead of the remote list. It changes views directly, so callers must be
	 * on the UI thread.
	 */
	public void showJoining() {
		gameActivity.findViewById(R.id.mainView).setVisibility(View.VISIBLE);
		View remote = gameActivity.findViewById(R.id.remote);
		View local = gameActivity.findViewById(R.id.local);
		remote.setVisibility(View.INVISIBLE);
		local.setVisibility(View.INVISIBLE);
		View v = gameActivity.findViewById(R.id.pending);
		v.setVisibility(View.VISIBLE);
		showBack();
	}
	
	
	/**
	 * Layouts without a back button are tolerated.
	 */
	void showBack() {
		View v = gameActivity.findViewById(R.id.backButton);
		if (v != null)
			v.setVisibility(View.VISIBLE);
	}
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void onPause() {
	}
	
	PendingPlayerAdapter pendingAdapter;
	
	protected EfficientAdapter adapter;
	
	/**
	 * The adapter is created even when the layout has no game list, so updateGameListUI always has
	 * an adapter to fill.
	 */
	void setupOnline() {
		adapter = new EfficientAdapter(gameActivity);
		
		ListView lv=(ListView) gameActivity.findViewById(R.id.gameList);
		if (lv != null) {
			lv.setAdapter(adapter);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Ignores clicks on positions past the adapter's current count.
					if (position < adapter.getCount()) {
						final GameInfo info = (GameInfo) adapter.getItem(position);	
						boolean handled = false;
						// The social service gets the first chance at the click. A normal join
						// happens only when it does not handle the game.
						if (gameActivity.socialService != null)
							handled = gameActivity.socialService.doChallengeGame(info);
						if (!handled) {
							waitingGame = info.identifier;
							gameActivity.runOnUiThread(new Runnable() {
								public void run() {
									// A null update resets the row count to 0, so the grid stays
									// empty until the first pendingGameUpdate arrives for this
									// join.
									pendingAdapter.update(null);
									gameActivity.mGameService.joinGame(info.identifier, null);
									showJoining();
								}
							});
						}
					}
				}
			});
		}
	}
	
	

	
	
	/**
	 * Expects socialService to be non-null. When the user is not signed in, it flags the activity
	 * as starting an online game and shows the login dialog instead of connecting.
	 */
	void checkAuth() {
		if (gameActivity.socialService.isAuthenticated()) {
			authenticated();
		} else {
			gameActivity.startingOnlineGame = true;
			gameActivity.showLoginDialog();
		}
		
	}
	
	/**
	 * The lobby and "Connecting" status are shown only from the disconnected state, so a resume
	 * during a game does not replace the current screen.
	 */
	void authenticated() {
		final int state = gameActivity.mGameService.getState();
		// Disconnected is the only state that shows the lobby and the "Connecting" status. Login
		// proceeds in every state.
		if (state == GameService.kStateDisconnected) {
			showRemoteLobby();

			status(kProgressConnecting,"Connecting");
			
		}
		
		loggedIn();
	}
	
	
	/**
	 * The listeners are set before startRemoteGame so that any callback the start triggers can
	 * reach this handler. The error flag is armed here so the next failure shows its dialog.
	 */
	private void loggedIn() {
		
		if (gameActivity.mGameService != null) {
			gameActivity.mGameService.setListener(gameActivity);
			gameActivity.mGameService.setUIListener(this);
			mShowError = true;
			gameActivity.mGameService.startRemoteGame(gameActivity.socialService.getId());
		}
	}
	
	public void showRemoteLobby() {
		gameActivity.findViewById(R.id.mainView).setVisibility(View.VISIBLE);
		View remote = gameActivity.findViewById(R.id.remote);
		View local = gameActivity.findViewById(R.id.local);
		remote.setVisibility(View.VISIBLE);
		local.setVisibility(View.INVISIBLE);
		View v = gameActivity.findViewById(R.id.pending);
		v.setVisibility(View.INVISIBLE);
		showBack();
		
	}

	/**
	 * Only a service already in a remote game triggers authenticated, which registers the
	 * listeners and starts the remote game again.
	 */
	public void onResume() {
		if (gameActivity.mGameService != null && 
				gameActivity.mGameService.isRemoteGame()) {
			authenticated();
			return;
		}	
	}


	/**
	 * The layout must contain the pending grid.
	 */
	public void setupPending() {
		GridView gridView = (GridView)gameActivity.findViewById(R.id.pendingGrid);
		pendingAdapter = new PendingPlayerAdapter(gameActivity);
		gridView.setAdapter(pendingAdapter);
	}

	
	

	/**
	 * Rows come from the numPlayers count. The players and status arrays may be shorter, and rows
	 * past their ends show a placeholder name and a blank status.
	 */
	public static class PendingPlayerAdapter extends BaseAdapter {
	    private Context mContext;
	    int count;
	    JSONArray players;
	    JSONArray stats = null;
	    JSONArray state = null;
	    JSONArray uri = null;
	    
	    public PendingPlayerAdapter(Context c) {
	        mContext = c;
	        
	    }

	    /**
	     * A null argument only resets the count, leaving the arrays as they were. If parsing fails
	     * partway, fields set before the failure keep their new values. For example, numPlayers
	     * present but players missing updates count while keeping the old players array.
	     */
	    public void update(JSONObject json) {
			if (json == null) {
				count = 0;
		    } else {
			
			try {
				 count = json.getInt("numPlayers");
				 players = (JSONArray) json.get("players");
				 Object value = json.opt("status");
				 // state is replaced only when status is a JSONArray. Otherwise the previous
				 // statuses stay.
				 if (value != null && value instanceof JSONArray) {
					 state = (JSONArray) json.opt("status");
				 }
	 	        uri = (JSONArray) json.opt("image_uri");
				
				
			} catch (JSONException e) {
			}
	        }
	    }
	    
	    public int getCount() {
	        return count;
	    }

	    /**
	     * The item is the boxed position itself, since rows read the JSON arrays by index.
	     */
	    public Object getItem(int position) {
	        return position;
	    }

	    public long getItemId(int position) {
	        return position;
	    }

	    // create a row view showing a pending player's name and status
	    public View getView(int position, View convertView, ViewGroup parent) {
	        View listItem;
	        
	        // if it's not recycled, inflate a new one
	        if (convertView == null) {
	            LayoutInflater li = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            listItem = li.inflate(R.layout.pending_player, null);
	            
	        } else {
	            listItem = convertView;
	        }
			TextView tv = (TextView)listItem.findViewById(R.id.player_name);
			// An empty name, a missing entry or an unreadable entry all show the waiting
			// placeholder.
			if (players != null && position <players.length()) { 
				try {
					String name = players.getString(position);
					if (name.length() == 0)
						name = "Waiting for player....";
					tv.setText(name);
				} catch (JSONException e) {
					tv.setText("Waiting for player....");
				}
			} else {
				tv.setText("Waiting for player....");
			}
			
			tv = (TextView)listItem.findViewById(R.id.player_status);
			if (state != null && position <state.length()) { 
				try {
					String text = "";
					
					int status = state.getInt(position);
					// Status values 1 to 4 map to text, so 2 shows "Ready". Any other value leaves
					// the status blank.
					switch(status) {
					case 1:
						text = "invited";
						break;
					case 2:
						text = "Ready";
						break;
					case 3:
						text = "declined";
						break;
					case 4:
						text = "Left";
						break;
					}
					tv.setText(text);
				} catch (JSONException e) {
					tv.setText("");
				}
			} else {
				tv.setText("");
			}

			
			return listItem;
	    }
	
	}

	
	/**
	 * Shows the pending screen directly, so it must be called on the UI thread.
	 */
	@Override
	public void createCustomGame(Room room,String hostId) {
		gameActivity.mGameService.createCustomGame(room, hostId);
		showJoining();
	}
	
	public void declineInvite(Room room,List<String> partIds) {
		gameActivity.mGameService.declineInvite(room, partIds);
	}

	/**
	 * The activity is captured into a final local so the posted runnable can use it.
	 */
	@Override
	public void handleInvite(final JSONObject json,final String server,final String lobby) {
		final GameActivity  ga  = gameActivity;
		ga.runOnUiThread(new Runnable() {
			@Override
			public void run() {
		    ga.socialService.handleInvite(json,server,lobby);

			}
		});
	}
	
	
	
}
