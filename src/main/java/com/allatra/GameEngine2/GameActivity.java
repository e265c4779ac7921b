/*
 * Base Android activity for a multiplayer table game: it hosts the main menu, binds to a
 * background game service that runs local and online games, and connects that service to social
 * sign-in, invitations and ads. onCreate sets up the display metrics and window, inflates the
 * layout, wires the buttons, creates the remote handler and the ad mediator, and then starts and
 * binds the service; when the binding completes, mConnection restores the saved state and picks
 * the screen. Server messages reach onData on any thread, move to the UI thread in handleMessage,
 * and are queued as DisplayActions that deserialize into the view's model. Pause detaches the
 * service listeners and resume reattaches them; syncUIWithGameState maps the four service states
 * (disconnected, lobby, pending, playing) to the visible frames.
 */
package com.allatra.GameEngine2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.allatra.android.logger.AppLog;
import com.allatra.android.net.GameInfo;
import com.allatra.common.game.ConnectionListener;
import com.allatra.common.game.MessageData;
import com.allatra.gameengine.CardDebug;
import com.allatra.gameengine.GameService;
import com.allatra.gameengine.GameView;
import com.allatra.gameengine.HelpActivity;
import com.allatra.gameengine.PreferencesActivity;
import com.allatra.gameengine.R;
import com.allatra.graphicsengine.DisplayAction;
import com.allatra.graphicsengine.ScreenDensity;
import com.allatra.social.FriendPickerFragment;
import com.allatra.social.GcmIntentService;
import com.allatra.social.InviteDialogFragment;
import com.allatra.social.InviteGameDialogFragment;
import com.allatra.social.LoginFragment;
import com.allatra.social.SocialListener;
import com.allatra.social.SocialServices;
import com.allatra.social.UserProfileFragment;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.games.multiplayer.Invitation;
import com.nullwire.trace.G;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract, so a subclass is what gets launched; it must set gameServiceClass, and may set
 * adConfig and forceFullScreen, before super.onCreate, because onCreate reads all three. The
 * ConnectionListener and SocialListener callbacks implemented here are how the service and the
 * social layer call back into the activity.
 */
