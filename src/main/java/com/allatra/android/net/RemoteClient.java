/*
 * Runs a client connection to a game server, fed by a queue of JSON messages that the public
 * methods build and enqueue. startRunning() or setup() starts a thread in run(), which checks
 * connectivity, connects through Netty to host:port, then takes messages off the queue and writes
 * each as text, sending a ping when the queue stays empty. RemoteClientHandler receives the
 * replies, keeps the time of the last one in lastMsgTime, and routes replies that carry a
 * commandId back to processCommand(). disconnect() and the error paths set done, which ends the
 * loop. The Context c must be set before run() or login() is called, and login() stores the
 * clientId that later messages carry.
 */
package com.allatra.android.net;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;

import com.allatra.android.logger.AppLog;
import com.allatra.common.game.MessageData;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomEntity;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.jboss.netty.bootstrap.ClientBootstrap;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.socket.nio.NioClientSocketChannelFactory;
import org.json.JSONException;
import org.json.JSONObject;

public class RemoteClient implements Runnable
{
    /**
     * Receives status, error and game callbacks; set through setup() or setHandler().
     */
    private RemoteGameInterface mHandler;
    /**
     * Bounded to 100 messages; put() blocks callers while the network thread is not draining it.
     */
    BlockingQueue<JSONObject> workQueue = new ArrayBlockingQueue<JSONObject>(100);
    /**
     * The thread that owns the queue; run() exits once this points at another thread, and
     * shutdown() clears it.
     */
    Thread networkThread;
    /**
     * Read when run() connects, so a change affects only the next connection.
     */
    public String host = "server.example";
    public int port = 8080;
    /**
     * Set by disconnect() and by the error paths, cleared by startRunning(); the send loop stops
     * once it is true.
     */
    private boolean done;
    /**
     * Set by login() and overwritten by RemoteClientHandler whenever an incoming message carries
     * MSG_DST.
     */
    String clientId;
    /**
     * Destination of chat messages sent by sendChat().
     */
    public String gameId;

    private int lastCommandId = 1;
    /**
     * Replies waiting for a handler, keyed by command id; all access synchronizes on the map
     * itself.
     */
    HashMap<Integer,PendingCommand> commandMap = new HashMap<Integer,PendingCommand>();

    /**
     * Assigned by the RemoteClientHandler constructor; run() reads its lastMsgTime to decide
     * between ping and timeout.
     */
    RemoteClientHandler remoteClientHandler;
    /**
     * Default destination for back(); set by setGame() and requestGameList().
     */
    String game;
    /**
     * Added to every message that run() sends with a type, and to the login message.
     */
    String service;
    /**
     * Used for connectivity checks, package info and notifications; must be non-null before run()
     * and login().
     */
    public Context c;
    String authToken;
    String partId;

    public boolean sendCommand(JSONObject command, RemoteCommandHandler handler)
    {
        // Ids start at 1 and only grow. RemoteClientHandler routes a reply here only when its
        // commandId is greater than 0. The id and the map are shared with the network thread.
        int id;
        synchronized (commandMap)
        {
            id = lastCommandId++;
        }
        try
        {
            command.put("commandId",id);
            synchronized (commandMap)
            {
                // The entry is stored before the message is queued, so a fast reply already finds
                // its handler. Ids are handed out in order: the first call gets 1, the next 2. If
                // put("commandId") fails, the id is used up and nothing is stored or sent.
                commandMap.put(id, new PendingCommand(id,handler));
            }
            addToQueue(command);
            return true;
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            return false;
        }
    }
    
