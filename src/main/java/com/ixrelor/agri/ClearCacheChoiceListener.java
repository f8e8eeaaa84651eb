package com.ixrelor.agri;

import android.content.DialogInterface;

/** The "是否也清除收藏信息？" tick of the clear-cache dialog: remembered in pending. */
class ClearCacheChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
	private final SettingActivity act;

	ClearCacheChoiceListener(SettingActivity act) {
		this.act = act;
	}

	@Override
	public void onClick(DialogInterface dialog, int which, boolean isChecked) {
		act.pending = isChecked;
	}
}
