/*
 * Dialog that changes the user's bound phone number in two steps: a verification-code request for
 * the typed number, then a submit that sends the number and the code together. Text watchers on
 * the two fields enable the get-code button and the submit button only for well-formed input.
 * Tapping get-code starts a 60-second countdown on its button before the request goes out. A
 * successful submit stores the number under USER_PRIVATE_DATA/BIND_TEL, which onCreate also reads
 * to pre-fill the field, and closes the dialog; the host must be a BaseActivity whose application
 * is an InitApp.
 */
package com.ixrelor.agri.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ixrelor.agri.InitApp;
import com.ixrelor.agri.R;
import com.ixrelor.agri.activity.BaseActivity;
import com.ixrelor.agri.db.CountDownButtonTimer;
import com.ixrelor.agri.db.DialogUtil;
import com.ixrelor.agri.db.LogUtil;
import com.ixrelor.agri.db.NetworkUtil;
import com.ixrelor.agri.db.PrefsUtil;

import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONObject;

public class ChangePhoneDialog extends Dialog implements View.OnClickListener {

	private Activity activity;
	private ClearEditText phoneEdit;
	private EditText codeEdit;
	private Button getCodeButton;
	private Button submitButton;

	private Button cancelButton;
	private ImageView closeButton;

	// 倒计时按钮
	private CountDownButtonTimer countDownTimer = null;

