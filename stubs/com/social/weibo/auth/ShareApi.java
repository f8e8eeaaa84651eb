package com.social.weibo.auth;

import android.content.Context;

/**
 * Stand-in for the Weibo-style SDK's share API handle (not served by any registry). Plain: it
 * reaches no Weibo app; the app only keeps one in a field (made by its AppInstanceProvider).
 */
public class ShareApi {
    public ShareApi(Context context, String appKey) {
    }
}
