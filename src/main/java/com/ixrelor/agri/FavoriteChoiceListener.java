/*
 * Sends the chosen favourites entry to its screen and passes the entry's label as the "name"
 * extra.
 */
package com.ixrelor.agri;

import android.content.DialogInterface;
import android.content.Intent;

/** The favourites dialog: 信息收藏 opens the favourite news, 栏目收藏 the favourite channels. */
class FavoriteChoiceListener implements DialogInterface.OnClickListener {
	private final SettingActivity act;
	private final CharSequence[] items;

	FavoriteChoiceListener(SettingActivity act, CharSequence[] items) {
		this.act = act;
		this.items = items;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		// Only choices 0 and 1 open a screen; any other index just closes the dialog.
		if (which == 0) {
			act.startActivity(new Intent(act, FavNewsActivity.class).putExtra("name", items[0].toString()));
		} else if (which == 1) {
			act.startActivity(new Intent(act, FavChannelActivity.class).putExtra("name", items[1].toString()));
		}
	}
}
