package com.ixrelor.agri;

import android.os.AsyncTask;
import android.widget.Toast;

import com.ixrelor.data.NetworkUtils;

import org.json.JSONObject;

import java.net.URLEncoder;

/**
 * Loads the article of the screen's id: GET infodetail.ashx?siteid=5&id= gives {"Info": {"id", "title",
 * "author", "time", "content" (HTML)}}. Its id becomes articleInfo's (favouriting uses it), and the
 * screen's detailRunnable shows it.
 */
class InfoDetailLoadTask extends AsyncTask<Void, Void, JSONObject> {
	static final String DETAIL_URL = "http://wap.meltalia.com/channel/1.2.3/infodetail.ashx";

	private final InfoDetailActivity act;
	private String id;

	InfoDetailLoadTask(InfoDetailActivity act) {
		this.act = act;
	}

	@Override
	protected void onPreExecute() {
		id = act.articleId == null ? "" : act.articleId.trim();
	}

	@Override
	protected JSONObject doInBackground(Void... nothing) {
		try {
			return InfoReply.object(NetworkUtils.httpGet(DETAIL_URL + "?siteid=5&id=" + URLEncoder.encode(id, "UTF-8")));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(JSONObject article) {
		if (act.isFinishing()) {
			return;
		}
		if (article == null) {
			Toast.makeText(act, "资讯加载失败，请检查网络", Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			act.articleInfo.setId(Integer.parseInt(article.optString("id", id).trim()));
		} catch (NumberFormatException noId) {
			// favouriting then sends 0
		}
		((InfoDetailRunnable) act.detailRunnable).setArticle(article);
		act.runOnUiThread(act.detailRunnable);
	}
}
