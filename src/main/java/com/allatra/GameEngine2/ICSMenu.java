package com.allatra.GameEngine2;

import android.app.Activity;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

/**
 * The options menu as a pop-up under a button, for screens with no menu key.
 */
public class ICSMenu {
	public static void doMenu(final Activity activity, View anchor) {
		PopupMenu popup = new PopupMenu(activity, anchor);
		// The pop-up is filled by the activity's own options menu, so its items and their handling
		// match the menu-key path.
		activity.onCreateOptionsMenu(popup.getMenu());
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				return activity.onOptionsItemSelected(item);
			}
		});
		popup.show();
	}
}
