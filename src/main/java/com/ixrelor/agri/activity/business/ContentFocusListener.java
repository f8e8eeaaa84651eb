package com.ixrelor.agri.activity.business;

import android.view.View;

/** Focus on the content box while nothing may be sent: keyboard away, warning shown. */
class ContentFocusListener implements View.OnFocusChangeListener {
	private final PublishBusinessNewsActivity act;

	ContentFocusListener(PublishBusinessNewsActivity act) {
		this.act = act;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			TitleFocusListener.warnIfNoneLeft(act, v);
		}
	}
}
