package com.ixrelor.agri.db;

import android.content.Context;
import android.content.pm.PackageManager;

/** The installed app's version. */
public class AppInfo {

    /** versionName of the installed package, "" when it cannot be read. */
    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
