package com.push.client;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the com.push.client push SDK's starter (not served by any registry): starts the
 * app's own PushService subclass by class name; that service connects nowhere (see PushService).
 * The second constructor argument's type in the SDK is unknown (the app passes null).
 */
public class PushNotificationBuilder {
    private final Context context;

    public PushNotificationBuilder(Context context, Object options) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** The icon push notifications would show; none is ever shown. */
    public void setNotificationIcon(int iconRes) {
    }

    /** Starts the app's service of this class name. */
    public void startPushService(String serviceClassName) {
        context.startService(new Intent().setClassName(context, serviceClassName));
    }
}
