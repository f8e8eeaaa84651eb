package com.igexin.sdk;

import android.content.Context;

/**
 * Stand-in for the Getui push SDK's PushManager (not served by any registry). Plain: no push
 * service is started, no client id is handed out and no message is ever delivered.
 */
public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    private PushManager() {
    }

    public static PushManager getInstance() {
        return INSTANCE;
    }

    /** Starts the push service class the app names; there is no push channel to start. */
    public void initialize(Context context, Class<?> userPushService) {
    }

    /** Names the service that would get messages; none is ever delivered. */
    public void registerPushIntentService(Context context, Class<? extends GTIntentService> service) {
    }

    /** Sends a receipt for a message; nothing is sent, so it reports false. */
    public boolean sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) {
        return false;
    }
}
