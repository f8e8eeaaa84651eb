package com.ixrelor.social;

import android.content.Context;

import com.social.weibo.auth.ShareApi;

/** Makes the app's Weibo share handle. */
public class AppInstanceProvider {
    /** The app key the main tab screen's Weibo login uses too. */
    public static final String WEIBO_APP_KEY = "YOUR_WEIBO_APP_KEY";

    public static ShareApi create(Context context) {
        return new ShareApi(context, WEIBO_APP_KEY);
    }
}
