/*
 * Adapts two parallel string arrays into list rows, showing line1[i] and line2[i] in a recycled
 * two-line row.
 */
package com.allatra.GameEngine2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.allatra.gameengine.R;

public class TwoLineAdapter extends BaseAdapter {
	private String[] line1;
	private String[] line2;
	private Context context;

	public TwoLineAdapter(Context context, String[] line1, String[] line2) {
		this.context = context;
		this.line1 = line1;
		this.line2 = line2;
	}

	@Override
	public int getCount() {
		// The row count comes from line1 alone, so line2 must hold at least as many entries for
		// getView to fill every row.
		return line1.length;
	}

	@Override
	public Object getItem(int position) {
		// The item is the first-line text only.
		return line1[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View twoLineListItem;

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			twoLineListItem = inflater.inflate(R.layout.simple_list2, null);
		} else {
			twoLineListItem = convertView;
		}

		TextView text1 = (TextView) twoLineListItem.findViewById(R.id.listtext1);
		TextView text2 = (TextView) twoLineListItem.findViewById(R.id.listtext2);

		text1.setText(line1[position]);
		text2.setText(line2[position]);

		return twoLineListItem;
	}
}
