// Stand-in for the online game server (a game's server is not rebuilt): a plain server on a loopback port
// that speaks the app's protocol, one JSON text a line, over Netty 3. It keeps a lobby of Spades tables;
// each table is run by the project's own SpadesGameController, with joined players in their seats and
// SpadesStrategy robots in the empty ones; a Google room's custom_game opens a table for the room's players. Start: java gameserver.StandInGameServer [port] [game length]
package gameserver;

import com.allatra.common.game.Connection;
import com.allatra.common.game.GameController;
import com.allatra.common.game.MessageData;
import com.allatra.spades.SpadesGameController;
import com.allatra.spades.SpadesGameModel;
import com.allatra.spades.SpadesStrategy;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import org.jboss.netty.bootstrap.ServerBootstrap;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelUpstreamHandler;
import org.jboss.netty.channel.socket.nio.NioServerSocketChannelFactory;
import org.jboss.netty.handler.codec.frame.DelimiterBasedFrameDecoder;
import org.jboss.netty.handler.codec.frame.Delimiters;
import org.jboss.netty.handler.codec.string.StringDecoder;
import org.jboss.netty.handler.codec.string.StringEncoder;
import org.jboss.netty.util.CharsetUtil;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StandInGameServer {
    /** Status of a seat in a pending table's GameInfo. */
    static final int SEAT_READY = 2;

    final int gameLength;
    /** Logins from an older app version are told to upgrade. */
    public int minVersion = 0;
    final Map<String, Table> tables = new LinkedHashMap<String, Table>();
    /** The channel and table of each client id. */
    final Map<String, Channel> channels = new ConcurrentHashMap<String, Channel>();
    final Map<String, Table> seated = new ConcurrentHashMap<String, Table>();
    /** Each client's push registration id, from its login. */
    public final Map<String, String> cloudIds = new ConcurrentHashMap<String, String>();
    int nextTable = 1;
    ServerBootstrap bootstrap;
    Channel listening;

    public StandInGameServer(int gameLength) {
        this.gameLength = gameLength;
        newTable(1);
        newTable(2);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        int length = args.length > 1 ? Integer.parseInt(args[1]) : 500;
        StandInGameServer server = new StandInGameServer(length);
        server.start(port);
        System.out.println("stand-in game server on 127.0.0.1:" + server.port());
    }

    public void start(int port) {
        bootstrap = new ServerBootstrap(new NioServerSocketChannelFactory(
                Executors.newCachedThreadPool(), Executors.newCachedThreadPool()));
        bootstrap.setPipelineFactory(new ChannelPipelineFactory() {
            public ChannelPipeline getPipeline() {
                return Channels.pipeline(
                        new DelimiterBasedFrameDecoder(1 << 20, Delimiters.lineDelimiter()),
                        new StringDecoder(CharsetUtil.UTF_8), new StringEncoder(CharsetUtil.UTF_8),
                        new Handler());
            }
        });
        listening = bootstrap.bind(new InetSocketAddress("127.0.0.1", port));
    }

    public int port() {
        return ((InetSocketAddress) listening.getLocalAddress()).getPort();
    }

    public void stop() {
        listening.close().awaitUninterruptibly();
        bootstrap.releaseExternalResources();
    }

    synchronized Table newTable(int humans) {
        Table t = new Table("table" + nextTable++, humans);
        tables.put(t.id, t);
        return t;
    }

    static void send(Channel channel, JSONObject msg) {
        if (channel != null && channel.isConnected()) {
            channel.write(msg.toString() + "\n");
        }
    }

    synchronized JSONObject list() throws JSONException {
        JSONArray games = new JSONArray();
        for (Table t : tables.values()) {
            if (!t.started && !t.room) {
                games.put(new JSONObject().put("name", t.name()).put("summary", t.summary()).put("gameId", t.id));
            }
        }
        return new JSONObject().put(MessageData.MSG_TYPE, MessageData.COMMAND_LISTGAMES).put("gameList", games);
    }

    /** One client's messages. */
    class Handler extends SimpleChannelUpstreamHandler {
        @Override
        public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) throws Exception {
            String text = ((String) e.getMessage()).trim();
            if (text.isEmpty() || text.equals("ping")) {
                return;
            }
            JSONObject msg = new JSONObject(text);
            String type = msg.getString(MessageData.MSG_TYPE);
            String client = msg.optString(MessageData.MSG_CLIENT_ID, null);
            Channel channel = e.getChannel();
            if (client != null) {
                channels.put(client, channel);
            }
            Table table = client == null ? null : seated.get(client);
            if (type.equals(MessageData.COMMAND_LOGIN) && msg.optInt("app_version", 0) < minVersion) {
                send(channel, new JSONObject().put(MessageData.MSG_TYPE, MessageData.COMMAND_UPGRADE));
            } else if (type.equals(MessageData.COMMAND_LOGIN)) {
                cloudIds.put(client, msg.optString(MessageData.MSG_CLOUDID));
                JSONObject reply = new JSONObject().put(MessageData.MSG_TYPE, MessageData.COMMAND_LOGIN);
                if (table != null && table.started) {
                    reply.put("game_id", table.id);
                }
                send(channel, reply);
            } else if (type.equals(MessageData.COMMAND_LISTGAMES)) {
                send(channel, list());
            } else if (type.equals(MessageData.COMMAND_JOIN)) {
                Table t;
                synchronized (StandInGameServer.this) {
                    t = tables.get(msg.getString(MessageData.MSG_DATA));
                }
                if (t != null) {
                    t.join(client, msg.optString("online_name", "Player"));
                }
            } else if (type.equals("custom_game")) {
                // a Google room: a table for the room's players, joined by its creator; the invited join it by the room id
                Table t;
                synchronized (StandInGameServer.this) {
                    t = tables.get(msg.getString("roomId"));
                    if (t == null) {
                        JSONArray ids = msg.optJSONArray("player_ids");
                        t = new Table(msg.getString("roomId"), ids == null ? 1 : ids.length());
                        t.room = true;
                        tables.put(t.id, t);
                    }
                }
                t.join(client, msg.optString("online_name", "Player"));
            } else if (type.equals(MessageData.COMMAND_LEAVE)) {
                // the leave of a pending table carries no client id: find the sender by its channel
                for (Map.Entry<String, Channel> c : channels.entrySet()) {
                    if (c.getValue() == channel && seated.get(c.getKey()) != null) {
                        seated.get(c.getKey()).leave(c.getKey());
                    }
                }
            } else if (type.equals(MessageData.COMMAND_PLAY) && table != null) {
                msg.put(MessageData.MSG_SRC, client);
                table.post(msg);
            } else if (type.equals(MessageData.COMMAND_CHAT) && table != null) {
                table.chat(client, msg.getString(MessageData.MSG_DATA));
            } else if (type.equals(MessageData.COMMAND_BACK)) {
                if (table != null && table.started) {
                    table.post(new JSONObject().put(MessageData.MSG_TYPE, MessageData.COMMAND_BACK)
                            .put(MessageData.MSG_SRC, client));
                } else {
                    send(channel, list());
                }
            }
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) {
            e.getChannel().close();
        }
    }

    /** A table: its seats, and once they fill, a game run by SpadesGameController. */
    class Table {
        final String id;
        final int humans;
        final List<String> clients = new ArrayList<String>();
        final List<String> names = new ArrayList<String>();
        SpadesGameController controller;
        boolean started;
        boolean over;
        boolean room;

        Table(String id, int humans) {
            this.id = id;
            this.humans = humans;
        }

        String name() {
            return "Spades " + id.replaceAll("\\D", "");
        }

        String summary() {
            return humans == 1 ? "You and three robots" : humans + " players and " + (4 - humans) + " robots";
        }

        synchronized void join(String client, String name) throws JSONException {
            if (started || clients.contains(client)) {
                return;
            }
            clients.add(client);
            names.add(name);
            seated.put(client, this);
            JSONObject info = new JSONObject().put("numPlayers", 4).put("gameName", name()).put("summary", summary());
            JSONArray players = new JSONArray();
            JSONArray status = new JSONArray();
            for (String n : names) {
                players.put(n);
                status.put(SEAT_READY);
            }
            info.put("players", players).put("status", status);
            for (String c : clients) {
                send(channels.get(c), new JSONObject().put(MessageData.MSG_TYPE, MessageData.COMMAND_JOIN).put("GameInfo", info));
            }
            if (clients.size() == humans) {
                start();
            }
        }

        synchronized void leave(String client) throws JSONException {
            if (!started && clients.remove(client)) {
                names.remove(clients.size());
                seated.remove(client);
                send(channels.get(client), new JSONObject().put(MessageData.MSG_TYPE, MessageData.COMMAND_LEAVE));
            }
        }

        void start() throws JSONException {
            started = true;
            if (!room) {
                newTable(humans);
            }
            controller = new SpadesGameController();
            SpadesGameModel rules = controller.createModel();
            rules.gameOverScore = gameLength;
            rules.passing = SpadesGameModel.kPassNone;
            controller.setGameModel(rules);
            controller.timeoutDuration = 0;
            List<Connection> seats = new ArrayList<Connection>();
            for (int i = 0; i < 4; i++) {
                seats.add(i < clients.size() ? new PlayerSeat(clients.get(i), names.get(i)) : new RobotSeat(i));
            }
            controller.init(seats);
            for (Connection seat : seats) {
                seat.connect();
            }
            post(null);
        }

        /** Runs a message through the controller on the engine's executor, as LocalGame does. */
        void post(final JSONObject msg) {
            GameController.timeoutController.execute(new Runnable() {
                public void run() {
                    try {
                        synchronized (Table.this) {
                            if (over) {
                                return;
                            }
                            if (msg == null) {
                                controller.startGame();
                            } else {
                                controller.processMessage(msg);
                            }
                            if (controller.getGameModel().isGameOver()) {
                                end();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        void end() {
            over = true;
            controller.cancelTimeout();
            for (String c : clients) {
                seated.remove(c);
            }
            synchronized (StandInGameServer.this) {
                tables.remove(id);
            }
        }

        void chat(String from, String text) throws JSONException {
            for (String c : clients) {
                send(channels.get(c), new JSONObject().put(MessageData.MSG_TYPE, MessageData.COMMAND_CHAT)
                        .put(MessageData.MSG_SRC, from).put(MessageData.MSG_DATA, text));
            }
        }

        /** A joined player's seat: each board goes to the player's channel, addressed to the player. */
        class PlayerSeat extends Connection {
            final String name;

            PlayerSeat(String client, String name) {
                super(new SpadesStrategy(), false, controller.createModel(), GameController.timeoutController);
                this.mId = client;
                this.name = name;
            }

            @Override
            public String getName() {
                return name;
            }

            @Override
            public synchronized void receiveMessage(JSONObject board) {
                try {
                    JSONObject copy = new JSONObject(board.toString());
                    copy.put(MessageData.MSG_TYPE, MessageData.COMMAND_PLAY).put(MessageData.MSG_DST, mId)
                            .put(MessageData.MSG_SRC, id);
                    send(channels.get(mId), copy);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        /** An empty seat, played by SpadesStrategy. */
        class RobotSeat extends Connection {
            RobotSeat(int seat) {
                super(new SpadesStrategy(), true, controller.createModel(), GameController.timeoutController);
                this.mId = id + "/robot" + seat;
            }

            @Override
            public String getName() {
                return "Robot";
            }

            @Override
            public synchronized void sendMessage(JSONObject msg) {
                post(msg);
            }
        }
    }
}