abstract public class GameActivity extends FragmentActivity implements ConnectionListener,
		SocialListener {
	static final int RC_INVITATION_INBOX = 10001;

	/**
	 * Static, so the count is shared by every instance of the activity. handleMessage increments
	 * it for each call, even for null messages, and uses it only to label the queued
	 * DisplayActions.
	 */
	static int msgCount = 0;

	/**
	 * Menu item ids and dialog ids are separate id spaces: a menu id such as MENU_OPTIONS can
	 * share a value with EULA_DIALOG, because one goes to onOptionsItemSelected and the other to
	 * showDialog/onCreateDialog.
	 */
	public static final int MENU_NEWGAME = 0;
	public static final int MENU_OPTIONS = 1;
	public static final int MENU_HELP = 2;
	private static final int EULA_DIALOG = 1;
	private static final int ABOUT_DIALOG = 2;
	public static final int MENU_ABOUT = 3;
	public static final int UPDATE_DIALOG = 4;
	/**
	 * Menu.FIRST is 1, so this is 5 and MENU_REPORT is 6. Every menu id is a case in one switch in
	 * onOptionsItemSelected, so the values must stay distinct; a duplicate case would not compile.
	 */
	protected static final int MENU_SUGGEST = Menu.FIRST + 4;
	public static final int MENU_REPORT = Menu.FIRST+5;
	protected static final int MENU_CHAT = 21;
	protected static final int MUST_UPDATE = 40;
	public static final int SERVER_DIALOG = 6;
	public static final int MENU_UNDO = 7;
	static final int USER_DIALOG = 100;

	public static final int MENU_SHOWLEGAL = 8;

	public String crashString = "http://crash.example/crash/crash.php";


	public static final int CONTEXT_MENU_ID = 25;

	/**
	 * Service class that onCreate passes to createGameService; it is both started and bound.
	 */
	public Class<?> gameServiceClass;
	/**
	 * Set by showInterstitialAd. onActivityResult shows the main menu and clears the flag;
	 * onResume only clears it.
	 */
	protected boolean mShowMain = false;
	public AppConfig adConfig;
	/**
	 * Loaded from the "fullscreen" preference in onCreate; with forceFullScreen or a short screen
	 * it decides the window flag.
	 */
	protected boolean fullScreen = true;
	public Class<?> prefClass = PreferencesActivity.class;
	/**
	 * Null until onServiceConnected and again after onServiceDisconnected. Many callers check for
	 * null, but onOptionsItemSelected, showChat, showMain, joinGame, startCustomGame and
	 * joinInviteGame assume a bound service.
	 */
	public GameService mGameService;
	public GameView mCardView;
	public boolean forceFullScreen = false;
	protected View mMainFrame;
	public SocialServices socialService;
	/**
	 * Stays null when the CloudMessaging constructor throws in onCreate.
	 */
	public CloudMessaging msging = null;
	String SENDER_ID = "YOUR_SENDER_ID";
	protected AdMediator adHandler;

	/**
	 * App is in the process of logging in
	 */
	boolean startingOnlineGame = false;
	protected RemoteGameHandler mGameHandler;

	/**
	 * Deferred action set by onNewIntent when a play-invite intent arrives before the service is
	 * bound. onServiceConnected runs it once and then clears it.
	 */
	private Runnable runOnConnect;

	private ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {

			// The cast requires a binder of type GameService.GameServiceClientBinder, which is
			// what an in-process bound GameService returns.
			mGameService = ((GameService.GameServiceClientBinder) service).getService();
			mGameService.setActivity(GameActivity.this);
			mGameService.setListener(GameActivity.this);
			mGameService.setUIListener(mGameHandler);
			// restore runs before getState so that the state chosen below reflects any saved game,
			// not a fresh service.
			mGameService.restore();
			int state = mGameService.getState();
			Log.e("ServiceConnected", "Game State: " +state);
			// Disconnected is local play; lobby and pending show the remote lobby or joining screen,
			// and playing hides the main menu and prepares the table. back() is asked of the service
			// in the other three states.
			if (state == GameService.kStateDisconnected) {
				showLocal();
			} else if (state == GameService.kStateLobby) {
				if (mGameHandler != null) {
					mGameHandler.showRemoteLobby();
				}
				mGameService.back();
			} else if (state == GameService.kStatePending) {
				if (mGameHandler != null) {
					mGameHandler.showJoining();
				}
				mGameService.back();
			} else if (state == GameService.kStatePlaying) {

				mMainFrame.setVisibility(View.INVISIBLE);
				setupGameViews();
				mGameService.back();
			}
			// Runs after the screen has been chosen, so a deferred joinInviteGame sees a bound
			// service and can call syncUIWithGameState against the restored state.
			if (runOnConnect != null) {
				runOnConnect.run();
				runOnConnect = null;
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			AppLog.log("RemoteGame  onServiceDisconnected");
			// From now on, null-checking paths treat the game as disconnected; for example,
			// syncUIWithGameState falls back to the local menu.
			mGameService = null;

		}
	};
	/**
	 * Set as soon as bindService is called in createGameService; unbindGameService reads it and
	 * then clears it.
	 */
	boolean mBound;
	/**
	 * The most recent login fragment shown by showLoginDialog.
	 */
	LoginFragment loginDialog;
	/**
	 * With CardDebug.AUTOPLAY the menu is skipped and a game starts at once. Otherwise the main
	 * frame shows only the local panel, and the progress frame and back button are hidden when the
	 * layout contains them.
	 */
	public void showLocal() {
		if (CardDebug.AUTOPLAY) {
			newGame();
		} else {
			mMainFrame.setVisibility(View.VISIBLE);

			View v = findViewById(R.id.local);
			v.setVisibility(View.VISIBLE);
			v.requestLayout();
			findViewById(R.id.remote).setVisibility(View.GONE);
			findViewById(R.id.pending).setVisibility(View.GONE);
			v = findViewById(R.id.progressFrame);
			if (v != null) {
				v.setVisibility(View.INVISIBLE);
			}
			v = findViewById(R.id.backButton);
			if (v != null) {
				v.setVisibility(View.INVISIBLE);
			}
			// Passes false to hideSystemUI, as setFullScreen does when no game is running.
			mCardView.hideSystemUI(false);

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Showing the menu here completes the flow that showInterstitialAd starts by setting
		// mShowMain.
		if (mShowMain) {
			showMain();
			mShowMain = false;
		}
		// A failure in either forward is logged rather than thrown; if socialService throws,
		// mGameHandler does not receive the result.
		try {
			socialService.onActivityResult(requestCode, resultCode, data);
			if (mGameHandler != null) {
				mGameHandler.onActivityResult(requestCode, resultCode, data);
			}
		} catch (Exception e) {
			Log.e("error", e.toString());
		}
	}

	String getLeaderBoard() {
		return null;
	}

	public void onCreate(Bundle savedInstanceState) {
		Log.d("GameActivity", "onCreate");
		// Display metrics go into the static ScreenDensity before anything else reads them, since
		// updateLayout and other code scale by ScreenDensity.Scale.
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		ScreenDensity.Scale = metrics.density;
		ScreenDensity.metrics = metrics;
		super.onCreate(savedInstanceState);
		// Height in density-independent units: 800 px at density 2.0 gives 400, which is not below
		// 400, so that screen goes full screen only through the preference or forceFullScreen.
		int scaledHeight = (int)(metrics.heightPixels / ScreenDensity.Scale);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// getBoolean throws ClassCastException if "fullscreen" was stored as another type; the
		// exception is swallowed and the window keeps its default flags.
		try{
			fullScreen = prefs.getBoolean("fullscreen", false);
			if (scaledHeight < 400 || fullScreen || forceFullScreen) {
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
		}catch(Exception e){}
		
		// Window features have to be requested before setContentView, so this call must stay ahead
		// of the layout inflation.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		socialService = new SocialServices(this);
		socialService.onCreate(savedInstanceState);

		socialService.setListener(this);

		setContentView(R.layout.main);
		// mCardView has to exist before RemoteGameHandler is built and before showLocal, which
		// calls hideSystemUI on it.
		mCardView = (GameView) findViewById(R.id.cardTable);

		mMainFrame = findViewById(R.id.mainView);
		setupButtons();

		mGameHandler = new RemoteGameHandler(this, mCardView);

		// The mediator may be absent; every later use of adHandler is null-checked.
		adHandler = AdMediatorFactory.get(this,adConfig);
		updateAds();
		
		// Shows the local menu right away. Binding is asynchronous, so onServiceConnected may
		// switch to another screen later.
		showLocal();

		createGameService(gameServiceClass);
		setupButtons();
		// The stats view is hidden when there is no Google games client.
		if (socialService == null || socialService.getGoogle() == null) {
			View v = findViewById(R.id.stats);
			if (v != null) {
				v.setVisibility(View.GONE);
			}
		}
		// Applies the placement for the current orientation at start-up; later changes arrive
		// through onConfigurationChanged.
		updateLayout(getResources().getConfiguration());
		ImageButton menuButton = (ImageButton) findViewById(R.id.menuButton);
		if (menuButton != null) {
			// The menu button stays visible only on large or xlarge screens, but it gets its
			// listener either way.
			if (!isTablet()) {
				menuButton.setVisibility(View.GONE);
			}
			menuButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						ICSMenu.doMenu(GameActivity.this, v);
					} catch (Throwable e) {
					}
				}
			});
		}
		Log.e("Game Activity","OnCreate:end");
		try {
			msging = new CloudMessaging(this, SENDER_ID);
		} catch (Throwable e) {

		}
		// The launch intent is handled like a later onNewIntent. The service is not bound yet at
		// this point, so a play invite is deferred through runOnConnect.
		Intent i = getIntent();
		if (i != null) {
			onNewIntent(i);
		}
		// Stores the name of GameService.intentClass under "gameActivity" in the default
		// preferences.
		Editor e = prefs.edit();
		e.putString("gameActivity", GameService.intentClass.getName());
		e.commit();
	}

	/**
	 * The settings, help, sign-in, sign-out and name views are used without null checks, so the
	 * layout must contain them; the other buttons are optional.
	 */
	public void setupButtons() {
		Button startButton = (Button) findViewById(R.id.startGame);
		if (startButton != null) {
			startButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					newGame();
				}
			});
		}

		Button settingsButton = (Button) findViewById(R.id.Settings);
		settingsButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getBaseContext(), prefClass);
				startActivity(intent);
			}
		});

		Button helpButton = (Button) findViewById(R.id.helpButton);
		helpButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getBaseContext(), HelpActivity.class);
				startActivity(i);
			}
		});

		Button onlineButton = (Button) findViewById(R.id.onlineGameButton);
		if (onlineButton != null) {
			onlineButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startOnlineGame();
				}
			});
		}

		// Does the user have the EULA already?
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The EULA dialog appears on each start until the accept button has stored true under
		// "accepted_eula".
		boolean accepted_eula = prefs.getBoolean("accepted_eula", false);
		if (!accepted_eula) {
			showDialog(EULA_DIALOG);
		}

		Button moreGamesButton = (Button) findViewById(R.id.moreGamesButton);
		if (moreGamesButton != null) {
			moreGamesButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// If no activity can handle the store link, ActivityNotFoundException is
					// swallowed and the tap does nothing.
					try {
						Intent i = new Intent(Intent.ACTION_VIEW,
								Uri.parse("market://search?q=pub:Sample Studio"));
						startActivity(i);
					} catch (ActivityNotFoundException e) {
					}
				}
			});
		}
		Button removeAdsButton = (Button) findViewById(R.id.removeAdsButton);
		if (removeAdsButton != null) {
			removeAdsButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

				}
			});
		}
		Button challengeButton = (Button) findViewById(R.id.challenge);
		if (challengeButton != null) {
			challengeButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showInviteBox();
				}
			});
		}
		ImageButton backButton = (ImageButton) findViewById(R.id.backButton);
		if (backButton != null) {
			backButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					back();
				}
			});
		}
		View v = findViewById(R.id.sign_in_button);
		v.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showLoginDialog();
			}
		});
		v = findViewById(R.id.sign_out_button);
		v.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Signs out of the social service first, then updates the bars and disconnects
				// through signedOut.
				socialService.signout();
				signedOut();
			}
		});
		findViewById(R.id.name).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showUserProfile();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		super.onCreateOptionsMenu(menu);
		// MENU_NEWGAME carries the end-game label, and selecting it ends the current game.
		menu.add(0, MENU_NEWGAME, 0, R.string.menu_endgame)
		.setIcon(android.R.drawable.ic_menu_close_clear_cancel);
		menu.add(0, MENU_CHAT, 0, R.string.menu_chat)
		.setIcon(android.R.drawable.ic_menu_send);
		menu.add(0, MENU_OPTIONS, 0, R.string.menu_options).setIcon(android.R.drawable.ic_menu_preferences);
		menu.add(0, MENU_HELP, 0, R.string.menu_help)
		.setIcon(android.R.drawable.ic_menu_help);
		// Order 10 places the report item after the items added with order 0.
		menu.add(0, MENU_REPORT, 10, R.string.menu_report)
		.setIcon(android.R.drawable.ic_menu_send);
		menu.add(0, MENU_ABOUT, 0, R.string.menu_about).setIcon(android.R.drawable.ic_menu_info_details);
		// The suggest item is added only when CardDebug.SUGGESTION is set.
		if (CardDebug.SUGGESTION) {
			menu.add(0, MENU_SUGGEST, 0, "SUGGEST").setIcon(android.R.drawable.ic_menu_info_details);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_NEWGAME:
			// Ends the game in the service, then in the view, then runs endGame, which shows an
			// interstitial and syncs the UI.
			mGameService.endGame(true);
			mCardView.endGame();
			endGame();
			return true;
		case MENU_OPTIONS: {
			Intent intent = new Intent(this, prefClass);
			startActivity(intent);
			// Options and chat break out of the switch and return false, just as unknown ids do,
			// so the framework keeps handling the selection.
			break;
		}
		case MENU_HELP:
			Intent i = new Intent(this, HelpActivity.class);
			startActivity(i);
			return true;
		case MENU_ABOUT:
			showDialog(ABOUT_DIALOG);
			return true;
		case MENU_SUGGEST:
			suggest();
			return true;
		case MENU_REPORT:
			reportProblemPrompt(this);
			return true;
		case MENU_CHAT:
			showChat();
			break;

		}
		return false;
	}

	/**
	 * Return an array of strings to chat with the table
	 */
	public String [] getChatStrings() {
		// A new array is built on each call; showChat keeps its own final reference, so the tapped
		// index always maps to the same text. Subclasses can override this to supply their own
		// phrases.
		String items[] = new String[]{ "Good Luck", "Nice Play","Good Hand","Yes!","No!","Thanks","Sorry","They bid Nil","I bid Nil","Watch the bags","Zzzzzzzz"};
		return items;

	}

	public void showChat() {
		AppLog.log("Show Chat");
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Say");
		final String items[] = getChatStrings();
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				// Sends the text of the tapped item through the service, which must be bound.
				mGameService.sendChat(items[item]);
			} });

		AlertDialog alert = builder.create();
		AppLog.log("Show chat");
		alert.show();

	}

	public RemoteGameHandler getRemoteGameHandler() {
		return mGameHandler;
	}

	public void onPause() {
		if (adHandler != null) {
			adHandler.onPause();
		}
		super.onPause();
		// The keep-screen-on flag, which handleMessage adds during remote play, is cleared while
		// the activity is not in front.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		if (mGameHandler != null) {
			mGameHandler.onPause();
		}
		if (mGameService != null) {
			// Listeners are detached so the service does not call into a paused activity; onResume
			// attaches them again.
			mGameService.setListener(null);
			mGameService.setUIListener(null);

			// The game is saved only while it is still running; a finished game is not saved.
			boolean isOver = !mGameService.isGameRunning();
			if (!isOver) {
				mGameService.save();
			}

		}
		socialService.onPause();
	}

	@Override
	public synchronized void onData(final JSONObject msg) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				handleMessage(msg);
			}
		});
	}

	public void createGameService(Class<?> gameService) {
		Intent intent = new Intent("com.allatra.gameengine.FOREGROUND");
		intent.setClass(this, gameService);

		// The service is started before it is bound, so it keeps running after unbinding until
		// stopSelf; closeGameService relies on this to keep remote games alive.
		startService(intent);
		bindService(new Intent(this, gameService), mConnection, Context.BIND_AUTO_CREATE);
		mBound = true;
	}

	void unbindGameService() {
		// unbindService throws IllegalArgumentException if the connection is not bound; that is
		// swallowed, and mBound is cleared either way.
		try {
			if (mBound) {
				if (mConnection != null) {
					unbindService(mConnection);
				}
			}
		} catch (Exception e) {
		}

		mBound = false;
	}

	void prepInterstial() {
		if (adHandler != null) {
			adHandler.prepInterstial(this);
		}
	}

	protected void startNewGame() {
		// Schedules interstitial preparation 30 s (30 * 1000 ms) after the game starts, on the
		// card view's handler.
		mCardView.postDelayed(new Runnable() {
			@Override
			public void run() {
				prepInterstial();
			}
		}, 30 * 1000);

		mMainFrame.setVisibility(View.INVISIBLE);

		mCardView.hideSystemUI(true );

		setupGameViews();
		// If the service is not bound yet, only the views change and no game starts.
		if (mGameService != null) {
			mGameService.setListener(this);

			mGameService.startLocalGame();

		}
	}

	protected void newGame() {
		// Hides the menu at once and posts the start to the frame's queue, so the hide is applied
		// before startNewGame runs on a later loop pass.
		mMainFrame.setVisibility(View.INVISIBLE);
		mMainFrame.post(new Runnable() {
			@Override
			public void run() {
				startNewGame();
			}
		});
	}

	protected void loggedIn() {
		if (mGameService != null) {
			mGameService.setListener(this);
			// Starts a remote session under the social service id; it does the same as
			// startOnline.
			mGameService.startRemoteGame(socialService.getId());
		}
	}

	public void suggest() {
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder dialogBuiler = new AlertDialog.Builder(this);
		switch (id) {
		case EULA_DIALOG: {
			// Show the Eula
			dialogBuiler.setIcon(R.drawable.icon);
			dialogBuiler.setTitle(R.string.app_name);
			dialogBuiler.setMessage(R.string.eula);

			final Activity activity = this;
			// Accepting stores true; declining stores false and finishes the activity, so the app
			// cannot be used without acceptance.
			dialogBuiler.setPositiveButton(R.string.accept_button, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
					Editor e = prefs.edit();
					e.putBoolean("accepted_eula", true);
					e.commit();
				}
			});

			dialogBuiler.setNegativeButton(R.string.cancel_button, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
					Editor e = prefs.edit();
					e.putBoolean("accepted_eula", false);
					e.commit();
					activity.finish();
				}
			});
			break;
		}
		case ABOUT_DIALOG: {
			LayoutInflater factory = LayoutInflater.from(this);
			final View textEntryView = factory.inflate(R.layout.about_dialog, null);
			final TextView tv = (TextView) textEntryView.findViewById(R.id.about_text_view);
			tv.setLinksClickable(true);
			// Web and email addresses in the about text become clickable links.
			tv.setAutoLinkMask(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
			CharSequence aboutText = getText(R.string.about_text);
			tv.setText(aboutText);

			dialogBuiler.setIcon(R.drawable.icon);
			dialogBuiler.setTitle(R.string.about_title);
			dialogBuiler.setView(textEntryView);

			dialogBuiler.setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {

				}
			});
			// The negative button reopens the EULA dialog through showDialog.
			dialogBuiler.setNegativeButton(R.string.eula_button, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					showDialog(EULA_DIALOG);
				}
			});
			break;
		}
		case UPDATE_DIALOG: {
			dialogBuiler.setIcon(R.drawable.icon);
			dialogBuiler.setTitle(R.string.app_name);
			dialogBuiler.setMessage("A new version of Dominoes! is available.");
			dialogBuiler.setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					Intent i = new Intent(Intent.ACTION_VIEW,
							Uri.parse("market://details?id=com.allatra.android.dominoes.free"));
					startActivity(i);
				}
			});
			dialogBuiler.setNegativeButton(R.string.later_button, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			});
			break;
		}
		case SERVER_DIALOG: {
			dialogBuiler.setIcon(R.drawable.icon);
			dialogBuiler.setTitle(R.string.app_name);
			dialogBuiler.setMessage("This version is incomptable");
			dialogBuiler.setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					Intent i = new Intent(Intent.ACTION_VIEW,
							Uri.parse("market://details?id=" + getPackageName()));
					startActivity(i);
				}
			});
			dialogBuiler.setNegativeButton(R.string.later_button, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			});
			break;
		}
		default:
			return super.onCreateDialog(id);
		}

		return dialogBuiler.create();
	}

	void showNoInternetDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(R.string.network_error);
		builder.setMessage(R.string.unable_to_connect_to_server);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		// This later setMessage call replaces the earlier one, so the data-connection text is the
		// one that shows.
		builder.setMessage(R.string.unable_to_establish_a_data_connection_);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// dismiss the dialog
				dialog.cancel();
			}
		});
		AppLog.log("Show OnError");
		AlertDialog d = builder.create();
		d.show();
	}

	void closeGameService() {
		if (mGameService != null) {
			// Saves a running game, detaches the listeners, then unbinds the service.
			boolean isOver = !mGameService.isGameRunning();
			if (!isOver) {
				mGameService.save();
			}
			mGameService.setListener(null);
			mGameService.setUIListener(null);
			boolean shutdownService = true;
			// isRemoteGame is read before unbinding. A remote game keeps the started service
			// alive; a local game stops it.
			if (mGameService.isRemoteGame()) {
				shutdownService = false;
			}
			unbindGameService();
			if (shutdownService) {
				mGameService.stopSelf();
			}
		}
	}

	@Override
	protected void onDestroy() {
		
		// Social cleanup and service shutdown run before the view frees its resources and before
		// super.onDestroy.
		socialService.onDestroy();
		closeGameService();
		if (mCardView != null) {
			mCardView.freeResources();
		}
		if (adHandler != null) {
			adHandler.onDestroy();
		}
		super.onDestroy();

	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// Managed dialogs are reused, so the SERVER_DIALOG message is reset to onCreateDialog's each
		// time it is shown.
		if (id == SERVER_DIALOG) {
			AlertDialog d = (AlertDialog) dialog;
			String message = "This version is incomptable";
			d.setMessage(message);
		}
		super.onPrepareDialog(id, dialog);
	}

	protected void setupGameViews() {
		// Base behaviour only cleans up the card view; subclasses can extend it to build their
		// game views.
		if (mCardView != null) {
			mCardView.cleanup();
		}
	}

	public void showInterstitialAd() {
		if (adHandler != null) {
			adHandler.showInterstitialAd(this);
		}
		// Once the interstitial returns through onActivityResult, the main menu is shown.
		mShowMain = true;
	}
	/**
	 * Called when a game has ended
	 */
	public void endGame() {
		showInterstitialAd();
		syncUIWithGameState();
	}

	public void showGameOver(String winner) {

	}

	public void showMain() {
		// Runs on the UI thread, so the service may call it from any thread. It uses mGameService
		// without a null check, and it calls showLocal after showRemoteLobby.
		if (CardDebug.AUTOPLAY) {
			newGame();
		} else {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mMainFrame.setVisibility(View.VISIBLE);
					mMainFrame.postInvalidateDelayed(50);
					mMainFrame.requestLayout();
					if (mGameService.isRemoteGame()) {
						mGameHandler.showRemoteLobby();
					}
					showLocal();
					showRoundOver(false);

				}
			});

		}
	}

	public void showRoundOver(boolean click) {

	}

	boolean checkIfInternet() {
		ConnectivityManager connec =  (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager or no active network counts as offline. In that case the
		// dialog is shown and false is returned, so callers simply stop.
		NetworkInfo nfo = connec != null? connec.getActiveNetworkInfo(): null;
		boolean connected = nfo != null && nfo.isConnected();
		if (!connected) {
			showNoInternetDialog();
		}
		return connected;
	}


	public void startOnlineGame() {
		try{
			if (checkIfInternet()) {
				// Passes an empty list to gameList and then starts the auth check; an
				// IllegalStateException from either is swallowed.
				List<GameInfo> games = new ArrayList<GameInfo>();
				mGameHandler.gameList(games);
				mGameHandler.checkAuth();
	

			}

		}catch(IllegalStateException e){
		}
	}
	public void showLoginDialog() {
		if (checkIfInternet()) {
			// Without a Google games client the user is signed in anonymously with the default
			// preferences. Otherwise the login fragment is shown and startingOnlineGame tells
			// signedIn to continue into the lobby.
			if (socialService.getGoogle() == null) {				
				socialService.anonLogin(PreferenceManager.getDefaultSharedPreferences(this));
			}
			else {
				startingOnlineGame = true;
				FragmentManager fm = getSupportFragmentManager();
				// Create and show the dialog.
				loginDialog = new LoginFragment();
				loginDialog.socialService = socialService;
				loginDialog.show(fm, "log_in");
			}
		}
	}

	@Override
	public void signedIn() {
		// An unauthenticated callback keeps the sign-in bar visible; an authenticated one shows
		// the social bar with the name and provider icon.
		if (!socialService.isAuthenticated()) {
			View v = findViewById(R.id.sign_in_bar);
			v.setVisibility(View.VISIBLE);
			findViewById(R.id.social_bar).setVisibility(View.GONE);
		}else {
			View v = findViewById(R.id.sign_in_bar);
			v.setVisibility(View.GONE);
			findViewById(R.id.social_bar).setVisibility(View.VISIBLE);
			String name = socialService.getName();
			TextView tv = (TextView) findViewById(R.id.name);
			tv.setVisibility(View.VISIBLE);
			tv.setText("Hello " + name);
			ImageView ib = (ImageView) findViewById(R.id.provider_icon);
			ib.setImageResource(socialService.getIcon());
		}
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		Editor e = prefs.edit();
		// The name is stored under "online_name" whether or not authentication succeeded.
		e.putString("online_name", socialService.getName());
		e.commit();

		// Check if user is waiting to play
		if (startingOnlineGame) {
			// Cleared before authenticated() runs, so a later sign-in does not trigger a second
			// lobby entry.
			startingOnlineGame = false;
			mGameHandler.authenticated();
		}
	}

	void startOnline() {
		if (mGameService != null) {

			mGameService.setListener(this);
			mGameService.startRemoteGame(socialService.getId());
		}
	}

	public void signedOut() {
		// Clears any pending online start, so a late signedIn does not enter the lobby.
		startingOnlineGame = false;

		View v = findViewById(R.id.sign_in_bar);
		v.setVisibility(View.VISIBLE);
		findViewById(R.id.social_bar).setVisibility(View.GONE);
		// Disconnects from the server unless a game is in progress.
		if (mGameService != null && mGameService.getState() != GameService.kStatePlaying) {

			mGameService.disconnect(true);

		}
		showLocal();

	}

	/**
	 * The last invitation received through receivedInvite; showInviteBox passes it to the dialog,
	 * and it is null when none has arrived.
	 */
	Invitation mInvite;

	public void showInviteBox() {
		FragmentManager fm = getSupportFragmentManager();
		// Create and show the dialog.
		InviteDialogFragment editNameDialogFragment = InviteDialogFragment.newInstance(mInvite, socialService);
		editNameDialogFragment.show(fm, "fragment_edit_name");
	}


	@Override
	public void receivedInvite(Invitation invite) {
		mInvite = invite;
		CharSequence text = "You have received an invite to a game.";
		int duration = Toast.LENGTH_SHORT;

		Toast toast = Toast.makeText(this, text, duration);
		toast.show();
		// Shows a short toast and then opens the invite dialog for the invitation just stored.
		showInviteBox();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// A StackOverflowError while the social service saves its state is swallowed, so super
		// still saves the activity state.
		try {
			socialService.onSaveInstanceState(outState);
		} catch (java.lang.StackOverflowError e) {

		}
		super.onSaveInstanceState(outState);
	}
	@Override
	public void onStart() {
		super.onStart();
		if (socialService != null) {
			socialService.onStart(this);
		}
		try {
			// Analytics start and stop errors of any kind are swallowed, so tracking never blocks
			// the lifecycle.
			EasyTracker.getInstance(this).activityStart(this);
		} catch (Throwable e) {

		}
	}

	@Override
	public void onStop() {
		super.onStop();
		socialService.onStop();
		try {
			EasyTracker.getInstance(this).activityStop(this);
		} catch (Throwable e) {

		}
	}



	public synchronized void handleMessage(JSONObject msg) {
		// The counter is bumped before the guards, so dropped messages also advance the labels.
		++msgCount;
		if (msg == null || mGameService == null) {
			return;
		}

		if (mCardView == null) {
			return;
		}
		try {
			String type = msg.getString("type");
			// "Status" messages are ignored, "disconnect" ends the game, and any other type
			// besides board state or play is dropped without action.
			if (type.equals("Status")) {

				return;
			}
			else if (type.equals("disconnect")) {

				endGame();
			} else if (type.equals("boardState") || type.equals(MessageData.COMMAND_PLAY)) {
				// The menu is hidden when a board arrives. If the joining screen was up, the
				// remote panel replaces it, so a later showMain finds the lobby rather than the
				// pending screen.
				if (mMainFrame.getVisibility() == View.VISIBLE) {
					
					View v = findViewById(R.id.pending);
					if (v.getVisibility() == View.VISIBLE) {
						v.setVisibility(View.INVISIBLE);
						findViewById(R.id.remote).setVisibility(View.VISIBLE);
					}
					mMainFrame.setVisibility(View.INVISIBLE);

				}
				mCardView.playerId = mGameService.getId();
				// A negative playerIndex (not seated) skips the away check.
				if (mCardView.playerIndex >= 0) {


				JSONArray away = msg.optJSONArray("away");
				if (away != null) {
					// The away array is indexed by seat: with playerIndex 2 and away
					// [false,false,true,false], the screen may sleep and the card mover stops
					// waiting; otherwise the screen stays on during remote play.
					if (mCardView.playerIndex >= 0 && away.getBoolean(mCardView.playerIndex)) {
						// The player is away
						getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
						mCardView.mCardMover.setWait(false);
						
					} else {
						// Keep Screen On
						if (mGameService.isRemoteGame()) {
							getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
						}
					}
				}
				}
				// The update is queued on the card mover, so it is applied in order with other
				// pending display actions instead of at arrival.
				DisplayAction d = new DisplayAction(new Runnable() {

					@Override
					public void run() {
						try {

							// The view or model may be gone by the time the action runs; in that
							// case the update is dropped.
							if (mCardView == null || mCardView.model == null) {
								return;
							}
							long serverTime = msg.getLong("lastPlayTime");
							long clientTime = msg.getLong(MessageData.RECEIVED_TIME);
							// The client receipt time is recorded only when the server's
							// lastPlayTime changes, so repeated messages for the same play keep
							// the first local timestamp.
							if (mCardView.lastModelTime != serverTime) {
								// Recover any lost time
								mCardView.lastClientTime = clientTime;
								mCardView.lastModelTime = serverTime;

							}
							mCardView.model.deserialize(msg);

							mCardView.updateBoard();

						} catch (JSONException e) {
							e.printStackTrace();

						} catch(NullPointerException e) {
							e.printStackTrace();
						}
					}
				}, true, true, "Message In " + msgCount);
				mCardView.mCardMover.addPending(d);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
		}
	}

	/**
	 * Cleared by disableAds(true); updateAds reads it to show or hide the bottom banner.
	 */
	boolean showAds = true;

	void updateAds() {

		View v = findViewById(R.id.bottomBanner);

		if (showAds) {
			v.setVisibility(View.VISIBLE);
			if (adHandler != null) {
				// The mediator is set up 200 ms after the banner becomes visible, on the banner's
				// own queue.
				v.postDelayed(new Runnable() {
					@Override
					public void run() {
						adHandler.setupAdMediator(GameActivity.this);

					}
				},200);
			}
		} else {
			v.setVisibility(View.GONE);
		}
	}

	/**
	 * 
	 * @return true if the back key was consumed
	 */
	boolean back() {
		boolean r = false;
		View remote = findViewById(R.id.remote);
		// Back is handled here only outside play. In the lobby it disconnects and returns to the
		// local menu; while joining it cancels the join and returns to the lobby. In any other
		// case it returns false, so the key goes to the default handling.
		if (mGameService == null || mGameService.getState() != GameService.kStatePlaying) {
			if (remote != null && remote.getVisibility() == View.VISIBLE) {
				// Player is in the lobby and pressed back
				if (mGameService != null)
					mGameService.disconnect(true);
				showLocal();
				r = true;
			} else {
				remote = findViewById(R.id.pending);
				if (remote != null && remote.getVisibility() == View.VISIBLE) {
					if (mGameService != null)
						mGameService.cancelJoin();
					mGameHandler.showRemoteLobby();
					r = true;
				}

			}
		}
		return r;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && back()) {

			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	public boolean isTablet() {
		// Masks screenLayout with SCREENLAYOUT_SIZE_MASK; a size value of 4 or
		// SCREENLAYOUT_SIZE_LARGE counts as a tablet.
		boolean xlarge = ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == 4);
		boolean large = ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
		return (xlarge || large);
	}

	void reportProblemPrompt(Activity activity) {
		AlertDialog.Builder dialogBuiler = new AlertDialog.Builder(activity);
		dialogBuiler.setIcon(android.R.drawable.ic_dialog_alert);
		dialogBuiler.setTitle("Report a Problem");
		dialogBuiler
		.setMessage("This will sent an email to the developer. Please write a couple of sentences describing your problem. Thank you.");
		dialogBuiler.setPositiveButton("Report", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

				// Only the Report button goes on to build the email; Cancel does nothing.
				reportProblem();

			}
		});
		dialogBuiler.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

			}
		});
		AppLog.log("showing Report a Problem");
		dialogBuiler.create().show();
	}

	void reportProblem() {
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		// The subject carries GameService.appName and versionName; the version stays empty if the
		// package lookup fails.
		sendIntent.setType("plain/text");
		String aEmailList[] = { "support@mail.example" };
		sendIntent.putExtra(Intent.EXTRA_EMAIL, aEmailList);

		String version = "";
		try {
			PackageInfo packInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			version = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e2) {
		}

		sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Issue with  " + GameService.appName + " " + version);

		// A log body is attached only while the service is bound: the service log, a separator,
		// then the Android version, the phone model and the app log.
		if (mGameService != null) {

			String log = mGameService.getLog();
			String appStr = "";
			StringWriter writer = new StringWriter();

			BufferedWriter out = new BufferedWriter(writer);
			try {
				out.append(G.ANDROID_VERSION + "\n");
				out.append(G.PHONE_MODEL + "\n");
				AppLog.appendLog(out);
				// Closing flushes the BufferedWriter into the StringWriter; without it, toString
				// could miss buffered text.
				out.close();
				appStr = writer.toString();
			} catch (IOException e) {
				e.printStackTrace();
			}
			sendIntent.putExtra(Intent.EXTRA_TEXT, "Log Data \n" + log + "\n---" + appStr);


		}

		// The chooser lets the user pick the mail app, and the intent's recipient and subject are
		// passed on.
		startActivity(Intent.createChooser(sendIntent, "Email:"));

	}

	@Override
	public void onError(String string, String message) {
		// Uses the application context, so the toast does not hold a reference to this activity.
		Toast.makeText(getApplicationContext(), string + " - " + message, Toast.LENGTH_SHORT).show();

	}

	@Override
	public void startCustomGame() {
		// Moves the service to pending (joining) and shows the pending screen.
		mGameService.setState(GameService.kStatePending);
		mGameHandler.setupPending();
		mGameHandler.showJoining();

	}

	/**
	 * Success callback given to FriendPickerFragment. players is a public field that has to be
	 * filled before run, which shows the joining screen and starts the invite game with the chosen
	 * players.
	 */
	public class PendingInviteGame implements Runnable {
		GameInfo gameInfo;
		public JSONArray players;

		PendingInviteGame(GameInfo gi) {
			this.gameInfo = gi;
		}

		@Override
		public void run() {
			mGameHandler.showJoining();
			mGameService.startInviteGame(gameInfo, players);

		}
	}

	@Override
	public void joinGame(String gameUUID, String playerUUID) {
		// When no remote session is active, authenticated() brings up the remote side before the
		// join request is sent.
		if (!mGameService.isRemoteGame() || mGameService.getState() == GameService.kStateDisconnected) {
			mGameHandler.authenticated();
		}

		mGameService.joinRemoteGame(gameUUID, playerUUID);
		syncUIWithGameState();
	}

	public void updateLayout(Configuration newConfig) {
		// Phones only. In landscape the online button sits right of GameType, and in portrait it
		// sits below startGame. Its width is 150 dp, so 300 px at Scale 2.0. New params replace
		// all earlier rules.
		if (!isTablet()) {
			if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

				View v = findViewById(R.id.onlineGameButton);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (150 * ScreenDensity.Scale),
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.RIGHT_OF, R.id.GameType);
				v.setLayoutParams(params);
				v.requestLayout();
			} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
				View v = findViewById(R.id.onlineGameButton);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (150 * ScreenDensity.Scale),
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.BELOW, R.id.startGame);
				v.setLayoutParams(params);
				v.requestLayout();

			}
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Landscape forces full screen; portrait leaves the window flags as they are.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setFullScreen(true);
		}

		updateLayout(newConfig);
		if (adHandler != null) {
			adHandler.onConfigurationChanges(this,newConfig);
		}

	}

	public void setFullScreen(boolean full) {
		// Each branch adds one flag and clears the opposite one, so the two are never set
		// together.
		if (full) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		} else {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		// System UI follows the game: hideSystemUI(true) while a game runs and false otherwise.
		if (mGameService != null) {
			if (mGameService.isGameRunning()) {
				mCardView.hideSystemUI(true);
			} else {
				mCardView.hideSystemUI(false);
			}
		}
	}

	public void disableAds(boolean b) {
		Button removeAdButton = (Button) findViewById(R.id.removeAdsButton);
		if (removeAdButton != null) {
			// Hides the remove-ads button when ads are disabled, then re-runs updateAds with the
			// new flag.
			removeAdButton.setVisibility(b ? View.GONE : View.VISIBLE);
		}
		showAds = !b;
		updateAds();

	}

	public void prepInterstialDelayed() {

		// Runs prepInterstial on the UI thread with no added delay, so it can be called from any
		// thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				prepInterstial();

			}
		});
	}

	public void onNewIntent(Intent i) {
		String action = i.getAction();
		if (action != null) {
			// Any "invite_action" prefix cancels the invite notification first; cancelling one
			// that is absent does nothing.
			if (action.startsWith("invite_action")) {
				NotificationManager nm = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
				// its ok if were canceling a non-existent notification
				nm.cancel(GcmIntentService.NOTIFICATION_ID);

				Bundle extras = i.getExtras();
				if (extras != null) {
					String v = i.getStringExtra("payload");
					JSONObject data;
					try {
						// A payload that is not valid JSON ends the handling with no effect.
						data = new JSONObject(v);
					} catch (JSONException e1) {
						return;
					}
					final JSONObject finalData = data;
					// A play invite joins at once when the service is bound; otherwise it is
					// deferred to runOnConnect. Decline takes no action.
					if (action.equals("invite_action_play")) {
						if (mGameService == null) {
							runOnConnect = new Runnable() {
								@Override
								public void run() {
									joinInviteGame(finalData);
								}
							};
						} else {
							joinInviteGame(data);
						}

					} else if (action.equals("invite_action_decline")) {

					}

				}
			} else if (socialService != null) {
				// Intents with other actions go to the social service; an intent with no action is
				// ignored.
				socialService.handleIntent(i);
			}
		}
	}

	public void startInviteGame(GameInfo gameInfo) {
		FragmentManager fm = getSupportFragmentManager();

		FriendPickerFragment friendFrag = new FriendPickerFragment();
		friendFrag.setSuccessRunnable(new PendingInviteGame(gameInfo));
		friendFrag.loadFriends(this, socialService);
		// The picker is added over topView and put on the back stack, so Back pops it; a
		// successful pick runs PendingInviteGame.
		fm.beginTransaction().add(R.id.topView, friendFrag)
		.addToBackStack("pick_friend")
		.commit();
	}

	@Override
	public void showInvite(JSONObject dataObject) {
		FragmentManager fm = getSupportFragmentManager();
		// Create and show the dialog.
		InviteGameDialogFragment f = InviteGameDialogFragment.newInstance(dataObject, socialService);
		f.show(fm, "fragment_invite");
	}

	@Override
	public void joinInviteGame(JSONObject msg) {
		// The same pre-join step as in joinGame, so an invite accepted from the local menu still
		// enters remote mode.
		if (!mGameService.isRemoteGame() || mGameService.getState() == GameService.kStateDisconnected) {
			mGameHandler.authenticated();

		}

		try {
			// The payload keys are "gameUUID" and "playerUID". A missing key skips the join but
			// still syncs the UI.
			mGameService.joinRemoteGame(msg.getString("gameUUID"), msg.getString("playerUID"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		syncUIWithGameState();

	}

	@Override
	public void declineInviteGame(JSONObject msg) {
		
	}

	/**
	 * Brings the UI in line with the service state; with no service bound it is treated as
	 * disconnected and the local menu is shown.
	 */
	public void syncUIWithGameState() {
		int state = GameService.kStateDisconnected;
		if (mGameService != null) {
			state = mGameService.getState();
		}else {
			Log.e("syncUIWithGameState", "No Game Service");
		}
		Log.e("syncUIWithGameState", "Game State:" + state);
		if (state == GameService.kStateDisconnected) {
			showLocal();
			mCardView.endGame();
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else if (state == GameService.kStateLobby) {
			// The lobby and pending branches act only when mGameHandler exists, and they then
			// assume a bound service.
			if (mGameHandler != null) {
				mGameHandler.showRemoteLobby();
				mGameService.back();
				mCardView.endGame();
			}
		} else if (state == GameService.kStatePending) {
			if (mGameHandler != null) {
				mGameHandler.showJoining();
				mGameService.back();
				mCardView.endGame();
			}
		} else if (state == GameService.kStatePlaying) {

			// During play only the main frame is hidden; the board itself is updated by
			// handleMessage.
			findViewById(R.id.mainView).setVisibility(View.INVISIBLE);
		}

	}
	@Override
	public void onResume() {
		// The ad mediator resumes before super, mirroring onPause, where it pauses first.
		if (adHandler != null) {
			adHandler.onResume();
		}
		super.onResume();
		if (mGameHandler != null) {
			mGameHandler.onResume();
		}
		if (mGameService != null) {
			// Reattaches the listener that onPause removed, so messages flow again.
			mGameService.setListener(this);
			if (mGameService.isGameRunning()) {
				mGameService.back();
				if (mCardView != null) {
					mCardView.hideSystemUI(true);
				}
				// While a game is running, interstitial preparation is scheduled again 30 s after
				// resume.
				mCardView.postDelayed(new Runnable() {
					@Override
					public void run() {
						prepInterstial();
					}
				}, 30 * 1000);
			}
			int state = mGameService.getState();
			Log.e("OnResume", "Game State:" + state);
			if (state == GameService.kStateDisconnected) {
				// Its OK
			} else if (state == GameService.kStateLobby) {
				if (mGameHandler != null) {
					mGameService.back();
				}
			} else if (state == GameService.kStatePending) {
				if (mGameHandler != null) {
					mGameService.back();
				}
			} else if (state == GameService.kStatePlaying) {

			}
			syncUIWithGameState();

		}
		// Forces a board refresh and releases the card mover, so actions queued while paused are
		// played.
		mCardView.postUpdateBoard();
		mCardView.requestRender();
		if (mCardView.mCardMover != null) {
			mCardView.mCardMover.setWait(false);
		}
		socialService.onResume();
		// onActivityResult is delivered before onResume, so a flag still set here had no result to
		// consume, and it is dropped.
		if (mShowMain) {
			mShowMain = false;
		}

	}

	void showUserProfile() {
		FragmentManager fm = getSupportFragmentManager();
		// Create and show the dialog.
		UserProfileFragment editNameDialogFragment = UserProfileFragment.newInstance();
		// Shows the profile dialog under the same tag that showInviteBox uses.
		editNameDialogFragment.show(fm, "fragment_edit_name");
	}
}
