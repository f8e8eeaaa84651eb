package com.ixrelor.agri.list;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixrelor.agri.model.ChannelInfo;

/**
 * "com.meltalia.ACTION_SHOW_VIEW_CHANGE": with a "classid" extra naming one of the product's
 * channels, that channel's page is shown; otherwise the shown page is loaded again and the message
 * hints are brought up to date.
 */
class ViewChangeReceiver extends BroadcastReceiver {
	private final ProductListActivity act;

	ViewChangeReceiver(ProductListActivity act) {
		this.act = act;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (act.tabList == null || act.tabList.isEmpty() || act.slidePager == null) {
			return;
		}
		Object classId = intent.getExtras() == null ? null : intent.getExtras().get("classid");
		for (int i = 0; classId != null && i < act.tabList.size(); i++) {
			if (String.valueOf(((ChannelInfo) act.tabList.get(i)).getChannelId()).equals(String.valueOf(classId).trim())) {
				act.slidePager.setCurrentItem(i, true);
				return;
			}
		}
		ChannelNewsPage page = ChannelNewsPage.of(act.pageViews.get(act.slidePager.getCurrentItem()));
		if (page != null) {
			page.load(1);
		}
		act.updateMessageHints();
	}
}
