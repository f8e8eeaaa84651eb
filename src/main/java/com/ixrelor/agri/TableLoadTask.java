package com.ixrelor.agri;

import android.os.AsyncTask;

import com.ixrelor.data.NetworkUtils;

import org.json.JSONObject;

/**
 * Fetches the table at the url off the main thread and writes it into the table's WebView: a JSON
 * reply gives its "content" (HTML), anything else is taken as the HTML itself.
 */
class TableLoadTask extends AsyncTask<String, Void, String> {
	private final InfoTableDetailActivity activity;
	private String url;

	TableLoadTask(InfoTableDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	protected String doInBackground(String... urls) {
		url = urls[0];
		try {
			return NetworkUtils.httpGet(url);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(String body) {
		if (activity.isFinishing()) {
			return;
		}
		String html;
		if (body == null) {
			html = "<p>表格加载失败，请稍后重试</p>";
		} else {
			JSONObject json = body.trim().startsWith("{") ? activity.parseJson(body) : null;
			html = json != null ? json.optString("content", "") : body;
		}
		activity.contentWebView.loadDataWithBaseURL(url, html, "text/html", "utf-8", null);
	}
}
