/*
 * On boot completion, starts the push service NotificationServiceNongye with the app icon unless a
 * running service with that class name is already found; other broadcasts are ignored.
 */
package com.ixrelor.agri;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.push.client.PushNotificationBuilder;

public final class SrvBootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
			ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			boolean serviceRunning = false;
			// Integer.MAX_VALUE asks for every running service, and the scan stops at the first
			// match.
			for (ActivityManager.RunningServiceInfo service : activityManager.getRunningServices(Integer.MAX_VALUE)) {
				if ("com.ixrelor.agri.NotificationServiceNongye".equals(service.service.getClassName())) {
					serviceRunning = true;
					break;
				}
			}
			if (!serviceRunning) {
				// The icon is set on the builder before the service is started by its class name.
				PushNotificationBuilder builder = new PushNotificationBuilder(context, null);
				builder.setNotificationIcon(R.drawable.agri72);
				builder.startPushService("com.ixrelor.agri.NotificationServiceNongye");
			}
		}

	}
}
