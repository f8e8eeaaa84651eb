package com.ixrelor.agri;

import android.widget.TextView;

import com.ixrelor.data.NetworkUtils;

import org.json.JSONObject;

import java.net.URLEncoder;

/**
 * Runs on its own thread when the confirmation screen opens: asks the old backend to send the
 * verification code to the number of step one (GET register.ashx?type=2&mobile=&siteid=5 gives
 * {result: "1" when sent, msg}) and shows the outcome in the tip line.
 */
class RegisterConfirmTask implements Runnable {
	private final RegisterConfirmActivity activity;

	RegisterConfirmTask(RegisterConfirmActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		final String mobile = activity.getIntent().getStringExtra("mobile");
		String body = null;
		if (mobile != null) {
			try {
				body = NetworkUtils.httpGet(RegisterSubmitListener.REGISTER_URL + "?type=2&mobile="
						+ URLEncoder.encode(mobile, "UTF-8") + "&siteid=5");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		final JSONObject json = body == null ? null : activity.parseJson(body);
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				TextView tip = (TextView) activity.findViewById(R.id.reg_confirm_tip);
				if (mobile == null) {
					tip.setText("请先填写手机号码");
				} else if (json != null && "1".equals(json.optString("result"))) {
					tip.setText("验证码已发送至" + mobile);
				} else {
					String msg = json == null ? "" : json.optString("msg", "");
					tip.setText(msg.length() == 0 ? "验证码发送失败，请稍后重试" : msg);
				}
			}
		});
	}
}
