/*
 * Lets a logged-in user change the phone number bound to the account, using two server calls. The
 * first sends a verification code to the typed number; the second submits the number together with
 * the received code. Text watchers on the two inputs enable and restyle the get-code and finish
 * buttons, and both share the beforeCount/afterCount fields, which hold the size of the latest
 * edit. Pressing get-code starts a button countdown and sends the code request, and pressing
 * finish submits the change. On success the new number is saved under BIND_TEL in the
 * USER_PRIVATE_DATA preferences, and those preferences also prefill the phone field when the
 * screen opens.
 */
package com.ixrelor.agri.activity.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixrelor.agri.InitApp;
import com.ixrelor.agri.R;
import com.ixrelor.agri.activity.BaseActivity;
import com.ixrelor.agri.activity.login.LoginActivity;
import com.ixrelor.agri.db.CountDownButtonTimer;
import com.ixrelor.agri.db.DialogUtil;
import com.ixrelor.agri.db.LogUtil;
import com.ixrelor.agri.db.NetworkUtil;
import com.ixrelor.agri.db.PrefsUtil;
import com.ixrelor.agri.view.ClearEditText;
import com.ixrelor.agri.view.CustomTitleBar;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class ChangePhoneActivity extends BaseActivity implements
        View.OnClickListener{

	private Button getCodeButton;
	private Button finishButton;
	private ClearEditText phoneEdit;
	private EditText codeEdit;

	/**
	 * Both watchers write this pair in beforeTextChanged: how many characters are about to be
	 * replaced and how many replace them. Comparing the two tells afterTextChanged whether the
	 * latest edit made the text longer.
	 */
	private int beforeCount;
	private int afterCount;
	/**
	 * A new instance is created on each get-code press, and the field stays null until the first
	 * press.
	 */
	private CountDownButtonTimer countDownTimer = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_phone);
		initViews();
	}
	@Override
	protected Context getPageContext() {
		return this;
	}
	@Override
	protected String getPageName() {
		return "系统设置-修改联系方式";
	}
	private void initViews() {
		// 判断是否登录
		String userName = PrefsUtil.get(this, "USER_PRIVATE_DATA",
				"USER_NAME_KEY", "");
		// An empty stored USER_NAME_KEY counts as logged out, and so does the empty default
		// returned when it was never saved; either way the user is sent to LoginActivity and this
		// screen is finished.
		if (userName.equals("")) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			finish();
		}
		
		// title区域
		CustomTitleBar titleBar = (CustomTitleBar) findViewById(R.id.titleBar);
		titleBar.setBtnOnClickListener(-1, new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		phoneEdit = (ClearEditText) findViewById(R.id.activity_change_phone_et);
		phoneEdit.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before,
                                              int count) {

                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count,
                                                  int after) {
			// Example: typing one digit gives count 0 and after 1, while deleting one digit gives
			// count 1 and after 0.
			beforeCount = count;
			afterCount = after;
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
			// matches() requires the whole trimmed text to fit the pattern: a 1, then one of 3, 4,
			// 5, 7 or 8, then nine digits. That makes 11 characters in all, such as 13812345678.
			boolean flag = phoneEdit.getText().toString().trim().matches("[1][34578]\\d{9}");
			// The button is enabled only when the latest edit added characters and the number is
			// valid. Example: replacing one digit of a valid number gives 1 < 1, which is false,
			// so the button gets the grey disabled style.
			if (beforeCount < afterCount && phoneEdit.getText().toString().trim().length() == 11 && flag){
				getCodeButton.setEnabled(true);
				getCodeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.change_phone));
				getCodeButton.setTextColor(Color.parseColor("#ffffff"));

			} else {
				getCodeButton.setEnabled(false);
				getCodeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.phone_edit2));
				getCodeButton.setTextColor(Color.parseColor("#b2b1b1"));
			}
			
                    }
		});
		codeEdit = (EditText) findViewById(R.id.activity_change_code_et);
		codeEdit.addTextChangedListener(new TextWatcher() {

		    @Override
		    public void onTextChanged(CharSequence s, int start, int before,
		                              int count) {

		    }

		    @Override
		    public void beforeTextChanged(CharSequence s, int start, int count,
		                                  int after) {
		        beforeCount = count;
		        afterCount = after;
		    }

		    @Override
		    public void afterTextChanged(Editable s) {
                // The same rule applies to the code: the button is enabled only when the latest
                // edit added characters and the trimmed code is exactly six characters long. The
                // characters themselves are not checked to be digits.
                if (beforeCount < afterCount && codeEdit.getText().toString().trim().length() == 6){
                    finishButton.setEnabled(true);
                    finishButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.change_phone));
                    finishButton.setTextColor(Color.parseColor("#ffffff"));

                } else {
                    finishButton.setEnabled(false);
                    finishButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.phone_edit2));
                    finishButton.setTextColor(Color.parseColor("#b2b1b1"));
                }
            }
		});
		getCodeButton = (Button) findViewById(R.id.activity_change_gain_code);
		getCodeButton.setOnClickListener(this);
		finishButton = (Button) findViewById(R.id.activity_change_finish);
		finishButton.setOnClickListener(this);
		// "0" serves both as the default and as the marker for no bound number, so the field stays
		// empty unless a number was saved earlier.
		String realPhone = PrefsUtil.get(this, "USER_PRIVATE_DATA",
				"BIND_TEL", "0");
		if (!"0".equals(realPhone)) {
			phoneEdit.setText(realPhone);
		}
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.activity_change_gain_code:
			// With no network only the message is shown; the countdown and the request are both
			// skipped.
			if(!NetworkUtil.isNetworkAvailable(this)){
				DialogUtil.showMessage(this, getResources().getString(R.string.change_notwork));
				return;
			}
			// The countdown is built from 60000 ms, 1000 ms and the get-code button, and it is
			// started before the request is sent. It therefore runs whether the request later
			// succeeds or fails.
			countDownTimer = new CountDownButtonTimer(60000L, 1000L, getCodeButton, this);
			countDownTimer.start();
			requestVerifyCode();
			break;
		case R.id.activity_change_finish:
			submitPhoneChange();
			break;
		}
		
	}
	/**
	 * 获取验证码
	 */
	private void requestVerifyCode() {
		// The sign is computed over the common request map plus mobile, before the sign entry
		// exists. It is then URL-encoded because it travels in the GET query string.
		HashMap<String, String> params = getNetworkRequestHashMap();
		params.put("mobile", phoneEdit.getText().toString().trim());
		
		String sign = ((InitApp) getApplication()).signParams(params);

		try {
			// URLEncoder with "utf-8" cannot throw here, since every Java platform supports UTF-8.
			params.put("sign", URLEncoder.encode(sign, "utf-8"));
		} catch (Exception e) {
		}
		
		String url = InitApp.buildSignedUrl("https://mapi.host.example/agri/5.0/other/send_identify_code?",
                params, false);
		StringRequest request = new StringRequest(
				Request.Method.GET,
				url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							LogUtil.e("-------1", response);
							JSONObject getCodeObj = new JSONObject(response);
							// Only a code that is present and not "0" produces feedback, which is
							// the server's msg shown as a toast. A "0" code, a missing code or
							// unparsable JSON leave the screen unchanged.
							if (getCodeObj.has("code")) {
								if (!"0".equalsIgnoreCase(getCodeObj
										.getString("code"))) {
									String msg = getCodeObj.getString("msg");
									Toast.makeText(ChangePhoneActivity.this, msg,
											Toast.LENGTH_SHORT).show();
									return;
								} 
							}

						} catch (Exception e) {

						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Every Volley failure, whether a timeout or an HTTP error, shows the same
						// network message.
						DialogUtil.showMessage(ChangePhoneActivity.this,
								getResources().getString(R.string.change_notwork));
					}
				});
		((InitApp) getApplication()).addDefaultRequest(request);
	}
	
	/**
	 * 提交修改联系方式的请求
	 */
	private void submitPhoneChange() {
		// Signing follows the same steps as requestVerifyCode, except that the typed verification
		// code is added as vcode before signing.
		HashMap<String, String> params = getNetworkRequestHashMap();
		params.put("mobile", phoneEdit.getText().toString().trim());
		params.put("vcode", codeEdit.getText().toString().trim());
		
		String sign = ((InitApp) getApplication()).signParams(params);

		try {
			params.put("sign", URLEncoder.encode(sign, "utf-8"));
		} catch (Exception e) {
		}
		
		String url = InitApp.buildSignedUrl("https://mapi.host.example/agri/5.0/other/"
                + "change_contact?", params, false);
		StringRequest request = new StringRequest(
				Request.Method.GET,
				url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							LogUtil.e("-------4", response);
							JSONObject submitObj = new JSONObject(response);
							if (submitObj.has("code")) {
								if ("0".equalsIgnoreCase(submitObj
										.getString("code"))) {
									String msg = submitObj.getString("msg");
									Toast.makeText(ChangePhoneActivity.this, msg,
										Toast.LENGTH_LONG).show();
									
									// On success the finish button is disabled, so the change
									// cannot be resubmitted while the screen waits to close.
									finishButton.setEnabled(false);
									finishButton.setBackgroundResource(R.drawable.phone_edit2);
									finishButton.setTextColor(Color.parseColor("#b2b1b1"));
									
									String phoneNo = phoneEdit.getText().toString().trim();
									// The number saved here is the one that prefills the field the
									// next time this screen opens.
									PrefsUtil.put(ChangePhoneActivity.this,
											"USER_PRIVATE_DATA", "BIND_TEL", phoneNo);
									// The screen closes 4000 ms later, and cancel() then ends the
									// timer's background thread.
									final Timer timer = new Timer();
									timer.schedule(new TimerTask() {
										
										@Override
										public void run() {
											finish();
											timer.cancel();
										}
									}, 4000);
									return;
								} else {
									String msg = submitObj.getString("msg");
									Toast.makeText(ChangePhoneActivity.this, msg,
											Toast.LENGTH_LONG).show();
									// After a rejected code the button stays disabled. It is
									// enabled again only by an edit that adds characters and
									// leaves the code at exactly six characters.
									finishButton.setEnabled(false);
									finishButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.phone_edit2));
									finishButton.setTextColor(Color.parseColor("#b2b1b1"));
									return;
								}

							}
						} catch (Exception e) {

						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						DialogUtil.showMessage(ChangePhoneActivity.this,
								getResources().getString(R.string.change_notwork));
					}
				});
		((InitApp) getApplication()).addDefaultRequest(request);
	}
}
