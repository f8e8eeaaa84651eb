/*
 * Caps the content box at MAX_CONTENT characters by handing each edit to TitleTextWatcher.limit,
 * which trims the excess and shows or hides the shared tipsTV hint.
 */
package com.ixrelor.agri.activity.business;

import android.text.Editable;
import android.text.TextWatcher;

/** The content holds at most 500 characters; at the limit tipsTV says so. */
class ContentTextWatcher implements TextWatcher {
	static final int MAX_CONTENT = 500;
	private final PublishBusinessNewsActivity act;

	ContentTextWatcher(PublishBusinessNewsActivity act) {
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
		// Pasting 520 characters cuts the text back to 500 and the tip reads 内容最多500个字.
		TitleTextWatcher.limit(act, s, MAX_CONTENT, "内容最多" + MAX_CONTENT + "个字");
	}
}
