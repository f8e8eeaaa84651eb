package com.ixrelor.agri;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import org.json.JSONObject;

import java.net.URLEncoder;

/**
 * Step one of registering: checks the mobile number, asks the old backend whether it can register
 * (GET register.ashx?type=1&mobile=&siteid=5 gives {result: "1" when free, msg}) and goes on to
 * the confirmation screen with the number (RegisterStep).
 */
class RegisterSubmitListener implements View.OnClickListener {
	static final String REGISTER_URL = "https://wap.meltalia.com/channel/1.2.3/register.ashx";

	private final RegisterActivity activity;

	RegisterSubmitListener(RegisterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		EditText phoneEdit = (EditText) activity.findViewById(R.id.reg_phone);
		final String mobile = phoneEdit.getText().toString().trim();
		if (!RegisterActivity.isValidPhone(mobile)) {
			phoneEdit.requestFocus();
			Toast.makeText(activity, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
			return;
		}
		new RegisterStep(activity, "正在提交,请稍候...", "该手机号码无法注册") {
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
				return REGISTER_URL + "?type=1&mobile=" + URLEncoder.encode(mobile, "UTF-8") + "&siteid=5";
			}

			@Override
			void passed() {
				Intent confirm = new Intent(activity, RegisterConfirmActivity.class);
				confirm.putExtra("mobile", mobile);
				activity.startActivity(confirm);
				activity.finish();
			}
		}.start();
	}
}
