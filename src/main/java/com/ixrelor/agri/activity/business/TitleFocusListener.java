package com.ixrelor.agri.activity.business;

import android.view.View;

/** Focus on the title box while nothing may be sent: keyboard away, warning shown. */
class TitleFocusListener implements View.OnFocusChangeListener {
	private final PublishBusinessNewsActivity act;

	TitleFocusListener(PublishBusinessNewsActivity act) {
		this.act = act;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			warnIfNoneLeft(act, v);
		}
	}

	/** The onClick rule of the two boxes: with remainingCount "0" the input is refused. */
	static void warnIfNoneLeft(PublishBusinessNewsActivity act, View v) {
		if ("0".equals(act.remainingCount)) {
			act.inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
			act.showWarning("您未开通商讯推广服务或剩余条数已不足");
		}
	}
}
