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
 * Step one of registering: checks the mobile number, asks the old backend whether it can register
 * (GET register.ashx?type=1&mobile=&siteid=5 gives {result: "1" when free, msg}) and goes on to
 * the confirmation screen with the number.
 */
class RegisterSubmitListener implements View.OnClickListener {
	static final String REGISTER_URL = "http://wap.meltalia.com/channel/1.2.3/register.ashx";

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
		if (activity.progressDialog == null) {
			activity.progressDialog = new ProgressDialog(activity);
			activity.progressDialog.setCancelable(false);
		}
		activity.progressDialog.setMessage("正在提交,请稍候...");
		activity.progressDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				String body;
				try {
					body = NetworkUtils.httpGet(REGISTER_URL + "?type=1&mobile=" + URLEncoder.encode(mobile, "UTF-8")
							+ "&siteid=5");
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
							Intent confirm = new Intent(activity, RegisterConfirmActivity.class);
							confirm.putExtra("mobile", mobile);
							activity.startActivity(confirm);
							activity.finish();
						} else {
							String msg = json.optString("msg", "");
							Toast.makeText(activity, msg.length() == 0 ? "该手机号码无法注册" : msg, Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}).start();
	}
}
