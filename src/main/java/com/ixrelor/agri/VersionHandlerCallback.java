package com.ixrelor.agri;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.ixrelor.agri.tabnav.MainTabActivity;

import java.util.Map;

/**
 * Gets the version check's result (a Map from fetchVersionInfo as obj): offers the update when the
 * server's version code is above the installed one, otherwise goes on to the main tabs.
 */
class VersionHandlerCallback implements Handler.Callback {
	static final int MSG_VERSION = 1;

	private final WelcomeActivity activity;

	VersionHandlerCallback(WelcomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what != MSG_VERSION || activity.isFinishing()) {
			return false;
		}
		Map info = (Map) msg.obj;
		Object code = info == null ? null : info.get("versioncode");
		if (code instanceof Integer && (Integer) code > installedVersionCode()) {
			activity.showUpdateDialog(String.valueOf(info.get("versionname")), String.valueOf(info.get("memo")),
					String.valueOf(info.get("url")));
		} else {
			goToMain(activity);
		}
		return true;
	}

	@SuppressWarnings("deprecation")
	private int installedVersionCode() {
		try {
			return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			return Integer.MAX_VALUE;
		}
	}

	static void goToMain(WelcomeActivity activity) {
		activity.startActivity(new Intent(activity, MainTabActivity.class));
		activity.finish();
	}
}
