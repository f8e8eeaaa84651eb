package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat SDK's API handle (not served by any registry). Plain: WeChat is never
 * reached from here, so it reports not installed and opens nothing.
 */
public interface IWXAPI {
    boolean isWXAppInstalled();

    boolean openWXApp();
}
