/*
 * Static map from player id to name and avatar, shared by all callers. addPlayer replaces any
 * earlier entry with the same id, and getUser returns null for unknown ids.
 */
package com.allatra.android.cardgame;

import android.graphics.Bitmap;

import java.util.HashMap;

public class UserInfo {
		public static class Info{
		public String id;
		public String name;
		public Bitmap avatar;
	}
	
	static HashMap<String, Info> data=new HashMap<String, Info>();
	
	public static void addPlayer(String id, String name, Bitmap b){
		Info i =new Info();
		i.id=id;
		i.name=name;
		i.avatar=b;	
		data.put(i.id, i);
	}
	
	public static Info getUser(String id){
		return data.get(id);		
	}
}
