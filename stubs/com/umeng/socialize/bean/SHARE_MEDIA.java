package com.umeng.socialize.bean;

/**
 * Stand-in for the UMeng share SDK's platform type (not served by any registry).
 */
public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE
}
