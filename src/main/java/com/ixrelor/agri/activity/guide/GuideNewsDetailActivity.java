/*
 * Full-screen guide that needs a "title" string extra. It measures that title to decide whether to
 * move the picture down, and its start button stores GUIDE_NEWSDETAIL_KEY as true before closing.
 */
package com.ixrelor.agri.activity.guide;

import android.app.Activity;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixrelor.agri.R;
import com.ixrelor.agri.db.PrefsUtil;
import com.ixrelor.agri.db.ScreenUtil;

public class GuideNewsDetailActivity extends Activity {

    private static final String TAG = "GuideNewsDetailActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.guide_newsdetail_push);


        adjustPicMargin();

    }

    // 标题单行可显示时，调整图片的上边距
    private void adjustPicMargin() {
        // getExtras() returns null when the intent has no extras, so this line needs a bundle that
        // holds the "title" entry.
        String title = this.getIntent().getExtras().getString("title");

        Paint paint = new Paint();
        // Text is measured at 22dp converted to pixels, so the width is compared with maxwidth in
        // pixels.
        paint.setTextSize(ScreenUtil.dpToPx(22f, this));
        int width = (int) paint.measureText(title);
        // Available width is element 1 of ScreenUtil.getScreenSize minus 12dp. For example, if
        // that element is 1080 and 12dp is 36px, maxwidth is 1044.
        float maxwidth = ScreenUtil.getScreenSize(this)[1] - ScreenUtil.dpToPx(12f, this);

        // The margin changes only when the measured title is narrower than maxwidth; otherwise the
        // layout's own margin stays.
        if (width < maxwidth) {
            ImageView picIv = (ImageView) findViewById(R.id.picIv);
            RelativeLayout.LayoutParams l = (RelativeLayout.LayoutParams) picIv.getLayoutParams();
            // The 125dp margin is written into picIv's existing RelativeLayout params while still
            // in onCreate, before the first layout pass.
            l.topMargin = (int) ScreenUtil.dpToPx(125f, this);
        }
    }

    /**
     * 开始按钮点击事件
     */
    public void startbutton(View v) {
        PrefsUtil.putBoolean(this, "GUIDE_PRIVATE_DATA", "GUIDE_NEWSDETAIL_KEY", true);

        finish();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            finish();
        }
        return true;
    }

}
