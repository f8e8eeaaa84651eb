package com.ixrelor.agri;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.ixrelor.agri.tabnav.MainTabActivity;
import com.ixrelor.data.NetworkUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;

/**
 * Logs in on the old backend with the screen's account and password:
 * GET login.ashx?username=&password=&siteid=5 gives {result: "1" when accepted, msg, custom,
 * guid, product: [[name, lbid, ...], ...]}. On success the user info is saved and the screen goes
 * on to the pushed article (when opened from a push) or to the main tabs.
 */
class LoginTask extends AsyncTask<Void, Void, String> {
	static final String LOGIN_URL = "https://wap.meltalia.com/channel/1.2.3/login.ashx";

	private final LoginActivity activity;

	LoginTask(LoginActivity activity) {
		this.activity = activity;
	}

	@Override
	protected void onPreExecute() {
		if (activity.progressDialog == null) {
			activity.progressDialog = new ProgressDialog(activity);
			activity.progressDialog.setMessage("正在登录,请稍候...");
			activity.progressDialog.setCancelable(false);
		}
		activity.progressDialog.show();
	}

	@Override
	protected String doInBackground(Void... nothing) {
		try {
			return NetworkUtils.httpGet(LOGIN_URL + "?username=" + URLEncoder.encode(activity.account, "UTF-8")
					+ "&password=" + URLEncoder.encode(activity.password, "UTF-8") + "&siteid=5");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(String body) {
		if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
			activity.progressDialog.dismiss();
		}
		JSONObject json = body == null ? null : activity.parseJson(body);
		if (json == null) {
			Toast.makeText(activity, "登录失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
			return;
		}
		if (!"1".equals(json.optString("result"))) {
			String msg = json.optString("msg", "");
			Toast.makeText(activity, msg.length() == 0 ? "账号或密码错误" : msg, Toast.LENGTH_SHORT).show();
			activity.passwordEdit.requestFocus();
			return;
		}
		JSONArray product = json.optJSONArray("product");
		activity.saveUserInfo(json.optString("custom", ""), json.optString("guid", ""),
				product != null ? product.toString() : json.optString("product", "[]"));
		Intent next;
		if (activity.fromPush) {
			next = new Intent(activity, InfoDetailActivity.class);
			next.putExtra("id", activity.pushId);
			next.putExtra("isfrompush", true);
		} else {
			next = new Intent(activity, MainTabActivity.class);
		}
		activity.startActivity(next);
		activity.finish();
	}
}
