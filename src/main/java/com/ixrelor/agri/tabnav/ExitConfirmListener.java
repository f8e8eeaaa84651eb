package com.ixrelor.agri.tabnav;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;

/** "确定" in the exit dialog: the app's notifications are cleared and the main screen closes. */
class ExitConfirmListener implements DialogInterface.OnClickListener {
	private final MainTabActivity act;

	ExitConfirmListener(MainTabActivity act) {
		this.act = act;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		NotificationManager manager = (NotificationManager) act.getSystemService(Context.NOTIFICATION_SERVICE);
		if (manager != null) {
			manager.cancelAll();
		}
		dialog.dismiss();
		act.finish();
	}
}
