package com.ixrelor.agri.tabnav;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ixrelor.agri.R;
import com.ixrelor.agri.list.NotificationListActivity;

/**
 * Menu "热点消息": opens the message box on its hot page (type 2), keeps the time it was looked at
 * (CLICK_MSG_BOX_HOT_TIME) and clears its new-message flag and label.
 */
class HotMessageClickListener implements View.OnClickListener {
	private final MainTabActivity act;

	HotMessageClickListener(MainTabActivity act) {
		this.act = act;
	}

	@Override
	public void onClick(View v) {
		act.clickMsgPrefs.edit().putLong("CLICK_MSG_BOX_HOT_TIME", System.currentTimeMillis()).commit();
		act.notifyPrefs.edit().putInt("HOT_NOTIFY_TYPE_KEY", 0).commit();
		((TextView) act.slidingMenu.findViewById(R.id.message_box_hot_count)).setText("");
		Intent intent = new Intent(act, NotificationListActivity.class);
		intent.putExtra("type", 2);
		act.startActivity(intent);
	}
}
