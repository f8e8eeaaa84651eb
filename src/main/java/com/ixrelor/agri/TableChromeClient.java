package com.ixrelor.agri;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

/** Shows the table's loading progress in the bar under the title, hiding it when done. */
class TableChromeClient extends WebChromeClient {
	private final InfoTableDetailActivity activity;

	TableChromeClient(InfoTableDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		ProgressBar bar = (ProgressBar) activity.findViewById(R.id.table_progress);
		bar.setProgress(newProgress);
		bar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
	}
}