    /**
     * Runs on the Netty thread for replies whose commandId is above 0. remove() both fetches and
     * deletes the entry, so each reply reaches its handler once.
     */
    public void processCommand(JSONObject msg)
    {
        try
        {
            int commandId = msg.getInt("commandId");
            // An unknown or already answered commandId gives null here and throws
            // NullPointerException.
            PendingCommand pending;
            synchronized (commandMap)
            {
                pending = commandMap.remove(commandId);
            }
            // The callback runs after the lock is released, so a slow handler does not hold up
            // sendCommand() on other threads.
            pending.handler.onResponse(msg);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Pairs a command id with the callback that receives its reply.
     */
    static class PendingCommand
    {
        
        public PendingCommand(int commandId, RemoteCommandHandler handler)
        {
            this.commandId = commandId;
            this.handler = handler;
        }
        int commandId;
        long timeSubmitted;
        RemoteCommandHandler handler;
    }

    public void setGame(String gametype)
    {
        this.game = gametype;
    }
    
    /**
     * Each call starts a new thread; an older thread sees networkThread changed after its next
     * poll and stops.
     */
    public void startRunning()
    {
        AppLog.log("RemoteClient startRunning");
        done = false;
        networkThread = new Thread(this);
        networkThread.start();
    }

    /**
     * The empty message wakes a thread waiting in poll(); done is checked first, so the loop exits
     * without sending it. Called by RemoteClientHandler on disconnect, on exceptions and on an
     * inactive message.
     */
    public void disconnect()
    {
        AppLog.log("disconnect");
        Log.e("Test","disconnect");
        done = true;
        JSONObject msg = new JSONObject();    
        addToQueue(msg);
    }

    /**
     * Blocks while the queue is full; if interrupted, the message is dropped.
     */
    void addToQueue(JSONObject msg)
    {
        try
        {
            workQueue.put(msg);
        }
        catch (InterruptedException e)
        {
        }
    }

    /**
     * partId is added only when it is non-null; if building the message throws, nothing is queued.
     */
    public void joinGame(String server,String gameId,String playerName,String partId)
    {
        JSONObject msg = new JSONObject();    

        try
        {
            msg.put(MessageData.MSG_DST, server);
            msg.put(MessageData.MSG_TYPE,MessageData.COMMAND_JOIN);
            msg.put(MessageData.MSG_DATA, gameId);
            msg.put(MessageData.MSG_CLIENT_ID, clientId);
            if(partId!=null)
                msg.put("partId", partId);
            msg.put("online_name", playerName);
            addToQueue(msg);
        }
        catch (JSONException e)
        {
        }
    }
    
    public void leaveGame(String server,String gameId)
    {
        JSONObject msg = new JSONObject();    
        try
        {
            msg.put(MessageData.MSG_DST, server);
            msg.put(MessageData.MSG_TYPE,MessageData.COMMAND_LEAVE);
            msg.put(MessageData.MSG_DATA, gameId);
            addToQueue(msg);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * clientId is stored first so that every later message carries it. App name and version come
     * from the PackageManager and are left out if the package is not found.
     */
    public void login(String clientId,String service,String playerName,String cloudId)
    {
        this.clientId = clientId;
        JSONObject msg = new JSONObject();    

        try
        {
            msg.put(MessageData.MSG_DST,"/login");
            msg.put(MessageData.MSG_TYPE,MessageData.COMMAND_LOGIN);
            msg.put(MessageData.AUTH_TOKEN, authToken);
            msg.put(MessageData.MSG_CLIENT_ID, clientId);
            msg.put(MessageData.MSG_CLOUDID, cloudId);
            msg.put("online_name", playerName);
            try
            {
                PackageInfo pInfo = c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
                msg.put("app_name", pInfo.applicationInfo.packageName);
                msg.put("app_version", pInfo.versionCode);
            }
            catch (PackageManager.NameNotFoundException e)
            {
                e.printStackTrace();
            }

            msg.put(MessageData.SERVICE, service);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        // This runs after the catch, so a partly built login message is still queued.
        addToQueue(msg);
    }

    /**
     * The caller's JSON object is changed in place and queued itself, not a copy.
     */
    public void makePlay(String dest,JSONObject data)
    {
        JSONObject msg = data;

        try
        {
            msg.put(MessageData.MSG_DST, dest);
            msg.put(MessageData.MSG_TYPE,MessageData.COMMAND_PLAY);
            msg.put(MessageData.MSG_CLIENT_ID, clientId);
            addToQueue(msg);
        }
        catch (JSONException e)
        {
        }

    }

    /**
     * Records the destination in game, the default that back() falls back to.
     */
    public void requestGameList(String string)
    {
        JSONObject msg = new JSONObject();    

        try
        {
            game = string;

            msg.put(MessageData.MSG_DST, string);
            msg.put(MessageData.MSG_TYPE,MessageData.COMMAND_LISTGAMES);
            msg.put(MessageData.MSG_CLIENT_ID, clientId);
        }
        catch (JSONException e)
        {
        }

        addToQueue(msg);
    }

    /**
     * Body of the network thread. It checks connectivity, connects, sends queued messages until
     * done is set, then closes the channel, releases Netty's executors and clears networkThread.
     */
    public void run()
    {
        AppLog.log("RemoteClient starting");
        // Configure the client.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_FOREGROUND);
        
        ConnectivityManager connec =  (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean hasConnectivity = false;
        if(connec!=null) 
        {
            NetworkInfo netInfo = connec.getActiveNetworkInfo();
            if(netInfo != null && netInfo.isConnected())
                hasConnectivity = true;
        }
        // Clearing networkThread here lets a later setup() start a new thread.
        if(!hasConnectivity)
        {
            networkThread = null;
            AppLog.log("No Connecitivity");
            getHandler().onError(RemoteGameInterface.kErrorNoInternet,"");
            return;
        }
        // The first pool runs Netty's boss threads and the second its worker threads; both are
        // released at the end of run().
        final ClientBootstrap bootstrap = new ClientBootstrap(
                new NioClientSocketChannelFactory(
                        Executors.newCachedThreadPool(),
                        Executors.newCachedThreadPool()));

        // Set up the pipeline factory.
        bootstrap.setPipelineFactory(new RemoteClientPipelineFactory(this));

        if(getHandler() != null)
            getHandler().status(RemoteGameInterface.kProgressConnecting,"");
        // On a reconnect, the previous handler's clock restarts here, so the silence window counts
        // from this attempt.
        if(remoteClientHandler != null)
            remoteClientHandler.lastMsgTime = System.currentTimeMillis();
        ChannelFuture future;
        try
        {
            // An exception from connect() is reported as no internet and ends the thread.
            future = bootstrap.connect(new InetSocketAddress(host, port));
        }
        catch(Exception e)
        {
            AppLog.log("caught exception:" + e.toString());
            networkThread = null;
            done = true;
            getHandler().onError(RemoteGameInterface.kErrorNoInternet,"");
            return;

        }

        // Wait until the connection attempt succeeds or fails.
        final Channel channel = future.awaitUninterruptibly().getChannel();
        if (future.isSuccess())
        {
            AppLog.log("connected");
            // Connectivity is checked again on every pass, so losing the network ends the loop
            // with kErrorNoInternet.
            while(!done)
            {
                try
                {
                    if(connec!=null) 
                    {
                        NetworkInfo netInfo = connec.getActiveNetworkInfo();
                        if(netInfo != null && netInfo.isConnected())
                            hasConnectivity = true;
                        else
                            hasConnectivity = false;
                    }
                    else
                        hasConnectivity = false;
                    if(!hasConnectivity)
                    {
                        done = true;
                        AppLog.log("has connectivity false");
                        try
                        {
                            if(getHandler()!=null)
                                getHandler().onError(RemoteGameInterface.kErrorNoInternet,"");
                        }catch (NullPointerException e){}
                        break;

                    }

                    // Returns null after 59 seconds with nothing queued, which leads to the ping
                    // branch below.
                    JSONObject msg = workQueue.poll(59, TimeUnit.SECONDS);

                    // a thread that setup has replaced since ends here and leaves the queue to the new one
                    if(done || networkThread != Thread.currentThread()) break;
                    else if(getHandler() == null||msg==null||!msg.has(MessageData.MSG_TYPE))
                    {
                        // nothing to send: keep the connection alive unless the server has been silent too long
                        long timeSinceLastMsg = System.currentTimeMillis() - remoteClientHandler.lastMsgTime;
                        // 900000 ms is 15 minutes. Each server message refreshes lastMsgTime, so a
                        // ping goes out about every 59 s until the server has said nothing for 15
                        // minutes; then a timeout is reported.
                        if(timeSinceLastMsg <= 900000)
                        {
                            Log.e("ping","ping");
                            channel.write("ping");
                            continue;
                        }

                        AppLog.log("Timeout ");
                        if(getHandler() != null)
                            getHandler().onError(RemoteGameInterface.kErrorConnectionTimeout,"");
                        done = true;
                        break;
                    }
                    else try
                    {
                        // Login and game-list requests also report progress to the handler before
                        // they are sent.
                        String type = msg.getString(MessageData.MSG_TYPE);
                        if(getHandler()!=null)
                        {
                            if(type.equals(MessageData.COMMAND_LOGIN))
                                getHandler().status(RemoteGameInterface.kProgressAuthenticating,"");
                            else if( type.equals(MessageData.COMMAND_LISTGAMES))
                                getHandler().status(RemoteGameInterface.kRetrievingGameList, "");

                        }
                        msg.put(MessageData.SERVICE,service);
                    }
                    catch (JSONException e1)
                    {
                        e1.printStackTrace();
                        AppLog.log(e1.toString());
                    }
                    // The message is written even when the JSON step above failed.
                    channel.write(msg.toString());

                }
                catch (InterruptedException e)
                {
                    // Reports a timeout but does not set done, so the loop continues.
                    Throwable exception = future.getCause();
                    AppLog.log("InterruptedException " + e.toString() + " " + exception );
                    if(getHandler() != null)
                        getHandler().onError(RemoteGameInterface.kErrorConnectionTimeout,"");

                }
            }

            // Wait until all messages are flushed before closing the channel.
            channel.close().awaitUninterruptibly();
        }
        else
        {

            // The connection attempt itself failed; the cause is logged and a timeout is reported.
            AppLog.log("RemoteClient ending 1 future:" + future.getCause() + " ");
            if(getHandler() != null)
                getHandler().onError(RemoteGameInterface.kErrorConnectionTimeout,"");


        }

        AppLog.log("RemoteClient ending 1 done:" + done + " " );
        
        
        bootstrap.releaseExternalResources();
        // Leaves networkThread null so that setup() will start a new thread.
        shutdown();
    }

    /**
     * Only the network thread itself can clear the field; a call from any other thread changes
     * nothing.
     */
    public void shutdown()
    {
        if(networkThread == Thread.currentThread())
            networkThread = null;
    }

    /**
     * A null identifier falls back to game and is used as both destination and data.
     * RemoteClientHandler calls this after a login that reports a game in progress. Uses put()
     * directly, so it blocks while the queue is full.
     */
    public void back(String identifier)
    {
        JSONObject msg = new JSONObject();    

        try
        {
            if(identifier == null)
                identifier = game;
            msg.put(MessageData.MSG_DST,identifier);
            msg.put(MessageData.MSG_TYPE,MessageData.COMMAND_BACK);
            msg.put(MessageData.MSG_CLIENT_ID, clientId);
            msg.put(MessageData.MSG_DATA,identifier);
            workQueue.put(msg);
        }
        catch (JSONException e)
        {
        }
        catch (InterruptedException e)
        {
        }

    }

    public void setHandler(RemoteGameInterface mHandler)
    {
        this.mHandler = mHandler;
    }

    
    /**
     * Stores the handler and credentials, then starts a thread if none is running or the last one
     * finished. The handler must be non-null in that case, because status() is called on it. An
     * empty token is only logged.
     */
    public void setup(RemoteGameInterface activity,String service,String authToken)
    {
        setHandler(activity);
        if(authToken == null || authToken.length() == 0)
            Log.e("test","test");
        this.authToken = authToken;
        this.service = service;
        if(this.done||this.networkThread==null)
        {    
            AppLog.log("trying to restart");
            getHandler().status(RemoteGameInterface.kProgressConnecting,"");
            startRunning();
        }
    }

    public RemoteGameInterface getHandler()
    {
        return mHandler;
    }

    /**
     * Sent to gameId, so that field must be set for the chat to reach a game.
     */
    public void sendChat(String msg)
    {
        JSONObject chatMsg = new JSONObject();
        try
        {
            chatMsg.put(MessageData.MSG_DST, gameId);
            chatMsg.put(MessageData.MSG_TYPE, MessageData.COMMAND_CHAT);
            chatMsg.put(MessageData.MSG_CLIENT_ID, clientId);
            chatMsg.put(MessageData.MSG_DATA, msg);
            workQueue.put(chatMsg);
        }
        catch (JSONException e)
        {
        }
        catch (InterruptedException e)
        {
        }
    }
    /**
     * Describes a Room to the server: its creator, id and description, the player count and the
     * name of the game class, plus per-participant data from addPlayerInfo(). partId is kept on
     * the client as well.
     */
    public void joinCustomGame(String server,Room room,String playerName,String partId,int numPlayers,Class<?> game_class)
    {
        this.partId = partId;
        JSONObject msg = new JSONObject();    

        try
        {
            msg.put(MessageData.MSG_DST, server);
            msg.put(MessageData.MSG_TYPE,MessageData.COMMAND_CUSTOMGAME);
            msg.put(MessageData.MSG_CLIENT_ID, clientId);
            msg.put("online_name", playerName);
            msg.put("creatorId", room.getCreatorId());
            msg.put("roomId", room.getRoomId());
            msg.put("numPlayers", numPlayers);
            msg.put("gameClass", game_class.getName());
            msg.put("description", room.getDescription());
            msg.put("partId", this.partId);
            addPlayerInfo(msg, room);
            addToQueue(msg);
        }
        catch (JSONException e)
        {
        }
    }
    /**
     * The room must be a RoomEntity or the cast throws. accumulate() stores a single participant's
     * value as a plain value and turns it into an array from the second one on: one player gives
     * "displayNames":"A", two give ["A","B"]. The arrays stay parallel in participant order, and a
     * missing image gives "".
     */
    void addPlayerInfo(JSONObject msg,Room room)  throws JSONException
    {
        
        RoomEntity roomEntity = (RoomEntity)room;
        ArrayList<Participant> participants = roomEntity.getParticipants();
        for(Participant participant: participants)
        {
            msg.accumulate("displayNames", participant.getDisplayName());
            Player p = participant.getPlayer();
            p.getPlayerId();
            participant.getParticipantId();
            msg.accumulate("player_ids", participant.getPlayer().getPlayerId());
            msg.accumulate("status", participant.getStatus());
            String url = "";
            Uri hiResUri= participant.getHiResImageUri();
            if(hiResUri != null)
                 url = hiResUri.toString();
            msg.accumulate("image_uri",url);
            
            Uri iconUri= participant.getIconImageUri();
            url = "";
            if(iconUri != null)
                 url = iconUri.toString();
            msg.accumulate("image_icon_uri",url);
        }
    }
    
    /**
     * Sends the room's creator, id and current participant data to the server.
     */
    public void updateRoomStatus(String server,Room room) 
    {
        JSONObject msg = new JSONObject();    

        try
        {
            msg.put(MessageData.MSG_DST, server);
            msg.put(MessageData.MSG_TYPE,MessageData.COMMAND_CUSTOMSTATUS);
            msg.put(MessageData.MSG_CLIENT_ID, clientId);
            msg.put("creatorId", room.getCreatorId());
            msg.put("roomId", room.getRoomId());
            addPlayerInfo(msg,room);
            addToQueue(msg);
        }
        catch (JSONException e)
        {
        }
    }
    
    /**
     * Forwards an invite to the handler if one is set, otherwise drops it.
     */
    public void handleInvite(JSONObject data, String server, String lobby)
    {
        if(mHandler!=null)
            mHandler.handleInvite(data,server,lobby);
    }

    public boolean getDone()
    {
        return done;
    }
}
