package com.ixrelor.agri.activity.search;

import android.view.View;
import android.widget.TextView;

/** Tap on a hot or recent word: puts it in the search box and searches it. */
class WordClickListener implements View.OnClickListener {
	private final BusinessNewsSearchActivity act;

	WordClickListener(BusinessNewsSearchActivity act) {
		this.act = act;
	}

	@Override
	public void onClick(View v) {
		act.filterEdit.setText(((TextView) v).getText());
		act.filterEdit.setSelection(act.filterEdit.getText().length());
		act.onClick(act.searchLabelView);
	}
}
