package com.social.weibo.auth;

/**
 * Stand-in for the Weibo-style SDK's auth settings (not served by any registry): the app key and
 * the redirect URL a sign-in would use.
 */
public class WeiboAuthConfig {
    private final String appKey;
    private final String redirectUrl;

    private WeiboAuthConfig(String appKey, String redirectUrl) {
        this.appKey = appKey;
        this.redirectUrl = redirectUrl;
    }

    public static WeiboAuthConfig create(String appKey, String redirectUrl) {
        return new WeiboAuthConfig(appKey, redirectUrl);
    }

    public String getAppKey() {
        return appKey;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }
}
