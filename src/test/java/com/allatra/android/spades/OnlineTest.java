/*
 * Robolectric tests of online play against a StandInGameServer on a local port, covering sign-in,
 * the lobby, pending tables, play, chat, leaving and returning, errors, version checks,
 * invitations and pushed invites. Before each test the server starts, the preferences are pointed
 * at it and only then is the app started through Seat. After each test the service disconnects,
 * the server stops and pending main-thread work is drained. Helpers build on each other:
 * signInAnonymously, then toTheLobby, then join and toTheTable. Tests wait on visible state
 * through Drive.until rather than on fixed delays.
 */
package com.allatra.android.spades;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.ListView;

import com.allatra.android.cardgame.Cards;
import com.allatra.card.Card;
import com.allatra.host.Drive;
import com.allatra.host.Host;
import com.allatra.social.DeclineInviteIntentService;
import com.allatra.social.GcmIntentService;
import com.allatra.spades_ads.R;
import com.google.android.gms.games.Game;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Multiplayer;
import com.google.android.gms.games.multiplayer.Participant;

import gameserver.StandInGameServer;

import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class OnlineTest {
    /**
     * The server for the current test; unreachableServerShowsTheErrorAndReturnsToTheMenu replaces
     * it so that stopServer always has one to stop.
     */
    StandInGameServer server;
    Seat s;

    @Before
    public void serverAndApp() {
        server = new StandInGameServer(1);
        // Port 0 lets the system pick a free port, so the port is read from the server only after
        // start.
        server.start(0);
        pointAt(server.port());
        // The app is started after pointAt, so its first connection goes to this server.
        s = new Seat();
    }

    @After
    public void stopServer() {
        // The game service can be null here, so disconnecting is skipped in that case.
        if (s.a.mGameService != null) {
            s.a.mGameService.disconnect(true);
        }
        server.stop();
        // Clearing the bid dialog, posting an empty task and idling the main looper flushes queued
        // UI work before the next test builds its activity.
        s.a.bidDialog = null;
        s.a.runOnUiThread(() -> { });
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    /**
     * commit() writes synchronously, so the host and port are stored before the app reads them;
     * the port is stored as a string.
     */
    static void pointAt(int port) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("server_host", "127.0.0.1").putString("server_port", Integer.toString(port)).commit();
    }

    /**
     * A full key press needs both the down and the up event.
     */
    void pressBack() {
        s.a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        s.a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    boolean shows(int id) {
        return s.a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    ListView lobby() {
        return s.a.findViewById(R.id.gameList);
    }

    void signInAnonymously() throws InterruptedException {
        s.a.findViewById(R.id.onlineGameButton).performClick();
        // The sign-in dialog is a fragment tagged log_in that appears after the button's
        // transaction runs, so the test waits for it.
        Drive.until("the sign-in dialog", () -> s.a.getSupportFragmentManager().findFragmentByTag("log_in") != null);
        DialogFragment login = (DialogFragment) s.a.getSupportFragmentManager().findFragmentByTag("log_in");
        login.getDialog().findViewById(R.id.sign_in_anon).performClick();
    }

    void toTheLobby() throws InterruptedException {
        signInAnonymously();
        // Anonymous users see two games in the lobby, while the Google sign-in path waits for
        // three.
        Drive.until("the lobby's games", () -> shows(R.id.remote) && lobby().getCount() == 2);
    }

    void join(int row) throws InterruptedException {
        // Clicks the row with no item view, using the row as both position and id.
        lobby().performItemClick(null, row, row);
    }

    void toTheTable() throws InterruptedException {
        toTheLobby();
        join(0);
        // The table is reached once the main view is hidden and the user holds a dealt hand of 13
        // cards.
        Drive.until("the table", () -> !shows(R.id.mainView) && s.dealt());
    }

    @Test
    public void signInAnonymouslyAndSeeTheLobbysGames() throws Exception {
        toTheLobby();
        // The first lobby row is the anonymous user's robot table.
        assertEquals("You and three robots", ((com.allatra.android.net.GameInfo) lobby().getItemAtPosition(0)).desc);
    }

    @Test
    public void joinATableSeeThePendingPlayersThenTheTable() throws Exception {
        toTheLobby();
        join(0);
        GridView pending = s.a.findViewById(R.id.pendingGrid);
        // The pending grid fills to four entries, one for each seat at the table.
        Drive.until("the pending players", () -> pending.getAdapter().getCount() == 4);
        Drive.until("the table", () -> !shows(R.id.mainView) && s.dealt());
    }

    @Test
    public void bidAndPlayCardsThatTheServerAccepts() throws Exception {
        toTheTable();
        // Allows up to 120 seconds for the robots' bids and plays to reach the user.
        s.playUntil("the user's turn to play", 120, s::myTurnToPlay);
        // lowestLegal is the index of the lowest set bit in the legal-play mask, so the lowest
        // legal card is played.
        int card = s.lowestLegal();
        Drive.tap(s.table, Cards.sprite(s.table, card));
        // The server accepted the card once that card's bit leaves the user's hand in the model.
        Drive.until("the card played at the server", () -> !Card.hasCard(s.model().cards[s.me()], card));
    }

    @Test
    public void chatLineComesBackAsABubble() throws Exception {
        toTheTable();
        s.a.showChat();
        AlertDialog chat = (AlertDialog) ShadowDialog.getLatestDialog();
        // The first canned chat line is sent, and it must come back from the server as a bubble
        // over the user's own seat.
        chat.getListView().performItemClick(null, 0, 0);
        Drive.until("the bubble", () -> "Good Luck".equals(Cards.chat(s.table, s.table.playerId)));
    }

    @Test
    public void goAwayAndComeBackToTheBoard() throws Exception {
        toTheTable();
        pressBack();
        // Back at the table finishes the activity, and a new Seat must reconnect straight to the
        // board rather than the menu.
        Drive.until("the app closed", () -> s.a.isFinishing());
        s = new Seat();
        Drive.until("the board again", () -> !shows(R.id.mainView) && s.model() != null && s.me() >= 0);
    }

    @Test
    public void gameOverReturnsToTheLobby() throws Exception {
        toTheTable();
        // Plays a whole game for up to 300 seconds, until the end summary shows and the model
        // state is 5.
        s.playUntil("the end summary", 300, () -> s.table.summary.mVisible && s.model().state == 5);
        // Tapping the end summary is what returns the user to the lobby.
        Drive.tap(s.table, s.table.summary);
        Drive.until("the lobby", () -> shows(R.id.mainView) && shows(R.id.remote));
    }

    @Test
    public void theUsersTurnInTheBackgroundPostsTheTurnNotification() throws Exception {
        toTheTable();
        // Waits until the bid dialog is showing with its list filled before bidding.
        s.playUntil("the user's bid", 60, () -> s.bidding() && s.a.bidDialog.getListView().getCount() > 2);
        // the server's tables wait on their engine's executor until the app has left, as a slow network would
        java.util.concurrent.CountDownLatch left = new java.util.concurrent.CountDownLatch(1);
        com.allatra.common.game.GameController.timeoutController.execute(() -> {
            try {
                left.await();
            } catch (InterruptedException e) {
            }
        });
        // The bid is sent and the app leaves while the blocking task still holds the executor, so
        // the server's next turn can only arrive with the app in the background.
        s.a.bidDialog.getListView().performItemClick(null, 3, 3);
        Host.leave();
        left.countDown();
        // The notification manager is taken from Host.service because the activity has already
        // left.
        NotificationManager nm = (NotificationManager) Host.service.getSystemService(Context.NOTIFICATION_SERVICE);
        Drive.until("the turn notification", () -> shadowOf(nm).size() == 1);
        assertEquals("Your turn", shadowOf(nm).getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void backLeavesAPendingTableThenTheLobby() throws Exception {
        toTheLobby();
        join(1);
        TextView summary = s.a.findViewById(R.id.gamesummary);
        Drive.until("the pending table", () -> shows(R.id.pending) && summary.getText().length() > 0);
        // Gives Drive a state description to print, covering panels and service state, if a wait
        // below times out.
        Drive.state = () -> "remote " + shows(R.id.remote) + " pending " + shows(R.id.pending) + " state " + s.a.mGameService.getState();
        // The current row object is kept so that a freshly sent list can be detected by identity
        // rather than by content.
        Object listed = lobby().getItemAtPosition(1);
        pressBack();
        // the server answers the leave, then sends the list again
        Drive.until("the lobby's new list", () -> shows(R.id.remote) && !shows(R.id.pending) && lobby().getItemAtPosition(1) != listed);
        // A second back leaves the lobby, and the service returns to state 0 with the local menu
        // shown.
        pressBack();
        Drive.until("the local menu", () -> shows(R.id.local) && s.a.mGameService.getState() == 0);
    }

    @Test
    public void signingOutEndsTheOnlineSession() throws Exception {
        toTheLobby();
        s.a.findViewById(R.id.sign_out_button).performClick();
        // After signing out, the sign-in bar returns and the service state is 0.
        Drive.until("the local menu", () -> shows(R.id.sign_in_bar) && shows(R.id.local) && s.a.mGameService.getState() == 0);
    }

    @Test
    public void unreachableServerShowsTheErrorAndReturnsToTheMenu() throws Exception {
        server.stop();
        // Nothing answers on port 1 now that the server has stopped, so sign-in fails.
        pointAt(1);
        signInAnonymously();
        // The error is told apart from the bid dialog by its showing state and its OK positive
        // button.
        Drive.until("the error dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog() != s.a.bidDialog
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE) != null
                && "OK".contentEquals(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).getText()));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Drive.until("the menu", () -> shows(R.id.local));
        // A new server replaces the stopped one so that stopServer has one to stop.
        server = new StandInGameServer(1);
        server.start(0);
    }

    @Test
    public void anOlderVersionIsToldItIsIncompatible() throws Exception {
        // Raising the server's minimum version above the app's makes the server reject the app at
        // sign-in.
        server.minVersion = 2;
        signInAnonymously();
        Drive.until("the incompatible-version dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE) != null
                && "Update".contentEquals(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).getText()));
        AlertDialog upgrade = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("This version is incomptable", shadowOf(upgrade).getMessage().toString());
        // Update must open the app's own store page, which is checked after idling the main
        // looper.
        upgrade.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals("market://details?id=com.allatra.spades_ads", shadowOf(s.a).getNextStartedActivity().getDataString());
    }

    void signInWithGoogle() throws InterruptedException {
        s.a.findViewById(R.id.onlineGameButton).performClick();
        Drive.until("the sign-in dialog", () -> s.a.getSupportFragmentManager().findFragmentByTag("log_in") != null);
        DialogFragment login = (DialogFragment) s.a.getSupportFragmentManager().findFragmentByTag("log_in");
        login.getDialog().findViewById(R.id.google_sign_in_button).performClick();
        // Google sign-in adds a third lobby row, the challenge, which is why this waits for three.
        Drive.until("the lobby with the challenge", () -> shows(R.id.remote) && lobby().getCount() == 3);
    }

    @Test
    public void challengeWithGoogleOpensATableForTheRoomsPlayers() throws Exception {
        signInWithGoogle();
        assertEquals("challenge//muggins", ((com.allatra.android.net.GameInfo) lobby().getItemAtPosition(2)).identifier);
        // Joining the challenge row opens the player picker through startActivityForResult instead
        // of a table.
        join(2);
        // the user picks one opponent in Google's picker
        org.robolectric.shadows.ShadowActivity.IntentForResult picker = shadowOf(s.a).getNextStartedActivityForResult();
        // opponents, not seats: at most three beside the user at a four-seat table
        assertEquals(3, picker.intent.getIntExtra(Multiplayer.EXTRA_MAX_AUTOMATCH_PLAYERS, 0));
        // Returning one chosen player gives a pending table of the user, one opponent and two
        // robots.
        shadowOf(s.a).receiveResult(picker.intent, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra(Multiplayer.EXTRA_PLAYERS, new ArrayList<String>(Arrays.asList("g2002"))));
        TextView summary = s.a.findViewById(R.id.gamesummary);
        Drive.until("the room's pending table", () -> shows(R.id.pending) && summary.getText().toString().endsWith("-2 players and 2 robots"));
    }

    View inviteDialog(String room) throws InterruptedException {
        // Calls the invitation listener that the app registered, as if the games service delivered
        // an invitation for the given room.
        Games.Invitations.listener.onInvitationReceived(new Invitation(room,
                new Participant(new Player("Kim", "kim"), "p_kim", 2), new Game("Spades"), System.currentTimeMillis()));
        // The invite is a fragment tagged fragment_edit_name whose view exists only after it is
        // laid out, so the test waits for both.
        Drive.until("the invitation", () -> s.a.getSupportFragmentManager().findFragmentByTag("fragment_edit_name") != null
                && s.a.getSupportFragmentManager().findFragmentByTag("fragment_edit_name").getView() != null);
        View invite = s.a.getSupportFragmentManager().findFragmentByTag("fragment_edit_name").getView();
        // The inviter's name and the invite text together form the sentence shown to the user.
        assertEquals("Kim has invited you to play Spades", ((TextView) invite.findViewById(R.id.name)).getText() + " "
                + ((TextView) invite.findViewById(R.id.inviteText)).getText());
        return invite;
    }

    @Test
    public void acceptingAGoogleInvitationJoinsTheRoomsGame() throws Exception {
        signInWithGoogle();
        // the inviter's app opened the room's table for both players
        try (Socket inviter = new Socket("127.0.0.1", server.port())) {
            // A raw socket plays the inviter's app and sends one JSON line that opens the room's
            // custom game for both player ids.
            inviter.getOutputStream().write(("{\"r_t\":\"custom_game\",\"r_cid\":\"kim\",\"online_name\":\"Kim\","
                    + "\"roomId\":\"room-kim\",\"player_ids\":[\"kim\",\"g1001\"]}\n").getBytes("UTF-8"));
            // Reading the server's one-line reply makes sure the room exists before the invite is
            // accepted.
            new java.io.BufferedReader(new java.io.InputStreamReader(inviter.getInputStream(), "UTF-8")).readLine();
            inviteDialog("room-kim").findViewById(R.id.acceptButton).performClick();
            // The socket stays open through this wait, because try-with-resources closes it only
            // after the game is dealt.
            Drive.until("the room's game", () -> !shows(R.id.mainView) && s.dealt());
        }
    }

    @Test
    public void decliningAGoogleInvitationDeclinesIt() throws Exception {
        signInWithGoogle();
        inviteDialog("room-lee").findViewById(R.id.declineButton).performClick();
        // The room of the last declined invitation must be the one shown.
        assertEquals("room-lee", Games.RealTimeMultiplayer.declined.get(Games.RealTimeMultiplayer.declined.size() - 1));
    }

    /** Google's push service delivers an invite to the app's receiver, and Android runs the service it starts. */
    Notification pushInvite(String payload) {
        Application app = RuntimeEnvironment.getApplication();
        // Clearing the started services makes getNextStartedService return the service started by
        // this broadcast.
        shadowOf(app).clearStartedServices();
        app.sendOrderedBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .putExtra("invite_title", "Spades").putExtra("invite_message", "Kim invites you").putExtra("payload", payload), null);
        // Idling the main looper runs the receiver, which starts the push intent service.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        // Robolectric does not run started services, so the service is built from the captured
        // intent and its handler is called directly.
        Robolectric.buildIntentService(GcmIntentService.class, shadowOf(app).getNextStartedService()).create().handleIntent();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Returns the invite notification, or null when none was posted.
        return shadowOf(nm).getNotification(GcmIntentService.NOTIFICATION_ID);
    }

    @Test
    public void joinGameOnAPushedInviteJoinsThePayloadsGame() throws Exception {
        // Waits for push registration to finish, so the server's stored id can be checked at the
        // end.
        Drive.until("the push registration", () -> !s.a.msging.getRegId().equals("google/"));
        Notification n = pushInvite("{\"gameUUID\":\"table1\",\"playerUID\":\"p1\"}");
        assertEquals("Decline Join Game", n.actions[0].title + " " + n.actions[1].title);
        // Delivers the Join action's saved intent to the activity, as a tap on that action would.
        s.a.onNewIntent(shadowOf(n.actions[1].actionIntent).getSavedIntent());
        Drive.until("the payload's game", () -> !shows(R.id.mainView) && s.dealt());
        // Joining must also register this device's push id with the server.
        assertTrue(server.cloudIds.containsValue(s.a.msging.getRegId()));
    }

    @Test
    public void aPushWithoutPayloadPostsNothing() throws Exception {
        // A push without a payload must post no notification.
        assertEquals(null, pushInvite(null));
    }

    @Test
    public void declineOnAPushedInviteCancelsTheNotification() throws Exception {
        Notification n = pushInvite("{\"gameUUID\":\"table1\",\"playerUID\":\"p1\"}");
        // The Decline action starts a service rather than the activity, and that service is run
        // directly, as above.
        assertTrue(shadowOf(n.actions[0].actionIntent).isServiceIntent());
        Robolectric.buildIntentService(DeclineInviteIntentService.class, shadowOf(n.actions[0].actionIntent).getSavedIntent())
                .create().handleIntent();
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(null, shadowOf(nm).getNotification(GcmIntentService.NOTIFICATION_ID));
    }
}
