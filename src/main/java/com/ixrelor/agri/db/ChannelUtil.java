package com.ixrelor.agri.db;

import android.os.Build;
import android.text.TextUtils;

/** Which push channel the device takes: Huawei's EMUI builds use HMS push, the others Getui. */
public class ChannelUtil {
    private static final String EMUI_VERSION = "ro.build.version.emui";

    /** The EMUI version (e.g. "EmotionUI_5.0") on EMUI, else the Android release. */
    public static String getSystemVersion() {
        String emui = systemProperty(EMUI_VERSION);
        return TextUtils.isEmpty(emui) ? Build.VERSION.RELEASE : emui;
    }

    public static boolean isEmui() {
        return !TextUtils.isEmpty(systemProperty(EMUI_VERSION));
    }

    /** The Huawei channel is the EMUI build, where HMS push runs. */
    public static boolean isHuawei() {
        return isEmui();
    }

    public static boolean isVendorBuild() {
        return isEmui();
    }

    private static String systemProperty(String key) {
        try {
            Class<?> properties = Class.forName("android.os.SystemProperties");
            return (String) properties.getMethod("get", String.class).invoke(null, key);
        } catch (Exception e) {
            return "";
        }
    }
}
