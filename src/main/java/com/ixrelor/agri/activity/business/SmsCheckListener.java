package com.ixrelor.agri.activity.business;

import android.widget.CompoundButton;

/** The SMS option can only be chosen while some 商讯 may still be sent. */
class SmsCheckListener implements CompoundButton.OnCheckedChangeListener {
	private final PublishBusinessNewsActivity act;

	SmsCheckListener(PublishBusinessNewsActivity act) {
		this.act = act;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		MobileClientCheckListener.refuseIfNoneLeft(act, buttonView, isChecked);
	}
}
