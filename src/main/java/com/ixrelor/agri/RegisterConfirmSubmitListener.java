package com.ixrelor.agri;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.ixrelor.data.NetworkUtils;

import org.json.JSONObject;

import java.net.URLEncoder;

/**
 * Step two of registering: sends the number, the verification code and the chosen password
 * (GET register.ashx?type=3&mobile=&code=&password=&siteid=5 gives {result: "1" when the account
 * was made, msg}); on success the login screen opens with the new account filled in.
 */
class RegisterConfirmSubmitListener implements View.OnClickListener {
	private final RegisterConfirmActivity activity;

	RegisterConfirmSubmitListener(RegisterConfirmActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		final String mobile = activity.getIntent().getStringExtra("mobile");
		EditText codeEdit = (EditText) activity.findViewById(R.id.reg_code);
		EditText pwdEdit = (EditText) activity.findViewById(R.id.reg_pwd);
		final String code = codeEdit.getText().toString().trim();
		final String password = pwdEdit.getText().toString().trim();
		if (code.length() == 0) {
			codeEdit.requestFocus();
			Toast.makeText(activity, "请输入验证码", Toast.LENGTH_SHORT).show();
			return;
		}
		if (password.length() == 0) {
			pwdEdit.requestFocus();
			Toast.makeText(activity, "请输入登录密码", Toast.LENGTH_SHORT).show();
			return;
		}
		if (activity.progressDialog == null) {
			activity.progressDialog = new ProgressDialog(activity);
			activity.progressDialog.setCancelable(false);
		}
		activity.progressDialog.setMessage("正在注册,请稍候...");
		activity.progressDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				String body;
				try {
					body = NetworkUtils.httpGet(RegisterSubmitListener.REGISTER_URL + "?type=3&mobile="
							+ URLEncoder.encode(mobile == null ? "" : mobile, "UTF-8")
							+ "&code=" + URLEncoder.encode(code, "UTF-8")
							+ "&password=" + URLEncoder.encode(password, "UTF-8") + "&siteid=5");
				} catch (Exception e) {
					body = null;
				}
				final JSONObject json = body == null ? null : activity.parseJson(body);
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						activity.progressDialog.dismiss();
						if (json == null) {
							Toast.makeText(activity, "网络不给力，请稍后重试", Toast.LENGTH_SHORT).show();
						} else if ("1".equals(json.optString("result"))) {
							Toast.makeText(activity, "注册成功，请登录", Toast.LENGTH_SHORT).show();
							Intent login = new Intent(activity, LoginActivity.class);
							login.putExtra("account", mobile);
							activity.startActivity(login);
							activity.finish();
						} else {
							String msg = json.optString("msg", "");
							Toast.makeText(activity, msg.length() == 0 ? "注册失败" : msg, Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}).start();
	}
}
