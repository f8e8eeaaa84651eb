/*
 * Shows a read-only summary of a SurveyInfo passed in as the "info" extra and, when pay is tapped,
 * asks the server to create a research order through a signed GET request. The response code picks
 * the outcome: "0" builds a PayOrder, opens CashPayActivity, posts OrderCreatedEvent and finishes.
 * "1011" and "1012" clear the user cache and offer a re-login. "1062" offers to dial a phone
 * number, and anything else toasts the server message. showInfo runs in onCreate and sets
 * surveyInfo, which submitOrder later reads. The progress dialog is shared between submitOrder and
 * both Volley callbacks.
 */
package com.ixrelor.agri.activity.newsurvey;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.mobstat.StatService;
import com.ixrelor.agri.InitApp;
import com.ixrelor.agri.R;
import com.ixrelor.agri.activity.ShareActivity;
import com.ixrelor.agri.activity.login.LoginActivity;
import com.ixrelor.agri.db.NetworkUtil;
import com.ixrelor.agri.db.PrefsUtil;
import com.ixrelor.agri.db.ToastUtil;
import com.ixrelor.agri.event.FinishEvent;
import com.ixrelor.agri.event.OrderCreatedEvent;
import com.ixrelor.agri.model.SurveyInfo;
import com.meltalia.news.payproject.agri.CashPayActivity;
import com.meltalia.news.payproject.agri.model.PayOrder;

import java.util.HashMap;

import org.json.JSONObject;

public class CommitConfirmActivity extends ShareActivity implements View.OnClickListener {

	/**
	 * Filled by showInfo from the "info" extra. submitOrder takes the sign-up code from it.
	 */
	private SurveyInfo surveyInfo;
	
