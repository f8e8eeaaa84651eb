package com.umeng.socialize.media;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the UMeng share SDK's Weibo share callback Activity, WBShareCallBackActivity (not
 * served by any registry; shrunk name kept). Plain: nothing is shared to Weibo, so there is no
 * callback to handle and the screen closes at once.
 */
public class w extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
