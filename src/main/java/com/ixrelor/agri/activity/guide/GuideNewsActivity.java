/*
 * Shows a full-screen, untitled guide screen. Its startbutton handler stores true under
 * GUIDE_NEWSLIST_KEY in the GUIDE_PRIVATE_DATA preferences and closes the screen. Back also closes
 * it, but without storing that flag.
 */
package com.ixrelor.agri.activity.guide;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.ixrelor.agri.R;
import com.ixrelor.agri.db.PrefsUtil;

public class GuideNewsActivity extends Activity {

    private static final String TAG = "GuideNewsActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which Android requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.guide_newslist_push);

        init();
    }

    /**
     * 初始化
     */
    private void init() {

    }

    /**
     * 开始按钮点击事件
     */
    public void startbutton(View v) {
        PrefsUtil.putBoolean(this, "GUIDE_PRIVATE_DATA", "GUIDE_NEWSLIST_KEY", true);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            finish();
        }
        // Returning true marks every key as handled. Only a back press on key-down closes the
        // screen, and it leaves the guide flag unset.
        return true;
    }
}
