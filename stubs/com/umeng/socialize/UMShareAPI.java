package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the UMeng share SDK's entry point (not served by any registry). Plain: no share
 * or sign-in activity is ever started, so there is no result to hand on.
 */
public class UMShareAPI {
    private static final UMShareAPI INSTANCE = new UMShareAPI();

    private UMShareAPI() {
    }

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    /** Takes the result of a platform's share or sign-in screen; none is ever started. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
