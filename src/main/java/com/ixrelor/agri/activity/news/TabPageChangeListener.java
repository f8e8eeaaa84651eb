package com.ixrelor.agri.activity.news;

import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;

import com.ixrelor.agri.R;

/**
 * A new column tab of NewsActivity: the previous tab's arrow goes back down; a column with regions
 * opens its regions grid (arrow up), any other closes it.
 */
class TabPageChangeListener implements ViewPager.OnPageChangeListener {
    private final NewsActivity act;

    TabPageChangeListener(NewsActivity act) {
        this.act = act;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageSelected(int position) {
        if (hasRegions(act, act.pendingPage)) {
            act.tabs.a(act.pendingPage, arrow(act, R.drawable.ic_nav_under));
        }
        if (hasRegions(act, position)) {
            act.tabs.a(position, arrow(act, R.drawable.ic_nav_on));
            act.showRegions();
        } else {
            act.hideRegions();
        }
        act.pendingPage = position;
    }

    static boolean hasRegions(NewsActivity act, int position) {
        return position >= 0 && position < act.pagerAdapter.columns.size()
                && act.pagerAdapter.columns.get(position).getRegions() != null
                && !act.pagerAdapter.columns.get(position).getRegions().isEmpty();
    }

    /** The tab arrow drawable, with bounds, as the strip wants it. */
    static Drawable arrow(NewsActivity act, int resId) {
        Drawable drawable = act.getResources().getDrawable(resId);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        return drawable;
    }
}
