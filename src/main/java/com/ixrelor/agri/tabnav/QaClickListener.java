package com.ixrelor.agri.tabnav;

import android.content.Intent;
import android.view.View;

import com.ixrelor.agri.AboutChem99Activity;

/** Menu "Q&A": shows the questions-and-answers page of the old site in the about screen. */
class QaClickListener implements View.OnClickListener {
	static final String QA_URL = "http://wap.meltalia.com/channel/1.2.3/qa.html";

	private final MainTabActivity act;

	QaClickListener(MainTabActivity act) {
		this.act = act;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(act, AboutChem99Activity.class);
		intent.putExtra("url", QA_URL);
		intent.putExtra("title", "常见问题");
		act.startActivity(intent);
	}
}
