package com.push.client;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for the com.push.client push SDK's service (not served by any registry). Plain: it
 * runs when started but connects nowhere, so push never delivers.
 */
public class PushService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
