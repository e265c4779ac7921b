/*
 * Two LRU caches keyed by player id, one for display names and one for icon bitmaps. Each cache
 * holds at most 12 entries, and a get returns null on a miss.
 */
package com.allatra.social;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

public class PlayerCache {
	LruCache<String,String> nameCache = new LruCache<String,String>(12);
	LruCache<String,Bitmap> iconCache = new LruCache<String,Bitmap>(12);
	String getName(String id){
		return nameCache.get(id);
	}
	Bitmap getIcon(String id){
		return iconCache.get(id);
	}
	void addName(String id,String name){
		nameCache.put(id, name);
	}
	void addIcon(String id,Bitmap icon){
		iconCache.put(id, icon);
	}

}
