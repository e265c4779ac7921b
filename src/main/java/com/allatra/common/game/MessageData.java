/*
 * Holds the shared JSON vocabulary of the game protocol: MSG_* and the other key constants name
 * fields inside a message, and COMMAND_* constants are the values the MSG_TYPE field takes.
 * Connection reads MSG_TYPE to tell chat from other messages, and sendPlay tags plays with
 * COMMAND_PLAY.
 */
package com.allatra.common.game;

public class MessageData {

    static public String COMMAND_LOGIN = "login";
    static public String COMMAND_DISCONNECT = "bye";
    static public String COMMAND_JOIN = "join";
    static public String COMMAND_LEAVE = "leave";
    static public String COMMAND_LISTGAMES = "list";
    static public String COMMAND_PLAY = "play";
    public static final String COMMAND_CUSTOMGAME = "custom_game";
    public static final String COMMAND_INVITEGAME = "invite_game";
    public static final String COMMAND_CUSTOMSTATUS = "room_status";
    public static final String COMMAND_CHAT = "chat";
    static public String COMMAND_BACK = "back";
    public static final String COMMAND_INACTIVE = "inactive";
    static public String MSG_TYPE = "r_t";
    static public String MSG_DST = "r_d";
    /**
     * The sender key is the same "id" field that sendPlay fills with the connection id.
     */
    static public String MSG_SRC = "id";
    static public String MSG_STATUS = "r_st";
    static public String MSG_DATA = "r_data";
    static public String MSG_CLIENT_ID = "r_cid";
    static public String MSG_UUID = "r_UUID";
    static public String MSG_CLOUDID = "cloud";
    public static final String COMMAND_UPGRADE = "upgrade";
    public static final String COMMAND_AWAY = "away";
    public static final String COMMAND_SERVER_NOTIFY = "notify";
    public static final String RECEIVED_TIME = "recevied_time";
    public static final String SERVICE = "service";
    public static final String AUTH_TOKEN = "auth";
}
