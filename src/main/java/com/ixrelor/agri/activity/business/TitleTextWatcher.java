package com.ixrelor.agri.activity.business;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import com.ixrelor.agri.R;

/** The title holds at most 30 characters; at the limit tipsTV says so. */
class TitleTextWatcher implements TextWatcher {
	static final int MAX_TITLE = 30;
	private final PublishBusinessNewsActivity act;

	TitleTextWatcher(PublishBusinessNewsActivity act) {
		this.act = act;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		limit(act, s, MAX_TITLE, "标题最多" + MAX_TITLE + "个字");
	}

	/** Cuts s to max characters and shows tip in tipsTV while at the limit (hides it below). */
	static void limit(PublishBusinessNewsActivity act, Editable s, int max, String tip) {
		if (s.length() > max) {
			s.delete(max, s.length());
		}
		TextView tipsView = (TextView) act.findViewById(R.id.tipsTV);
		if (s.length() >= max) {
			tipsView.setText(tip);
			tipsView.setVisibility(android.view.View.VISIBLE);
		} else if (tip.contentEquals(tipsView.getText())) {
			tipsView.setVisibility(android.view.View.GONE);
		}
	}
}
