/*
 * Backs a list of JSON person rows: add appends an object, and getView fills an invited_friend row
 * with its name and picture.
 */
package com.allatra.GameEngine2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.allatra.gameengine.R;
import com.androidquery.AQuery;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Rows of JSON people: the "name" as text and the "pic_square" picture, loaded lazily with AQuery.
 */
public class LazyImageJSONAdapter extends BaseAdapter {
	Context context;
	List<JSONObject> items = new ArrayList<JSONObject>();

	public LazyImageJSONAdapter(Context context) {
		this.context = context;
	}

	public void add(JSONObject item) {
		items.add(item);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		// A recycled row is reused; only a missing one is inflated.
		if (row == null) {
			row = LayoutInflater.from(context).inflate(R.layout.invited_friend, parent, false);
		}
		JSONObject item = items.get(position);
		AQuery aq = new AQuery(row);
		aq.id(R.id.text1).text(item.optString("name", ""));
		// The second line is always blanked, so a reused row shows no earlier text.
		aq.id(R.id.text2).text("");
		String picture = item.optString("pic_square", null);
		// Objects without pic_square leave the icon as it is; otherwise AQuery fetches the picture
		// with its memory and file caches enabled.
		if (picture != null) {
			aq.id(R.id.icon).image(picture, true, true);
		}
		return row;
	}
}
