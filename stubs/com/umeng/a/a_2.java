package com.umeng.a;

import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Stand-in for the app's share helper over the UMeng share SDK (not served by any registry).
 * Plain: nothing leaves the app, and no share is reported as done; a listener hears a cancel.
 */
public class a_2 {
    /** Shares a link to WeChat: platform 0 friends, 1 moments. */
    public static void a(int platform, String title, String text, String url, int iconRes,
            UMShareListener listener) {
        if (listener != null) {
            listener.onCancel(platform == 0 ? SHARE_MEDIA.WEIXIN : SHARE_MEDIA.WEIXIN_CIRCLE);
        }
    }
}
