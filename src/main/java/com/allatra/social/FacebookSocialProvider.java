/*
 * Signs the user in through a Facebook SDK session, loads their profile and turns incoming app
 * requests into game invites. The hosting activity must forward its lifecycle calls (onCreate,
 * onResume, onPause, onActivityResult, onSaveInstanceState, onDestroy) to this object, which
 * passes them to a UiLifecycleHelper whose status callback drives onSessionStateChange. An open
 * session triggers fetchData, which stores the user, tells SocialServices this provider is current
 * and handles any request id saved by handleIntent. handleRequest reads that request's data, hands
 * it to SocialServices as an invite and deletes it, while makeInvites and getFriends send requests
 * and fill a friend list.
 */
package com.allatra.social;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.allatra.GameEngine2.GameActivity;
import com.allatra.GameEngine2.LazyImageJSONAdapter;
import com.allatra.android.net.GameInfo;
import com.allatra.gameengine.GameService;
import com.allatra.gameengine.R;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookSocialProvider implements SocialProvider, InviteableGameInteface {
	SocialServices socialServices;
	/**
	 * Holds the signed-in user; fetchData sets it only when the me request returns one.
	 */
	GraphUser fbUser;
	UiLifecycleHelper uiHelper;
	Activity activity;
	String name=null;
	private static final int PICK_FRIENDS_ACTIVITY = 501;
	
	/**
	 * Id of an incoming app request waiting to be handled. handleIntent sets it, and
	 * handleRequest's callback clears it after the delete is sent.
	 */
	String requestId;
	private String id=null;
	FacebookSocialProvider(Activity activity, SocialServices socialServices) {
		this.socialServices=socialServices;
		// callback is already set here because field initializers run before the constructor body,
		// so the helper never receives null.
		uiHelper = new UiLifecycleHelper(activity, callback);
		this.activity=activity;
	}
	/**
	 * Set once a user has been loaded and reset by signOut; onResume fetches the profile only
	 * while it is false.
	 */
	boolean loaded=false;
	private Session.StatusCallback callback = 
			new Session.StatusCallback() {
		
		@Override
		public void call(Session session, SessionState state,
				Exception exception) {
			onSessionStateChange(session, state, exception);
	
		} }; 

		private void onSessionStateChange(Session session, SessionState state, Exception exception) {
// An invite that arrives before sign-in is kept in requestId and handled once the session opens
// and the user is loaded.
if(session.isOpened()) {
	fetchData(session);
	if(requestId!=null && fbUser!=null) {
		handleRequest();
	}
	
	}
	if (state.isOpened()) {
       Log.e("facebook", "opended");
        
    } else if (state.isClosed()) {
    	Log.e("facebook", "closed");
    }

	}
	void handleRequest() {
		 // Fetches the request object by id. If its "data" property is present, it is parsed as a
		 // JSON string and passed to onReceiveInvite, and a parse failure is dropped. The delete
		 // is sent in either case.
		 Request request = new Request(Session.getActiveSession(),
		 requestId, null, HttpMethod.GET, new Request.Callback() {
		 @Override
		 public void onCompleted(Response response) {
			 
		 GraphObject graphObject = response.getGraphObject();
		 FacebookRequestError error = response.getError();
		 if (graphObject != null) {
		 if (graphObject.getProperty("data") != null) {
		 try {
		 JSONObject jsonObject =new JSONObject( (String)
		 graphObject.getProperty("data"));
		socialServices.onReceiveInvite(jsonObject);
		 } catch (JSONException e) {
		 }
		 }
		 }
		 // The Graph API deletes a request by the id "requestId_userId", so fbUser must already be
		 // loaded; until the me request has finished, fetchData holds the request back.
		 String deleteRequestId = requestId+"_"+fbUser.getId();
		 
		 Request deleteRequest = new Request (Session.getActiveSession(), deleteRequestId, new Bundle(), HttpMethod.DELETE, new Request.Callback() {
			
			@Override
			public void onCompleted(Response response) {
				FacebookRequestError error = response.getError();
				if(error!=null) {
					error.getErrorMessage();
					error.getErrorCode();
				}

			}
		});
		 
		Request.executeBatchAsync(deleteRequest);
		 
		 requestId=null;
		 }
		 });

		 Request.executeBatchAsync(request);
		 }

	void fetchData (Session session) {
		
		// Runs asynchronously. A null user leaves loaded false, so the next onResume with an open
		// session asks again.
		Request.executeMeRequestAsync (session, new Request.GraphUserCallback() {
			
			@Override
			public void onCompleted(GraphUser user, Response response) {
				if(user!=null) {
					loaded=true;
					name=user.getFirstName();
					id=user.getId();
					socialServices.updateCurrentProvider(FacebookSocialProvider.this);
					fbUser=user;
					if(requestId!=null) {
						handleRequest();
					}
				}
				
			}
		});

	}
		public void onCreate(Bundle savedInstanceState) {
			try {
			// Any error or exception thrown by the helper's onCreate is ignored.
			uiHelper.onCreate(savedInstanceState);
			}
			catch(Throwable e) {
				
			}

		}
		public void onResume() {
			uiHelper.onResume();
			Session session = Session.getActiveSession();
			
			if(session!=null&&session.isOpened()) {
				if(!loaded)fetchData(session);
				if(!gameLaunchedFromDeepLinking) {
					Intent intent = activity.getIntent();
					Uri intentUri = intent.getData();
				
				}
			}
			else {
				Log.e("facebook","logged out");
			}
			
			
		}
		public void onPause() {
			uiHelper.onPause();
		}
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			 // Keeps only the low 16 bits of the request code, because the support
			 // FragmentActivity puts a fragment index above them for requests started from
			 // fragments; for example 0x10064 becomes 0x64 (100) before the helper sees it.
			 int requestCode2 = requestCode & 0xffff;
			
			 uiHelper.onActivityResult(requestCode2, resultCode, data);
		}
		
		public void onDestroy() {
			
			uiHelper.onDestroy();
			
		}
		void onSaveInstanceState(Bundle outState) {
			uiHelper.onSaveInstanceState(outState);
		}
	@Override
	public void signOut() {
		Session session=Session.getActiveSession();
		// closeAndClearTokenInformation also drops the cached token. The cleared loaded flag makes
		// onResume fetch the profile again after the next sign-in.
		session.closeAndClearTokenInformation();
		name=null;
		this.id=null;
		loaded=false;
	}
	@Override
	public boolean signedIn() {
		Session session = Session.getActiveSession();
		return session!=null&&session.isOpened();
	}
	@Override
	public String getId() {
		return "facebook/"+id;
	}
	@Override
	public String getFirstName() {
		return name;
	}
	@Override
	public int getIconId() {
		return R.drawable.facebook_icon;
	}
	@Override
	public void showLeaderBoard(String leaderboard) {
		
	}
	@Override
	public void updateScore(String leaderboard, int pts) {
		
	}
	

	@Override
	public boolean supportChallenge() {
		return false;
	}
	private void startPickFriendsActivity() {
		if (signedIn()) {
			@SuppressWarnings("unused")
			Intent intent = new Intent(activity, FacebookPickFriendsActivity.class);
		}
	}
	@Override
	public boolean doChallenge(final GameInfo g) {
		// Requires the hosting activity to be a GameActivity, since the invite flow runs there.
		GameActivity ga = (GameActivity) activity;
		ga.startInviteGame(g);
		return true;
	}
    private   WebDialog dialog = null;
    private String dialogAction = null;
    private Bundle dialogParams = null;
    /**
     * Keeps the dialog, its action and its parameters in fields while it is showing; the
     * completion listener clears all three.
     */
    private void showDialogWithoutNotificationBar(Activity activity, String action, Bundle params) {
        // Create a new WebDialog and show it:
    	
        dialog = new WebDialog.Builder(activity, Session.getActiveSession(), action,
                    params).setOnCompleteListener(new WebDialog.OnCompleteListener() {
            @Override
            public void onComplete(Bundle values, FacebookException error) {
                dialog = null;
                dialogAction = null;
                dialogParams = null;
            }
        }).build();
        Window dialog_window = this.dialog.getWindow();
        this.dialogAction = action;
        this.dialogParams = params;
        this.dialog.show();
        }

	@Override
	public void getFriends(final LazyImageJSONAdapter adapter) {
	// The response to this first query, capped at 25 friends, is not read. Its callback sends a
	// second query capped at 1000, and only that one's rows reach the adapter.
	String fqlQuery = "SELECT uid, name, pic_square FROM user WHERE uid IN (SELECT uid2 FROM friend WHERE uid1 = me() LIMIT 25)";

	Bundle params = new Bundle();
	params.putString("q", fqlQuery);
	Session session = Session.getActiveSession();
	Request request = new Request(session,
	    "/fql",
	    params,
	    HttpMethod.GET,
	    new Request.Callback(){
	        public void onCompleted(Response response) {
	        	String fqlQuery = "SELECT uid, name, pic_square FROM user WHERE uid IN (SELECT uid2 FROM friend WHERE uid1 = me() LIMIT 1000)";

	        	Bundle params = new Bundle();
	        	params.putString("q", fqlQuery);
	        	Session session = Session.getActiveSession();
	        	Request request = new Request(session,
	        	    "/fql",
	        	    params,
	        	    HttpMethod.GET,
	        	    new Request.Callback(){
	        	        public void onCompleted(Response response) {
	        	            Log.i("Facebook", "Result: " + response.toString());
	        	            GraphObject go  = response.getGraphObject();
	        	            if (go != null){            
	        	            	 JSONObject  jso = go.getInnerJSONObject();
	        	            	 try {
	        	            		 // Each object in "data" (uid, name, pic_square) is added in
	        	            		 // order. On a JSON error the rows already added stay, and the
	        	            		 // adapter is still notified once.
	        	            		 JSONArray arr = jso.getJSONArray("data");
	        	      
	        	            		 for (int i = 0; i < (arr.length()); i++)
	        	            		 {
	        	            		     JSONObject json_obj = (JSONObject) arr.get(i) ;
	        	            		     adapter.add(json_obj);
	        	            		     Log.d("TT","id = "+json_obj.get("uid"));
	        	  
	        	            		 }
	        	            	 }
	        	            	 catch(JSONException e) {
	        	            		 e.printStackTrace();
	        	            	 }
	        	                adapter.notifyDataSetChanged();
	        	            }
	        	        }
	        	    });
	        	Request.executeBatchAsync(request);
	        }
	    });

	Request.executeBatchAsync(request);
	}
	
	@Override
	public void makeInvites(final JSONObject players,String template,final String lobby) {
	
		Bundle params = new Bundle();
		params.putString("Link", "https://play.google.com/store/apps/details?id=com.allatra.android.euchre&referrer=utm_source%3Dfacebook%26utm_medium%3Dgame_invite");
		params.putString("message",
		    "Lets play a game of "+GameService.appName);
		params.putString("title", "Challenge a friend");
		// The request's data payload carries the template, the lobby path and the game UUID as a
		// JSON string. If gameUUID is missing, the exception is caught and the payload is sent
		// with only server and serverPath.
		JSONObject  data = new JSONObject();
		try {
			data.put("server", template);
			data.put("serverPath", lobby);
			data.put("gameUUID", players.getString("gameUUID"));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		params.putString("data", data.toString());
		// query to filter out playerswho are already in the game
String to;
	
		// Joins the uid of every player whose status is 0 or absent into a comma list:
		// [{uid:"a",status:0},{uid:"b",status:1},{uid:"c"}] gives "a,c". If no player qualifies,
		// or a JSON error occurs, the method returns without showing a dialog.
		try {
			
			 to="";
			JSONArray pa = players.optJSONArray("players");
			int numAdded=0;
			for(int i=0;i<pa.length();i++) {
				JSONObject jo = pa.getJSONObject(i);
				int status = jo.optInt("status", 0);
				if(status==0) {
					if(numAdded>0) to+=",";
					to+=jo.getString("uid");
					numAdded++;
				}
					
			}
			
			if (numAdded==0) return;
		} catch (JSONException e) {
			return;
		}
		
		
		params.putString("to",to);
		
		
		showDialogWithoutNotificationBar(activity, "apprequests",
		    params);
	
	}
	
	boolean gameLaunchedFromDeepLinking=false;
	/**
	 * Takes the last id from the comma-separated request_ids query parameter, so "111,222" makes
	 * 222 the pending requestId. A null intent, a missing data URI or a missing parameter leaves
	 * requestId unchanged.
	 */
	public void handleIntent(Intent intent) {
	 if(intent!=null) {
		Uri intentUri = intent.getData();
	if(intentUri!=null) {
		
			String requestIdParam = intentUri.getQueryParameter("request_ids");
			 if (requestIdParam != null) {
			 String array[] = requestIdParam.split(",");
			 
			 String[] graphRequestIDsForSendingUsers = requestIdParam.split(",");
			 String graphRequestIDForSendingUser;
			 if (graphRequestIDsForSendingUsers.length > 0) {
			 graphRequestIDForSendingUser = graphRequestIDsForSendingUsers[graphRequestIDsForSendingUsers.length - 1];
			 requestId =graphRequestIDForSendingUser;
			 }
			 
			 Session s= Session.getActiveSession();
			 // When the session is not open or the user not loaded yet, onSessionStateChange or
			 // fetchData handles the saved id later.
			 if(s!=null&&s.isOpened()&&fbUser!=null)handleRequest();
			 }
			
	
		}
		 
	 }
	}
}
