package com.ixrelor.agri;

import android.text.Html;

import org.json.JSONObject;

/**
 * Shows a loaded article: title, author, time and the HTML body. The load task hands it the article
 * (setArticle) and runs it on the main thread.
 */
class InfoDetailRunnable implements Runnable {
	private final InfoDetailActivity act;
	private JSONObject article;

	InfoDetailRunnable(InfoDetailActivity act) {
		this.act = act;
	}

	void setArticle(JSONObject article) {
		this.article = article;
	}

	@Override
	public void run() {
		if (article == null || act.titleText == null) {
			return;
		}
		act.titleText.setText(Html.fromHtml(article.optString("title", "")));
		act.autherText.setText(article.optString("author", article.optString("auther", "")));
		act.editTimeText.setText(article.optString("time", article.optString("edittime", "")));
		act.contentWebView.loadDataWithBaseURL(null, article.optString("content", ""), "text/html", "utf-8", null);
	}
}
