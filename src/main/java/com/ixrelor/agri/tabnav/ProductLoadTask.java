package com.ixrelor.agri.tabnav;

import android.content.Intent;
import android.os.AsyncTask;

import com.ixrelor.data.NetworkUtils;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reloads the logged-in user's products: execute(type, siteid, userAccount) does GET mobile2.ashx
 * with type, siteid and username; the reply {"Info":[[name, lbid, f3, f4, f5, f6], ..]} is kept
 * as USER_INFO "product" (entries of six strings with a numeric lbid only). When the products
 * changed, the screen is started again so that its tabs follow.
 */
class ProductLoadTask extends AsyncTask<String, Void, String> {
	static final String LIST_URL = "http://wap.meltalia.com/channel/1.2.3/mobile2.ashx";

	private final MainTabActivity act;

	ProductLoadTask(MainTabActivity act) {
		this.act = act;
	}

	@Override
	protected String doInBackground(String... args) {
		try {
			return NetworkUtils.httpGet(LIST_URL + "?type=" + URLEncoder.encode(args[0], "UTF-8")
					+ "&siteid=" + URLEncoder.encode(args[1], "UTF-8")
					+ "&username=" + URLEncoder.encode(args[2], "UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(String reply) {
		JSONArray info = null;
		try {
			info = reply == null ? null : new JSONObject(reply).optJSONArray("Info");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (info == null || act.isFinishing()) {
			return;
		}
		JSONArray products = new JSONArray();
		for (int i = 0; i < info.length(); i++) {
			JSONArray entry = info.optJSONArray(i);
			if (entry == null || entry.length() < 6 || !entry.optString(1).trim().matches("\\d+")) {
				continue;
			}
			JSONArray product = new JSONArray();
			for (int j = 0; j < entry.length(); j++) {
				product.put(entry.optString(j));
			}
			products.put(product);
		}
		String stored = act.userInfoPrefs.getString("product", "");
		JSONArray old = stored.trim().length() == 0 ? new JSONArray() : act.parseJsonArray(stored);
		if (old != null && old.toString().equals(products.toString())) {
			return;
		}
		act.userInfoPrefs.edit().putString("product", products.toString()).commit();
		// The tabs are built once in onCreate: a new main screen (same intent) takes this one's place.
		act.startActivity(new Intent(act.getIntent()).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
		act.finish();
		act.overridePendingTransition(0, 0);
	}
}
