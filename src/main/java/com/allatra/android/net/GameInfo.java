/*
 * Holds one game listing entry built from the server's list reply; player limits default to 0 and
 * 4.
 */
package com.allatra.android.net;

public class GameInfo
{
    public String name;
    public String desc;
    public String identifier;
    public int minPlayers = 0;
    public int maxPlayers = 4;
	public int variant;

    public GameInfo(String name,String desc,String identifier)
    {
        this.name = name;
        this.desc = desc;
        this.identifier = identifier;
    }
}
