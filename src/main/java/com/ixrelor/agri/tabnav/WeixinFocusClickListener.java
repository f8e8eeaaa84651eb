package com.ixrelor.agri.tabnav;

import android.view.View;
import android.widget.Toast;

/** Menu "follow on WeChat": opens WeChat to follow the account; tells the user when WeChat is not there. */
class WeixinFocusClickListener implements View.OnClickListener {
	private final MainTabActivity act;

	WeixinFocusClickListener(MainTabActivity act) {
		this.act = act;
	}

	@Override
	public void onClick(View v) {
		if (act.wxApi == null || !act.wxApi.isWXAppInstalled() || !act.wxApi.openWXApp()) {
			Toast.makeText(act, "您还没有安装微信，无法关注", Toast.LENGTH_SHORT).show();
		}
	}
}
