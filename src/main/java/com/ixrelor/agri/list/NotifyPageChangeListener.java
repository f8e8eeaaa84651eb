package com.ixrelor.agri.list;

import android.support.v4.view.ViewPager;
import android.widget.RelativeLayout;

import com.ixrelor.agri.R;

import java.util.List;

/**
 * A message box page comes into view: the indicator moves under its button, an empty page loads,
 * its new-message flag is cleared and the time it was looked at is kept.
 */
class NotifyPageChangeListener implements ViewPager.OnPageChangeListener {
	private final NotificationListActivity act;

	NotifyPageChangeListener(NotificationListActivity act) {
		this.act = act;
	}

	@Override
	public void onPageSelected(int position) {
		int button = position == 0 ? R.id.hot_radio : R.id.public_radio;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_LEFT, button);
		params.addRule(RelativeLayout.ALIGN_RIGHT, button);
		act.indicator.setLayoutParams(params);

		if (((List) act.dataLists.get(position)).isEmpty()) {
			new NotifyLoadTask(act).execute(NotifyLoadTask.params(position, 1));
		}
		act.typePrefs.edit().putInt(position == 0 ? "HOT_NOTIFY_TYPE_KEY" : "PUBLIC_NOTIFY_TYPE_KEY", 0).commit();
		act.clickPrefs.edit().putLong(position == 0 ? "CLICK_MSG_BOX_HOT_TIME" : "CLICK_MSG_BOX_PUBLIC_TIME",
				System.currentTimeMillis()).commit();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
