package com.meltalia.integral.mymodule.app2.util;

import android.content.Context;

import com.ixrelor.agri.db.PrefsUtil;

/** The stored user of the points module's host app. */
public class PrefsHelper {
    private PrefsHelper() {
    }

    /** Forgets the logged-in user (as the app's BaseActivity.clearUserCache does). */
    public static void clear(Context context) {
        PrefsUtil.putString(context, "USER_PRIVATE_DATA", "PREF_CONTACT_TEL_KEY", "");
        PrefsUtil.putString(context, "USER_PRIVATE_DATA", "PREF_CONTACT_NAME_KEY", "");
        PrefsUtil.putString(context, "USER_PRIVATE_DATA", "USER_ID_KEY", "");
        PrefsUtil.putString(context, "USER_PRIVATE_DATA", "USER_NAME_KEY", "");
        PrefsUtil.putString(context, "USER_PRIVATE_DATA", "ACCESS_TOKEN_KEY", "");
        PrefsUtil.putString(context, "USER_PRIVATE_DATA", "USER_PERMISSION_KEY3", "");
        PrefsUtil.putBoolean(context, "USER_PRIVATE_DATA", "IS_LAUNCHER_KEY", true);
    }
}
