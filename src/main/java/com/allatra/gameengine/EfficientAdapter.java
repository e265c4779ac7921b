/*
 * Backs the lobby's game list: setList swaps in the games, and getView shows each one's name and
 * description in a simple_list2 row.
 */
package com.allatra.gameengine;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.allatra.android.net.GameInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The lobby's list of games: each row shows a game's name and description.
 */
public class EfficientAdapter extends BaseAdapter {
	Context context;
	List<GameInfo> list = new ArrayList<GameInfo>();

	public EfficientAdapter(Context context) {
		this.context = context;
	}

	public void setList(List<GameInfo> games) {
		// Copies the given list, so later changes to the caller's list reach the rows only through
		// another setList; notifyDataSetChanged then redraws the list.
		list = new ArrayList<GameInfo>(games);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		// Rows are recycled; only a missing one is inflated.
		if (row == null) {
			row = LayoutInflater.from(context).inflate(R.layout.simple_list2, parent, false);
		}
		GameInfo info = list.get(position);
		((TextView) row.findViewById(R.id.listtext1)).setText(info.name);
		((TextView) row.findViewById(R.id.listtext2)).setText(info.desc);
		return row;
	}
}
