package com.ixrelor.agri.list;

import java.util.List;

/** The message box's two pages (hot, public), each a list view built by the screen. */
class NotifyPagerAdapter extends ViewsPagerAdapter {
	NotifyPagerAdapter(NotificationListActivity act, List pageViews) {
		super(pageViews);
	}
}
