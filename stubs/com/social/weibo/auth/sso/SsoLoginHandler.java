package com.social.weibo.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.social.weibo.auth.WeiboAuthConfig;

/**
 * Stand-in for the Weibo-style SDK's single-sign-on handler (not served by any registry). Plain:
 * no Weibo app or web page is opened, so a sign-in ends at once with a cancel and no result
 * ever comes back through onActivityResult.
 */
public class SsoLoginHandler {
    /** Hears how a sign-in ended. */
    public interface AuthListener {
        void onComplete(Bundle values);

        void onCancel();
    }

    public SsoLoginHandler(Activity activity, WeiboAuthConfig config) {
    }

    /** Starts a sign-in; nothing is opened, so the listener hears a cancel. */
    public void authorize(AuthListener listener) {
        if (listener != null) {
            listener.onCancel();
        }
    }

    /** Takes the result of the sign-in screen; none is ever started. */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
