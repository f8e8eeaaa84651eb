package com.ixrelor.agri;

import android.os.AsyncTask;
import android.os.SystemClock;

import java.util.Map;

/**
 * Fetches the server's version info off the main thread, keeping the splash up for at least a
 * second, and hands the Map to the screen's handler.
 */
class VersionCheckTask extends AsyncTask<Void, Void, Map> {
	private static final long SPLASH_MILLIS = 1000;

	final WelcomeActivity activity;

	VersionCheckTask(WelcomeActivity activity) {
		this.activity = activity;
	}

	@Override
	protected Map doInBackground(Void... nothing) {
		long start = SystemClock.uptimeMillis();
		Map info = activity.fetchVersionInfo();
		long left = SPLASH_MILLIS - (SystemClock.uptimeMillis() - start);
		if (left > 0) {
			SystemClock.sleep(left);
		}
		return info;
	}

	@Override
	protected void onPostExecute(Map info) {
		activity.handler.sendMessage(activity.handler.obtainMessage(VersionHandlerCallback.MSG_VERSION, info));
	}
}