	public ChangePhoneDialog(Activity context) {
		super(context, R.style.orderDialog);
		activity = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = LayoutInflater.from(activity).inflate(
				R.layout.dialog_change_phone, null);
		setContentView(view);

		closeButton = (ImageView) view.findViewById(R.id.dialog_close);
		closeButton.setOnClickListener(this);

		cancelButton = (Button) view.findViewById(R.id.dialog_change_finish2);
		cancelButton.setTextColor(Color.parseColor("#64ac88"));// 设置color
		cancelButton.setOnClickListener(this);

		phoneEdit = (ClearEditText) this
				.findViewById(R.id.dialog_change_phone_et);
		phoneEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// These are read again in afterTextChanged: count is how many characters are being
				// replaced and after is how many take their place, so count < after means the edit
				// added text.
				lastCount = count;
				lastAfter = after;
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The pattern needs exactly 11 digits: a 1, then one of 3, 4, 5, 7 or 8, then nine
				// more digits.
				boolean isPhoneNum = phoneEdit.getText().toString().trim()
						.matches("[1][34578]\\d{9}");

				// The button turns on only when an edit grows the text to a valid number; deleting
				// characters, or replacing them one for one, turns it off. Example: typing the
				// eleventh digit gives count 0 and after 1, so a matching number enables it; a
				// backspace gives count 1 and after 0, which disables it.
				if (lastCount < lastAfter
						&& phoneEdit.getText().toString().trim().length() == 11
						&& isPhoneNum) {
					getCodeButton.setEnabled(true);// 设置可点击
					getCodeButton.setBackgroundDrawable(activity.getResources()
							.getDrawable(R.drawable.change_phone));// 设置背景
					getCodeButton.setTextColor(Color.parseColor("#ffffff"));// 设置color
				} else {
					getCodeButton.setEnabled(false);// 设置不可点击
					getCodeButton.setBackgroundDrawable(activity.getResources()
							.getDrawable(R.drawable.phone_edit2));// 设置背景
					getCodeButton.setTextColor(Color.parseColor("#b2b1b1"));// 设置color
				}
			}
		});

		codeEdit = (EditText) this.findViewById(R.id.dialog_change_code_et);
		codeEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				lastCount = count;
				lastAfter = after;
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The code field uses the same rule: submit is enabled only when an insertion
				// brings the trimmed code to 6 characters.
				if (lastCount < lastAfter
						&& codeEdit.getText().toString().trim().length() == 6) {
					submitButton.setEnabled(true);
					submitButton
							.setBackgroundDrawable(activity.getResources()
									.getDrawable(R.drawable.change_phone));
					submitButton.setTextColor(Color.parseColor("#ffffff"));// 设置color
				} else {
					submitButton.setEnabled(false);
					submitButton
							.setBackgroundDrawable(activity.getResources()
									.getDrawable(R.drawable.phone_edit2));
					submitButton.setTextColor(Color.parseColor("#b2b1b1"));// 设置color
				}
			}
		});

		// The watchers above dereference getCodeButton and submitButton, so both must be bound
		// before any text is set, including the pre-fill at the end of onCreate.
		getCodeButton = (Button) this.findViewById(R.id.dialog_change_gain_code);
		getCodeButton.setOnClickListener(this);
		submitButton = (Button) this.findViewById(R.id.dialog_change_finish);
		submitButton.setOnClickListener(this);

		// 获取用户绑定的手机号
		String user_tel = PrefsUtil.getString(activity, "USER_PRIVATE_DATA", "BIND_TEL", "0");
		// "0" is the default when no number is stored. Pre-filling with setText fires the phone
		// watcher with count 0 and after equal to the text length, so a stored valid number
		// enables the get-code button at once.
		if (!"0".equals(user_tel)) {
			phoneEdit.setText(user_tel);
		}
	}
	//编辑文字变化回调参数
	private int lastCount = 0, lastAfter = 0;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_close:
			dismiss();
			break;
		case R.id.dialog_change_gain_code:
			// 获取验证码
			if (!NetworkUtil.isNetworkAvailable((Context) activity)) {
				DialogUtil.showMessage(activity,
						activity.getResources().getString(R.string.change_notwork));
				return;
			}
			// Each tap creates a new countdown of 60000 ms that ticks every 1000 ms and replaces
			// the timer held in the field.
			countDownTimer = new CountDownButtonTimer(60000, 1000, getCodeButton, activity);
			countDownTimer.start();
			sendVerifyCode();
			break;
		case R.id.dialog_change_finish:
			// 提交信息
			changePhone();
			break;
		case R.id.dialog_change_finish2:
			dismiss();
			break;

		}
	}

	/**
	 * Requests a verification code for the number in the field. A reply whose code is not "0"
	 * shows its msg. A reply with no code, or code "0", shows nothing; a failed request shows the
	 * no-network message.
	 */
	private void sendVerifyCode() {
		// The base parameter map comes from the host BaseActivity; mobile is added before
		// signParams is called, so the signing step receives it.
		HashMap<String, String> basicParams = ((BaseActivity)activity).getNetworkRequestHashMap();
		String phoneNum = phoneEdit.getText().toString().trim();
		basicParams.put("mobile", phoneNum);
		// sign
		InitApp initApp = (InitApp) activity.getApplication();
		String sign = initApp.signParams(basicParams);
		// The sign value is URL-encoded as UTF-8 before it goes into the map; if encoding throws,
		// the map is sent without a sign entry.
		try {
			basicParams.put("sign", URLEncoder.encode(sign, "utf-8"));
		} catch (Exception e) {

		}

		String requestUrl = "https://mapi.market-info.example/agri/5.0/other/send_identify_code?";
		InitApp app = InitApp.instance;
		requestUrl = app.buildSignedUrl(requestUrl, basicParams,false);
		StringRequest string = new StringRequest(Request.Method.GET, requestUrl,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							LogUtil.e("-------3", response);
							JSONObject info = new JSONObject(response);
							if (info.has("code") && !"0".equalsIgnoreCase(info.getString("code"))) {
								String msgStr = info.getString("msg");
								Toast.makeText(activity, msgStr, Toast.LENGTH_LONG).show();
							}
						} catch (Exception e) {
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						DialogUtil.showMessage(activity,
								activity.getResources().getString(R.string.change_notwork));
					}

				});
		((InitApp) activity.getApplication()).addDefaultRequest(string);
	}
	
	/**
	 * Submits the typed number and the verification code. Code "0" stores the number, shows the
	 * server message and closes the dialog; any other code shows the message and disables submit.
	 * A reply with no code or one that fails to parse changes nothing, and a failed request shows
	 * the no-network message.
	 */
	private void changePhone() {
		// 提交绑定手机号信息
		HashMap<String, String> basicParams = ((BaseActivity)activity).getNetworkRequestHashMap();
		String phoneNum = phoneEdit.getText().toString().trim();
		basicParams.put("mobile", phoneNum);
		basicParams.put("vcode", codeEdit.getText().toString().trim());
		// sign
		InitApp initApp = (InitApp) activity.getApplication();
		String sign = initApp.signParams(basicParams);
		try {
			basicParams.put("sign", URLEncoder.encode(sign, "utf-8"));
		} catch (Exception e) {

		}
		
		String requestUrl = "https://mapi.market-info.example/agri/5.0/other/change_contact?";
		InitApp app = InitApp.instance;
		requestUrl = app.buildSignedUrl(requestUrl, basicParams,false);
		StringRequest string = new StringRequest(Request.Method.GET, requestUrl,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							LogUtil.e("-------5", response);

							JSONObject info = new JSONObject(response);
							if (info.has("code")) {
								if("0".equalsIgnoreCase(info.getString("code"))) {
									//保存手机号
									String phoneNum = phoneEdit.getText().toString()
											.trim();
									PrefsUtil
											.putString(activity,
													"USER_PRIVATE_DATA", "BIND_TEL", phoneNum);
									String msgStr = info.getString("msg");
									Toast.makeText(activity, msgStr, Toast.LENGTH_LONG).show();
									ChangePhoneDialog.this.dismiss();
								} else {
									String msgStr = info.getString("msg");
									Toast.makeText(activity, msgStr, Toast.LENGTH_LONG).show();
									// After a rejected code, the code watcher re-enables submit
									// only on a later insertion that brings the code to 6
									// characters.
									submitButton.setEnabled(false);
									submitButton.setBackgroundResource
									(R.drawable.phone_edit2);
									submitButton.setTextColor(Color.parseColor("#b2b1b1"));
								}
							}
						} catch (Exception e) {
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						DialogUtil.showMessage(activity,
								activity.getResources().getString(R.string.change_notwork));
					}

				});
		((InitApp) activity.getApplication()).addDefaultRequest(string);
	}
}
