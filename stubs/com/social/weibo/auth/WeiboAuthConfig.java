package com.social.weibo.auth;

/**
 * Stand-in for the Weibo-style SDK's auth settings (not served by any registry): the app key and
 * the redirect URL a sign-in would use.
 */
public class WeiboAuthConfig {
    private WeiboAuthConfig() {
    }

    public static WeiboAuthConfig create(String appKey, String redirectUrl) {
        return new WeiboAuthConfig();
    }
}
