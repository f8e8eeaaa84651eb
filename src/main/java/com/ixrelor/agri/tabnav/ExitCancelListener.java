package com.ixrelor.agri.tabnav;

import android.content.DialogInterface;

/** "取消" in the exit dialog: the app stays. */
class ExitCancelListener implements DialogInterface.OnClickListener {
	ExitCancelListener(MainTabActivity act) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
