package com.ixrelor.agri.activity.business;

import android.widget.CompoundButton;

/** The app option can only be chosen while some 商讯 may still be sent. */
class MobileClientCheckListener implements CompoundButton.OnCheckedChangeListener {
	private final PublishBusinessNewsActivity act;

	MobileClientCheckListener(PublishBusinessNewsActivity act) {
		this.act = act;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		refuseIfNoneLeft(act, buttonView, isChecked);
	}

	/** With remainingCount "0" a check is undone and the warning shown. */
	static void refuseIfNoneLeft(PublishBusinessNewsActivity act, CompoundButton button, boolean isChecked) {
		if (isChecked && "0".equals(act.remainingCount)) {
			button.setChecked(false);
			act.showWarning("您未开通商讯推广服务或剩余条数已不足");
		}
	}
}
