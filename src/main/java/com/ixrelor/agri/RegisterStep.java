package com.ixrelor.agri;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.Toast;

import com.ixrelor.data.NetworkUtils;

import org.json.JSONObject;

/**
 * A submit of registering, as the buttons of both steps (RegisterSubmitListener,
 * RegisterConfirmSubmitListener) make it once their fields pass: the screen's progress dialog (made,
 * not cancelable, the first time) shows the message while the step's GET of register.ashx runs on
 * a thread of its own; back on the UI thread the dialog goes, and of the reply {result: "1" when
 * the step passed, msg}: none (no answer, or no JSON object) toasts "网络不给力，请稍后重试", result
 * "1" runs passed(), anything else toasts msg or, when that is empty, the step's refusal.
 */
abstract class RegisterStep {
	private final Activity screen;
	private final String message;
	private final String refusal;

	RegisterStep(Activity screen, String message, String refusal) {
		this.screen = screen;
		this.message = message;
		this.refusal = refusal;
	}

	/** The screen's progress dialog field. */
	abstract ProgressDialog getProgressDialog();

	abstract void setProgressDialog(ProgressDialog dialog);

	/** The screen's reading of the reply: null when it is no JSON object. */
	abstract JSONObject parseJson(String body);

	/** The step's request, register.ashx with its query; called on the request's thread. */
	abstract String url() throws Exception;

	/** The step passed; called on the UI thread after the dialog went. */
	abstract void passed();

	final void start() {
		if (getProgressDialog() == null) {
			setProgressDialog(new ProgressDialog(screen));
			getProgressDialog().setCancelable(false);
		}
		getProgressDialog().setMessage(message);
		getProgressDialog().show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				String body;
				try {
					body = NetworkUtils.httpGet(url());
				} catch (Exception e) {
					body = null;
				}
				final JSONObject json = body == null ? null : parseJson(body);
				screen.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						getProgressDialog().dismiss();
						if (json == null) {
							Toast.makeText(screen, "网络不给力，请稍后重试", Toast.LENGTH_SHORT).show();
						} else if ("1".equals(json.optString("result"))) {
							passed();
						} else {
							String msg = json.optString("msg", "");
							Toast.makeText(screen, msg.length() == 0 ? refusal : msg, Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}).start();
	}
}
