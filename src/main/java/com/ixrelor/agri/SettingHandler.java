package com.ixrelor.agri;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

/** The settings screen's main-thread handler: the cache clearing posts here, and its "done" message closes the progress. */
class SettingHandler extends Handler {
	private final SettingActivity act;

	SettingHandler(SettingActivity act) {
		super(Looper.getMainLooper());
		this.act = act;
	}

	@Override
	public void handleMessage(Message msg) {
		if (act.progressDialog != null && act.progressDialog.isShowing()) {
			act.progressDialog.dismiss();
		}
		Toast.makeText(act, "缓存数据已清除", Toast.LENGTH_SHORT).show();
	}
}
