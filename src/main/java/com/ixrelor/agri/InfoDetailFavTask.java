/*
 * Sends the favourite request off the main thread with the Apache HTTP client and keeps account
 * and id in fields for the result step on the main thread. A reply that InfoReply.ok accepts
 * writes the collected flag to DataStore. A failed request, a non-200 status or a negative reply
 * unchecks the toggle instead. Either way the server's msg is shown, or a fixed text when it has
 * none.
 */
package com.ixrelor.agri;

import android.os.AsyncTask;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.ixrelor.util.DataStore;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Favourites the article (execute(account, id)): POST collect.ashx {username, id, type 1, siteid 5}
 * (type 3 removes it again). On success the article is marked collected for the account; otherwise the
 * fav toggle goes back.
 */
@SuppressWarnings("deprecation")
class InfoDetailFavTask extends AsyncTask<String, Void, String> {
	static final String COLLECT_URL = "http://wap.demo-info.example/channel/1.2.3/collect.ashx";

	private final InfoDetailActivity act;
	private String account;
	private String id;

	InfoDetailFavTask(InfoDetailActivity act) {
		this.act = act;
	}

	@Override
	protected String doInBackground(String... args) {
		// Trimmed here so the mark written to DataStore later uses the same account key that the
		// detail screen's handlers trim to.
		account = args[0].trim();
		id = args[1];
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("username", account));
			params.add(new BasicNameValuePair("id", id));
			params.add(new BasicNameValuePair("type", "1"));
			params.add(new BasicNameValuePair("siteid", "5"));
			HttpPost post = new HttpPost(COLLECT_URL);
			post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse response = new DefaultHttpClient().execute(post);
			// Any status other than 200 yields null, which InfoReply.ok treats as failure.
			return response.getStatusLine().getStatusCode() == 200 ? EntityUtils.toString(response.getEntity(), "UTF-8") : null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(String reply) {
		if (InfoReply.ok(reply)) {
			try {
				DataStore store = new DataStore(act);
				// An id that is not a whole number skips the local mark but still reports success.
				store.setCollected(Integer.parseInt(id.trim()), "5", account, true);
				store.close();
			} catch (NumberFormatException noId) {
				// nothing to mark
			}
			Toast.makeText(act, InfoReply.message(reply, "收藏成功"), Toast.LENGTH_SHORT).show();
		} else {
			ToggleButton favButton = (ToggleButton) act.findViewById(R.id.fav_img_btn);
			if (favButton != null) {
				// Puts the toggle back to unchecked, since nothing was favourited.
				favButton.setChecked(false);
			}
			Toast.makeText(act, InfoReply.message(reply, "收藏失败，请稍后重试"), Toast.LENGTH_SHORT).show();
		}
	}
}
