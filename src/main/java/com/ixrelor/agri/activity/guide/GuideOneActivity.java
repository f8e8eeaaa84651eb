/*
 * Onboarding pager that inflates three guide pages into a list and shows them in a ViewPager
 * through an inner adapter. The adapter adds and removes the same cached View objects. The start
 * button records GUIDE_TWO_KEY, opens MainActivity with a slide-in animation and closes the guide.
 * Back closes the guide without recording the flag or opening MainActivity.
 */
package com.ixrelor.agri.activity.guide;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixrelor.agri.MainActivity;
import com.ixrelor.agri.R;
import com.ixrelor.agri.activity.BaseActivity;
import com.ixrelor.agri.db.PrefsUtil;

import java.util.ArrayList;

public class GuideOneActivity extends BaseActivity {

    private static final String TAG = "GuideOneActivity";

    private ViewPager viewPager;
    /**
     * Holds the three page views in order. The adapter reads its size and items, so it must be
     * filled before setAdapter runs.
     */
    private ArrayList<View> pages;
    private ViewGroup pagerContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViewPager();
    }

    private void initViewPager() {
        LayoutInflater inflater = getLayoutInflater();

        pages = new ArrayList<>();
        pages.add(inflater.inflate(R.layout.guide_one_01, null));
        pages.add(inflater.inflate(R.layout.guide_one_02, null));
        pages.add(inflater.inflate(R.layout.guide_one_03, null));

        pagerContainer = (ViewGroup) inflater.inflate(R.layout.guide_one_viewpager, null);
        viewPager = (ViewPager) pagerContainer.findViewById(R.id.guidePagers);

        // Content is set before the adapter is attached. The pager is found inside the inflated
        // container rather than through the activity's findViewById.
        setContentView(pagerContainer);
        viewPager.setAdapter(new GuidePagerAdapter());
    }

    class GuidePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns each page as its own key, so identity comparison matches a
            // page to its key.
            return view == object;
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(pages.get(position));
            // The cached View is added to the pager and returned as its key. destroyItem only
            // removes it from the pager, and the list keeps it for when the page is shown again.
            return pages.get(position);
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(pages.get(position));
        }

    }

    /**
     * 开始按钮点击事件
     */
    public void startbutton(View v) {
        // The flag is stored first, then MainActivity is started. overridePendingTransition must
        // directly follow startActivity for the in_from_right / stay_screen animation to apply.
        PrefsUtil.putBoolean(this, "GUIDE_PRIVATE_DATA", "GUIDE_TWO_KEY", true);
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.in_from_right, R.anim.stay_screen);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            finish();
        }
        // Every key is reported as handled. Back on key-down only finishes, without writing the
        // flag or starting MainActivity.
        return true;
    }

    @Override
    protected Context getPageContext() {
        return this;
    }

    @Override
    protected String getPageName() {
        // Page name returned through BaseActivity's getPageName hook.
        return "引导页";
    }
}
