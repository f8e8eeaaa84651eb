/*
 * Checks the two fields of step two when submit is clicked, then hands the request to
 * RegisterStep, which works through this screen's progress dialog and JSON reading. Only a reply
 * with result "1" leads on to the login screen. Both fields are read and trimmed once, at the
 * click, so the request sends what was typed at that moment.
 */
package com.ixrelor.agri;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import org.json.JSONObject;

import java.net.URLEncoder;

/**
 * Step two of registering: sends the number, the verification code and the chosen password
 * (GET register.ashx?type=3&mobile=&code=&password=&siteid=5 gives {result: "1" when the account
 * was made, msg}); on success the login screen opens with the new account filled in (RegisterStep).
 */
class RegisterConfirmSubmitListener implements View.OnClickListener {
	private final RegisterConfirmActivity activity;

	RegisterConfirmSubmitListener(RegisterConfirmActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// The number comes from step one's intent; when it is missing, the request sends an empty
		// mobile instead of encoding null.
		final String mobile = activity.getIntent().getStringExtra("mobile");
		EditText codeEdit = (EditText) activity.findViewById(R.id.reg_code);
		EditText pwdEdit = (EditText) activity.findViewById(R.id.reg_pwd);
		final String code = codeEdit.getText().toString().trim();
		final String password = pwdEdit.getText().toString().trim();
		// The code is checked before the password, so when both are empty only the code field gets
		// focus and a toast.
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
		// The dialog is read and stored through the screen's own field, so later submits reuse the
		// dialog made by the first one.
		new RegisterStep(activity, "正在注册,请稍候...", "注册失败") {
			@Override
			ProgressDialog getProgressDialog() {
				return activity.progressDialog;
			}

			@Override
			void setProgressDialog(ProgressDialog dialog) {
				activity.progressDialog = dialog;
			}

			@Override
			JSONObject parseJson(String body) {
				return activity.parseJson(body);
			}

			@Override
			String url() throws Exception {
				return RegisterSubmitListener.REGISTER_URL + "?type=3&mobile="
						+ URLEncoder.encode(mobile == null ? "" : mobile, "UTF-8")
						+ "&code=" + URLEncoder.encode(code, "UTF-8")
						+ "&password=" + URLEncoder.encode(password, "UTF-8") + "&siteid=5";
			}

			@Override
			void passed() {
				Toast.makeText(activity, "注册成功，请登录", Toast.LENGTH_SHORT).show();
				Intent login = new Intent(activity, LoginActivity.class);
				// The login screen receives the number as its account; this is null when the
				// intent carried no number.
				login.putExtra("account", mobile);
				activity.startActivity(login);
				activity.finish();
			}
		}.start();
	}
}
