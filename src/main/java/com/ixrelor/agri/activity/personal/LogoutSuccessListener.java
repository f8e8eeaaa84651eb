package com.ixrelor.agri.activity.personal;

import android.app.ProgressDialog;
import android.widget.Toast;

import com.android.volley.Response;
import com.ixrelor.agri.event.ExitEvent;
import com.ixrelor.agri.event.LogoutEvent;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

/**
 * Reply of the logout: on code 0, or 1011/1012 (the session is gone anyway), the user's data is
 * cleared, the logout is announced and the screen closes; any other code shows its msg.
 */
class LogoutSuccessListener implements Response.Listener<String> {
	private final PersonalActivity activity;
	private final ProgressDialog progressDialog;

	LogoutSuccessListener(PersonalActivity activity, ProgressDialog progressDialog) {
		this.activity = activity;
		this.progressDialog = progressDialog;
	}

	@Override
	public void onResponse(String response) {
		progressDialog.dismiss();
		try {
			JSONObject json = new JSONObject(response);
			String code = json.getString("code");
			if ("0".equals(code) || "1011".equals(code) || "1012".equals(code)) {
				activity.clearUserCache(activity);
				EventBus.getDefault().post(new LogoutEvent());
				EventBus.getDefault().post(new ExitEvent());
				activity.finish();
			} else {
				Toast.makeText(activity, json.optString("msg", "退出失败，请稍后重试"), Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(activity, "退出失败，请稍后重试", Toast.LENGTH_SHORT).show();
		}
	}
}
