package com.umeng.a;

import android.content.Context;

import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;

/**
 * Stand-in for the app's share helper over the UMeng share SDK (not served by any registry).
 * Plain: nothing leaves the app, and no share is reported as done; a listener hears a cancel.
 * Platform numbers: 0 WeChat friends, 1 WeChat moments.
 */
public class a_2 {
    private a_2() {
    }

    /** Sets the platform keys (the app passes blanks); nothing to set up. */
    public static void a(Context context, String a, String b, String c, String d, String e, String f) {
    }

    /** Shares a link to WeChat: platform 0 friends, 1 moments. */
    public static void a(int platform, String title, String text, String url, int iconRes,
            UMShareListener listener) {
        cancel(listener, media(platform));
    }

    /** Shares an image file to WeChat: platform 0 friends, 1 moments. */
    public static void a(int platform, String title, File image, UMShareListener listener) {
        cancel(listener, media(platform));
    }

    /** Opens the share board for a link; no board is shown. */
    public static void a(String title, String text, String url, int iconRes) {
    }

    /** Opens the share board for a link; no board is shown, so no platform is picked (null). */
    public static void a(String title, String text, String url, int iconRes, UMShareListener listener) {
        cancel(listener, null);
    }

    /** Opens the other share board (privileges page) for a link; no board is shown. */
    public static void b(String title, String text, String url, int iconRes) {
    }

    private static SHARE_MEDIA media(int platform) {
        return platform == 0 ? SHARE_MEDIA.WEIXIN : SHARE_MEDIA.WEIXIN_CIRCLE;
    }

    private static void cancel(UMShareListener listener, SHARE_MEDIA media) {
        if (listener != null) {
            listener.onCancel(media);
        }
    }
}
