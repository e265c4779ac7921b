/*
 * Receives Netty events for one RemoteClient and turns server messages into callbacks on its
 * RemoteGameInterface. Each message arrives as a String and is parsed as JSON. Its arrival time
 * goes into lastMsgTime, which the client's send loop reads for its timeout, and any MSG_DST it
 * carries becomes the clientId. Replies with a commandId above 0 go to processCommand(); the rest
 * are dispatched by MSG_TYPE. Disconnects and exceptions call disconnect() to stop the send loop,
 * and play messages that arrive with no interface set post or cancel a turn notification.
 */
package com.allatra.android.net;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.allatra.common.game.MessageData;
import com.allatra.gameengine.GameService;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jboss.netty.channel.ChannelEvent;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelUpstreamHandler;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemoteClientHandler extends SimpleChannelUpstreamHandler {

    private static final Logger logger = Logger.getLogger(RemoteClientHandler.class.getName());

    private RemoteClient mHandler;
    /**
     * Registers itself on the client, replacing any earlier handler, so run() reads this
     * instance's clock.
     */
    public RemoteClientHandler(RemoteClient handler) {

        this.mHandler = handler;
        mHandler.remoteClientHandler = this;
    }
    /**
     * Holds Integer.MAX_VALUE until the first message arrives, then the time of the latest one.
     */
    public long lastMsgTime = Integer.MAX_VALUE;
    public String lastPlay;
    /**
     * Set by an inactive message so that the disconnect that follows is not reported as a lost
     * connection.
     */
    boolean closing = false;
    @Override
    public void channelConnected(ChannelHandlerContext ctx, ChannelStateEvent e) throws Exception
    {
    }

    /**
     * disconnect() queues a wake-up for the send loop; the error is reported only if the server
     * did not close the session itself.
     */
    @Override
    public void channelDisconnected(ChannelHandlerContext ctx, ChannelStateEvent e) throws Exception
    {
        mHandler.disconnect();
        if(!closing && mHandler!=null && mHandler.getHandler()!=null)
            mHandler.getHandler().onError(RemoteGameInterface.kErrorLostConnection,"");
    }
    
    /**
     * Only a ConnectException is reported, as kErrorConnectionFailure; every exception stops the
     * send loop and closes the channel.
     */
    @Override
    public void exceptionCaught(
            ChannelHandlerContext ctx, ExceptionEvent e) {
        logger.log(
                Level.WARNING,
                "Unexpected exception from downstream.",
                e.getCause());
        mHandler.disconnect();
        if(e.getCause() instanceof ConnectException && mHandler!=null && mHandler.getHandler()!=null)
                 mHandler.getHandler().onError(RemoteGameInterface.kErrorConnectionFailure, "");
        
        e.getChannel().close();
    }

    /**
     * Logs state events, then lets the superclass dispatch the event to the overrides in this
     * class.
     */
    @Override
    public void handleUpstream(ChannelHandlerContext ctx, ChannelEvent e)
    throws Exception {
        if (e instanceof ChannelStateEvent) {
            logger.info(e.toString());
        }
        super.handleUpstream(ctx, e);
    }

    @Override
    public void messageReceived(ChannelHandlerContext ctx, MessageEvent e)
    {
        try
        {
            lastMsgTime = System.currentTimeMillis();
            // The cast requires the pipeline to deliver each message as a String.
            JSONObject response = new JSONObject((String)e.getMessage());
            if(response.has(MessageData.MSG_DST))
                mHandler.clientId = response.getString(MessageData.MSG_DST);
            // optInt gives -1 when commandId is absent. For example, {"commandId":3} goes to
            // processCommand(), while a missing id or 0 is dispatched by type. Unknown types are
            // ignored.
            int commandId = response.optInt("commandId",-1);
            if(commandId>0)
            {
                mHandler.processCommand(response);
            }
            else
            {
                String type = response.getString(MessageData.MSG_TYPE);
                if( type.equals(MessageData.COMMAND_LISTGAMES))
                    handleListGames(response);
                else if( type.equals(MessageData.COMMAND_LOGIN))
                {
                    handleLogin(response);
                }
                else if(type.equals(MessageData.COMMAND_JOIN))
                {
                    handleJoin(response);
                }
                else if(type.equals(MessageData.COMMAND_LEAVE))
                {
                    handleLeave(response);
                }
                else if( type.equals(MessageData.COMMAND_PLAY))
                {
                    lastPlay = (String)e.getMessage();
                    handlePlay(response);
                }
                else if( type.equals(MessageData.COMMAND_UPGRADE))
                {
                    handleUpgrade(response);
                }
                else if( type.equals(MessageData.COMMAND_CHAT))
                {
                    handleChat(response);
                }
                else if(type.equals(MessageData.COMMAND_INACTIVE))
                {
                    // closing is set before disconnect() so that channelDisconnected() does not
                    // also report an error.
                    closing = true;
                    mHandler.disconnect();
                    if(mHandler!=null && mHandler.getHandler()!=null)
                        mHandler.getHandler().disconnected();
                }
            }
        }
        catch (JSONException e1)
        {
            // Malformed JSON or a missing type is logged together with the raw text and otherwise
            // ignored.
            e1.printStackTrace();
            Log.e("invalid Mesage",(String)e.getMessage());
        }

    }

    private void handleUpgrade(JSONObject response) {
        if(mHandler == null || mHandler.getHandler() == null)
            return;
        else
            mHandler.getHandler().mustUpgrade();
    }

    /**
     * A missing "GameInfo" throws before the null checks; messageReceived catches it.
     */
    private void handleJoin(JSONObject response) throws JSONException {
        JSONObject gameInfo = response.getJSONObject("GameInfo");
        if(mHandler == null || mHandler.getHandler() == null)
            return;
        else
            mHandler.getHandler().pendingGameUpdate(gameInfo);
    }

    private void handleLeave(JSONObject response) throws JSONException {
        if(mHandler == null || mHandler.getHandler() == null)
            return;
        else
            mHandler.getHandler().pendingGameLeave();
    }

    private void handleChat(JSONObject response) throws JSONException {
        if(mHandler == null || mHandler.getHandler() == null)
            return;
        else
            mHandler.getHandler().receivedChat(response.getString(MessageData.MSG_SRC),response.getString(MessageData.MSG_DATA));
    }

    /**
     * Each entry needs name, summary and gameId, or the whole list is dropped. For example,
     * [{"name":"A","summary":"s","gameId":"g1"}] gives one GameInfo("A","s","g1") with the default
     * player limits.
     */
    private void handleListGames(JSONObject response) throws JSONException
    {
        List<GameInfo> games = new ArrayList<GameInfo>();
        JSONArray gameList = response.getJSONArray("gameList");

        for(int i = 0; i < gameList.length(); i++)
        {
            JSONObject info = gameList.getJSONObject(i);
            String mName = info.getString("name");
            String mDesc = info.getString("summary");
            String mIdentifier = info.getString("gameId");
            
            games.add(new GameInfo(mName,mDesc,mIdentifier));
        }

        if(mHandler == null || mHandler.getHandler() == null)
        {

            return;
        }
        else
        {
            mHandler.getHandler().gameList(games);
        }
    }

    /**
     * optString gives "" when game_id is absent, so inGame is false. A non-empty id reports
     * connected(true) and then asks to return to that game through back().
     */
    private void handleLogin(JSONObject response)
    {
        String identifier = response.optString("game_id");
        boolean inGame = (identifier!=null && identifier.length()>0);
        if(mHandler != null && mHandler.getHandler() != null)
            mHandler.getHandler().connected(inGame);
        if(inGame)
            mHandler.back(identifier);
    }
    /**
     * Passes an invite, with its server and lobby, on to the client.
     */
    private void handleInviteGame(JSONObject response,String server,String lobby)
    {
        mHandler.handleInvite(response,server,lobby);
    }

    /**
     * Stamps the receive time. With an interface set, the play is delivered and turn notification
     * 5500 is cleared. With no interface and currentPlayer >= 0, the id at that index in mIds is
     * compared with clientId. For example, currentPlayer 2, mIds ["a","b","me"] and clientId "me"
     * post the notification; any other id cancels it.
     */
    private void handlePlay(JSONObject response)
    {
        try {
            response.put(MessageData.RECEIVED_TIME, System.currentTimeMillis());
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
		if(mHandler!=null && mHandler.getHandler()!=null)
		{
            mHandler.getHandler().gamePlay(response);
            NotificationManager mNotificationManager;
            mNotificationManager = (NotificationManager) mHandler.c.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.cancel(5500);

		}
		else if(response.has("currentPlayer"))
    	{
			try
		    {
	    		int currentPlayer = response.getInt("currentPlayer");
				if(currentPlayer>=0)
				{
					JSONArray mIds =  response.getJSONArray("mIds");
					String currentPlayerId = mIds.getString(currentPlayer);
					NotificationManager mNotificationManager;
					if(currentPlayerId.equals(mHandler.clientId))
					{
						SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mHandler.c);
						// Sound and vibration are on unless the user's preferences turn them off.
						boolean alertSound = prefs.getBoolean("soundWhenTurn",true);
						boolean alertVibrate = prefs.getBoolean("vibrateWhenTurn",true);
						mNotificationManager = (NotificationManager) mHandler.c.getSystemService(Context.NOTIFICATION_SERVICE);
						int icon = GameService.icon;
						CharSequence tickerText = "Spades. Your turn";
						long when = System.currentTimeMillis();

						Notification notification = new Notification(icon, tickerText, when);

						Context context = mHandler.c.getApplicationContext();
						CharSequence contentTitle = "Spades";
						CharSequence contentText = "It is your turn to play.";
						Intent notificationIntent = new Intent(mHandler.c, GameService.intentClass);
						// Tapping the notification opens GameService.intentClass.
						PendingIntent contentIntent = PendingIntent.getActivity(mHandler.c, 0, notificationIntent, 0);

						notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
						if(alertSound)
						    notification.defaults |= Notification.DEFAULT_SOUND;
						if(alertVibrate)
						    notification.defaults |= Notification.DEFAULT_VIBRATE;

						 notification.flags |= Notification.FLAG_AUTO_CANCEL;
						mNotificationManager.notify(5500, notification);
					}
					else
					{
						mNotificationManager = (NotificationManager) mHandler.c.getSystemService(Context.NOTIFICATION_SERVICE);
						mNotificationManager.cancel(5500);
					}
				}
			}
		    catch (JSONException e)
		    {
			    e.printStackTrace();
		    }
    	}
    }
	
}
