package com.ixrelor.agri.getui;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** The service Getui push runs in (the Getui stand-in starts none, so it only exists). */
public class PushService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
