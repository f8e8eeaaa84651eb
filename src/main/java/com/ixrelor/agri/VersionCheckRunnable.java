package com.ixrelor.agri;

import com.push.client.PushNotificationBuilder;

/** Start-up work off the main thread: starts the push service unless it is running already. */
class VersionCheckRunnable implements Runnable {
	private final WelcomeActivity activity;

	VersionCheckRunnable(WelcomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (!activity.isNotificationServiceRunning()) {
			PushNotificationBuilder builder = new PushNotificationBuilder(activity.getApplicationContext(), null);
			builder.setNotificationIcon(R.drawable.agri72);
			builder.startPushService("com.ixrelor.agri.NotificationServiceNongye");
		}
	}
}
