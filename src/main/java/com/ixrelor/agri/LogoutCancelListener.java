package com.ixrelor.agri;

import android.content.DialogInterface;

/** "取消" of the logout dialog: keeps the account. */
class LogoutCancelListener implements DialogInterface.OnClickListener {
	private final SettingActivity act;

	LogoutCancelListener(SettingActivity act) {
		this.act = act;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