	/**
	 * Recreated on each submitOrder call and dismissed as the first step of either response
	 * callback.
	 */
	private ProgressDialog progressDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.commit_confirm_activity);
		initListeners();
		showInfo();
	}
	
	private void initListeners() {
		findViewById(R.id.backImage).setOnClickListener(this);
		findViewById(R.id.homeSurveyIv).setOnClickListener(this);
		findViewById(R.id.payTv).setOnClickListener(this);
	}
	
	private void showInfo() {
		Bundle b = getIntent().getExtras();
		if (b != null) {
			surveyInfo = (SurveyInfo) b.getSerializable("info");
		} 
		if (surveyInfo != null) {
			((TextView) findViewById(R.id.companyNameET)).setText(surveyInfo.getCompanyName());
			((TextView) findViewById(R.id.contactNameET)).setText(surveyInfo.getContactName());
			((TextView) findViewById(R.id.telET)).setText(surveyInfo.getTel());
			((TextView) findViewById(R.id.personNumET)).setText(surveyInfo.getPersonNum());
			((TextView) findViewById(R.id.compAddressTV)).setText(surveyInfo.getCompanyAddress());
			((TextView) findViewById(R.id.billTV)).setText(surveyInfo.getBill());
			((TextView) findViewById(R.id.chargeTv)).setText(surveyInfo.getCharge());
			((TextView) findViewById(R.id.payTv)).setText("确认支付 ￥" + surveyInfo.getPrice());
		}
	}

	@Override
	protected Context getPageContext() {
		return this;
	}

	@Override
	protected String getPageName() {
		return "信息确认";
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.backImage) {
			finish();
			overridePendingTransition(R.anim.stay_screen, R.anim.out_to_right);
		} else if (id == R.id.homeSurveyIv) {
			// Posts a FinishEvent to the default EventBus; which screens close depends on its
			// subscribers. This activity does not call finish here itself.
			EventBus.getDefault().post(new FinishEvent());
		} else if (id == R.id.payTv) {
			// The stats event is logged on every pay tap, before the network check, so it is
			// counted even when submission stops offline.
			StatService.onEvent(this, "diaoyan_zhifu", "最新调研-确认支付");
			submitOrder();
		}
	}
	
	public void submitOrder() {
		// When offline, the method returns before the dialog is created, so no dialog is left
		// showing. Any exception thrown by the toast call is swallowed.
		if(!NetworkUtil.isNetworkAvailable(this)) {
			try {
				ToastUtil.showToast("网络不给力，请稍后重试", this);
			} catch (Exception e) {
			}
			return;
		}
		progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("请稍候，正在处理中...");
        if( progressDialog != null ){
        	progressDialog.show();
        }
		
		HashMap<String, String> params = new HashMap<String, String>();
		
		// The user name comes from the private prefs and falls back to an empty string when none
		// is stored.
		params.put("user_name", PrefsUtil.getString(this, "USER_PRIVATE_DATA", "USER_NAME_KEY", ""));
		params.put("sign_up_code", surveyInfo.getSignUpCode());

		String url = InitApp.instance.buildSignedUrl("http://api.example/research/1.0/order/creat_research_order?", params, true);
		com.android.volley.toolbox.StringRequest request = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						// The dialog is dismissed before parsing, so it closes on every outcome,
						// including a parse failure.
						progressDialog.dismiss();
						try {
							JSONObject result = new JSONObject(response);
							// Codes are compared as strings, ignoring case. For example,
							// {"code":"0","info":{...}} takes the success path.
							if ("0".equalsIgnoreCase(result.getString("code"))) {
								try {
									PayOrder order = new PayOrder();
									JSONObject obj = result.getJSONObject("info");
									// getString throws on a missing key for the first six fields.
									// The inner catch then only prints the trace, so no screen
									// opens and this one stays.
									order.setEPayId(obj.getString("e_pay_id"));
									order.setPayId(obj.getString("pay_id"));
									order.setPrice(obj.getString("price"));
									order.setEffectiveDate(obj.getString("effective_date"));
									order.setOrderType(obj.getString("order_type"));
									order.setPros(obj.getString("pros"));
									// add_time and can_pay use optString, so a missing value
									// becomes an empty string instead of aborting the order.
									order.setAddTime(obj.optString("add_time"));
									order.setCanPay(obj.optString("can_pay"));
									Intent intent = new Intent(CommitConfirmActivity.this, CashPayActivity.class);
									intent.putExtra("flag", InitApp.DIR_NAME);
									intent.putExtra("order", order);
									startActivity(intent);
									// The event is posted after the pay screen starts, and this
									// screen then finishes, so going back from payment skips it.
									EventBus.getDefault().post(new OrderCreatedEvent());
									finish();
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else if ("1011".equalsIgnoreCase(result.getString("code")) 
									|| "1012".equalsIgnoreCase(result.getString("code"))) {
								// The cache is cleared before the dialog appears, so the user is
								// logged out whichever button is chosen. "重新登录" opens
								// LoginActivity for a result with request code 0, and "取消" closes
								// this screen.
								clearUserCache(CommitConfirmActivity.this);
								InitApp.showConfirmDialogWithNegative(CommitConfirmActivity.this, result.getString("msg"), "重新登录", "取消", new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										InitApp.dismissDialog();
										startActivityForResult(new Intent(CommitConfirmActivity.this, LoginActivity.class), 0);
										overridePendingTransition(R.anim.in_from_right, R.anim.stay_screen);
									}
								}, new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										InitApp.dismissDialog();
										finish();
									}
								});
							} else if ("1062".equalsIgnoreCase(result.getString("code"))) {
								// The positive button only dismisses the dialog. The negative one
								// opens the dialer with the number filled in; ACTION_DIAL does not
								// place the call by itself.
								InitApp.showConfirmDialogWithNegative(CommitConfirmActivity.this, result.optString("msg"), "不，谢谢", "拨打电话", new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										InitApp.dismissDialog();
									}
								}, new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										InitApp.dismissDialog();
										Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:400-000-0000"));
										startActivity(intent);
									}
								});
							} else {
								// If "msg" is absent, getString throws and the outer catch shows
								// "服务器异常". An empty message is replaced by the same text.
								String msg = result.getString("msg");
								msg = TextUtils.isEmpty(msg) ? "服务器异常" : msg;
								ToastUtil.showToast(msg, CommitConfirmActivity.this);
							}
						} catch (Exception e) {
							// This catch covers malformed JSON and a missing "code" field.
							e.printStackTrace();
							ToastUtil.showToast("服务器异常", CommitConfirmActivity.this);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						progressDialog.dismiss();
						// Timeouts show the net_notgood_text string resource. Every other Volley
						// error shows a fixed message inside a try that swallows toast exceptions.
						if (error instanceof com.android.volley.TimeoutError) {
							ToastUtil.showToast(getResources().getString(
									R.string.net_notgood_text),
									CommitConfirmActivity.this);
						} else {
							try {
								ToastUtil.showToast("服务器开小差了，请稍后再试", CommitConfirmActivity.this);
							} catch (Exception e) {
							}
						}
					}
				});
		((InitApp) getApplication()).addDefaultRequest(request);
	}

}
