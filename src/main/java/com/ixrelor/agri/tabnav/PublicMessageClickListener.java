package com.ixrelor.agri.tabnav;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ixrelor.agri.R;
import com.ixrelor.agri.list.NotificationListActivity;

/**
 * Menu "公告消息": opens the message box on its public page (type 1), keeps the time it was looked at
 * (CLICK_MSG_BOX_PUBLIC_TIME) and clears its new-message flag and label.
 */
class PublicMessageClickListener implements View.OnClickListener {
	private final MainTabActivity act;

	PublicMessageClickListener(MainTabActivity act) {
		this.act = act;
	}

	@Override
	public void onClick(View v) {
		act.clickMsgPrefs.edit().putLong("CLICK_MSG_BOX_PUBLIC_TIME", System.currentTimeMillis()).commit();
		act.notifyPrefs.edit().putInt("PUBLIC_NOTIFY_TYPE_KEY", 0).commit();
		((TextView) act.slidingMenu.findViewById(R.id.message_box_public_count)).setText("");
		Intent intent = new Intent(act, NotificationListActivity.class);
		intent.putExtra("type", 1);
		act.startActivity(intent);
	}
}
