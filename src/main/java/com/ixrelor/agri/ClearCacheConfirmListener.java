package com.ixrelor.agri;

import android.content.DialogInterface;

/** "确定" of the clear-cache dialog: clears the cache (and the favourites when ticked). */
class ClearCacheConfirmListener implements DialogInterface.OnClickListener {
	private final SettingActivity act;

	ClearCacheConfirmListener(SettingActivity act) {
		this.act = act;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		act.clearCache();
	}
}
