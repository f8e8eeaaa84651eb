/*
 * Shows a personal-center screen with per-user counts fetched from a counts endpoint, plus entries
 * for coins, surveys, supplies, reports, contacts, collection, orders and a raffle page. onCreate
 * binds the views, then builds and signs the request map once and loads the counts. onResume
 * reloads the counts with that same signed map. Navigation taps in click go through
 * checkTokenAndStart, which validates the stored user id and access token before starting the
 * target, or offers a fresh login when the token is rejected. The two survey entries skip that
 * check and open login directly when no user id is stored. A FinishEvent posted on the default
 * EventBus closes the screen.
 */
package com.ixrelor.agri.activity.persion;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import de.greenrobot.event.EventBus;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.mobstat.StatService;
import com.ixrelor.agri.InitApp;
import com.ixrelor.agri.R;
import com.ixrelor.agri.activity.BaseActivity;
import com.ixrelor.agri.activity.collect.CollectionAcitvity;
import com.ixrelor.agri.activity.login.LoginActivity;
import com.ixrelor.agri.activity.newsurvey.MyNewSurveyListActivity;
import com.ixrelor.agri.activity.research.MyMoneyActivity;
import com.ixrelor.agri.activity.research.MySupplyListActivity;
import com.ixrelor.agri.activity.research.ResearchBaseListView;
import com.ixrelor.agri.activity.surveystart.MySurveyStartActivity;
import com.ixrelor.agri.bean.PersonalCenterBean;
import com.ixrelor.agri.db.NetworkUtil;
import com.ixrelor.agri.db.PrefsUtil;
import com.ixrelor.agri.event.FinishEvent;
import com.ixrelor.agri.fragments.business.BusinessActivity;
import com.ixrelor.agri.view.ToastUtil;
import com.google.gson.Gson;
import com.m.a.a.b.d;
import com.meltalia.news.payproject.agri.NewOrdersActivity;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalCenterActivity extends BaseActivity {
	@BindView(R.id.iv_award)
	ImageView iv_award;
	@BindView(R.id.tv_money_num)
	TextView tv_money_num;
	@BindView(R.id.tv_demand_num)
	TextView tv_demand_num;
	@BindView(R.id.iv_topbar_back) // 返回键
	ImageView iv_back;
	@BindView(R.id.tv_topbar_name)
	TextView tv_name;
	@BindView(R.id.iv_topbar_home) // 返回首页
	ImageView iv_home;

	@BindView(R.id.tv_start_num)
	TextView tv_start_num;
	@BindView(R.id.tv_join_num)
	TextView tv_jion_num;
	@BindView(R.id.tv_buy_num)
	TextView tv_buy_num;
	@BindView(R.id.tv_contacts_num)
	TextView tv_contacts_num;

	@BindView(R.id.person_Progressbar)
	ProgressBar pb;

	/**
	 * Holds the last parsed counts response and its info part. Both are replaced on each load
	 * whose code is "0".
	 */
	private PersonalCenterBean centerBean;
	private PersonalCenterBean.InfoBean info;
	/**
	 * Built and signed once in onCreate. onResume reuses the same map, so the signature covers its
	 * contents as they were in onCreate.
	 */
	private HashMap<String, String> requestParams = new HashMap<>();
	private static String TAG = "personalCenterActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personnal_center);
		// A registration failure is ignored, so view binding and the first load still run.
		try {
			EventBus.getDefault().register(this);
		} catch (Exception e) {
		}
		// This must come before any use of a view field below, because those fields stay null
		// until the binding fills them.
		ButterKnife.bind(this);
		// Hidden by either callback of the counts request.
		pb.setVisibility(View.VISIBLE);

		tv_name.setText("个人中心");
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		iv_home.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		requestParams = getNetworkRequestHashMap();

		// The signature is computed over the map before the "sign" entry is added, so it covers
		// only the other parameters.
		requestParams.put("sign", InitApp.instance.signParams(requestParams));
		loadCounts(requestParams);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs right after onCreate, so at first start the counts are requested
		// twice. Later, they refresh each time the user returns to this screen.
		loadCounts(requestParams);
	}

	@Override
	protected Context getPageContext() {
		return this;
	}

	@Override
	protected String getPageName() {
		return "个人中心";
	}

	/**
	 * One handler serves all nine entries. It logs a statistics event for the entry, then chooses
	 * a target. Cases that create a new Intent discard the empty one made at the top; the other
	 * cases set the class on it.
	 */
	@OnClick({R.id.iv_award, R.id.rl_money, R.id.rl_contacts, R.id.rl_start, R.id.rl_jion, R.id.rl_buy, R.id.rl_demand, R.id.rl_collect, R.id.rl_order})
	void click(View view) {
		Intent intent = new Intent();
		switch (view.getId()) {
			case R.id.iv_award:
				StatService.onEvent(this, "geren_choujiang", "个人中心-抽奖");
				intent = new Intent(PersonalCenterActivity.this, BusinessActivity.class);
				intent.putExtra("title", "每日抽奖");
				intent.putExtra("kWebViewShouldHideNavigationBar", "0");
				// Uses a fresh unsigned map from getNetworkRequestHashMap rather than
				// requestParams. The resulting URL is handed to the web-view activity with a title
				// and a flag extra.
				String url = InitApp.buildSignedUrlTertiary("http://api.example/MTD_Common_Static/VisitingResearch/QuotationGuess/raffle.html?", getNetworkRequestHashMap(), true);
				intent.putExtra("url", url);
				checkTokenAndStart(intent);
				break;
			case R.id.rl_money:
				StatService.onEvent(this, "geren_jinbi", "个人中心-我的金币");
				intent = new Intent(PersonalCenterActivity.this, MyMoneyActivity.class);
				checkTokenAndStart(intent);
				break;
			case R.id.rl_jion:
				StatService.onEvent(this, "geren_canjiadiaoyan", "个人中心-我参加的调研");
				// An empty stored user id means no login. In that case the login screen opens at
				// once, with no token check and no network requirement.
				if ("".equalsIgnoreCase(PrefsUtil.getString(this, "USER_PRIVATE_DATA",
						"USER_ID_KEY", ""))) {
					intent.setClass(this, LoginActivity.class);
					startActivity(intent);
				} else {
					intent.setClass(this, MyNewSurveyListActivity.class);
					checkTokenAndStart(intent);
				}
				break;
			case R.id.rl_start:
				StatService.onEvent(this, "geren_faqidiaoyan", "个人中心-我发起的调研");
				if ("".equalsIgnoreCase(PrefsUtil.getString(this, "USER_PRIVATE_DATA",
						"USER_ID_KEY", ""))) {
					intent.setClass(this, LoginActivity.class);
					startActivity(intent);
				} else {
					intent.setClass(this, MySurveyStartActivity.class);
					checkTokenAndStart(intent);
				}
				break;
			case R.id.rl_demand:
				StatService.onEvent(this, "geren_gongqiu", "个人中心-我的供求");
				intent = new Intent(PersonalCenterActivity.this, MySupplyListActivity.class);
				checkTokenAndStart(intent);
				break;
			case R.id.rl_buy:
				StatService.onEvent(this, "geren_baogao", "个人中心-我购买的报告");
				intent = new Intent(PersonalCenterActivity.this, ResearchBaseListView.class);
				// The same list activity serves both bought reports and contacts. Flag 2 selects
				// reports here, and flag 3 selects contacts below.
				intent.putExtra("flag", 2);
				checkTokenAndStart(intent);
				break;
			case R.id.rl_contacts:
				StatService.onEvent(this, "geren_tongxunlu", "个人中心-我的调研通讯录");
				intent = new Intent(PersonalCenterActivity.this, ResearchBaseListView.class);
				intent.putExtra("flag", 3);
				checkTokenAndStart(intent);
				break;
			//tag点击收藏
			case R.id.rl_collect:
				StatService.onEvent(this, "geren_shoucang", "个人中心-我的收藏");
				intent.setClass(this, CollectionAcitvity.class);
				checkTokenAndStart(intent);
				break;
			case R.id.rl_order:
				StatService.onEvent(this, "geren_dingdan", "个人中心-我的订单");
				intent = new Intent(PersonalCenterActivity.this, NewOrdersActivity.class);
				intent.putExtra("flag", InitApp.DIR_NAME);
				checkTokenAndStart(intent);
				break;
			default:
				break;
		}
	}

	//请求服务器数据
	public void loadCounts(HashMap<String, String> params) {

		// With no network, the method returns without sending a request or showing a message.
		if (NetworkUtil.isNetworkAvailable(this)) {
			com.m.a.a.b_2
					.d()
					.a(params)
					.a("http://api.example/research/1.0/getcnt")
					.a()
					.b(new d() {
						@Override
						public void a(com.squareup.okhttp.Request request, Exception e) {
							pb.setVisibility(View.GONE);
							Toast.makeText(PersonalCenterActivity.this, "加载失败，请稍后重试", Toast.LENGTH_SHORT).show();
						}

						@Override
						public void a(String response) {
							pb.setVisibility(View.GONE);
							Gson gson = new Gson();
							try {
								JSONObject json = new JSONObject(response);
								if (json.getString("code").equalsIgnoreCase("0")) {
									centerBean = gson.fromJson(response, PersonalCenterBean.class);
									info = centerBean.getInfo();
									// Both branches give the same text for zero: a gold of 12
									// shows "12", and a gold of 0 shows "0". The same pattern
									// repeats for the four counts below.
									if (info.getGold() != 0)
										tv_money_num.setText(info.getGold() + "");
									else
										tv_money_num.setText("0");
									if (info.getSponsor_cnt() != 0)
										tv_start_num.setText(info.getSponsor_cnt() + "");
									else
										tv_start_num.setText("0");
									if (info.getSign_up_cnt() != 0)
										tv_jion_num.setText(info.getSign_up_cnt() + "");
									else
										tv_jion_num.setText("0");
									if (info.getReport_cnt() != 0)
										tv_buy_num.setText(info.getReport_cnt() + "");
									else
										tv_buy_num.setText("0");
									if (info.getAddress_cnt() != 0)
										tv_contacts_num.setText(info.getAddress_cnt() + "");
									else
										tv_contacts_num.setText("0");
								} else if (json.getString("code").equalsIgnoreCase("1002")) {
									Toast.makeText(PersonalCenterActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
								} else if (json.getString("code").equalsIgnoreCase("1003")) {
									Toast.makeText(PersonalCenterActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
								} else if (json.getString("code").equalsIgnoreCase("1006")) {
									Toast.makeText(PersonalCenterActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					});
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate, so no FinishEvent reaches this activity after
		// it is destroyed.
		EventBus.getDefault().unregister(this);
	}

	/**
	 * @param event 结束异步消息
	 */
	public void onEvent(FinishEvent event) {
		this.finish();
	}

	public void checkTokenAndStart(final Intent intent) {
		// Without a network, only a toast with a no-network icon appears and the intent is
		// dropped.
		if (!NetworkUtil.isNetworkAvailable(this)) {
			ToastUtil.show(this, "当前无网络连接，请稍后重试", R.drawable.no_network_error);
		} else {
			// A non-cancelable progress dialog blocks further taps while the check runs. It closes
			// on every response, on parse failure and on request error.
			final ProgressDialog dialog = new ProgressDialog(this);
			dialog.setMessage("请稍候...");
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
			dialog.setIndeterminate(false);
			dialog.show();

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("product_type", "8");
			// The user id and token come from the same preference store that click's login test
			// reads. Missing values are sent as empty strings.
			params.put("user_id", PrefsUtil.getString(this,
					"USER_PRIVATE_DATA", "USER_ID_KEY", ""));
			params.put("access_token", PrefsUtil.getString(this,
					"USER_PRIVATE_DATA", "ACCESS_TOKEN_KEY",
					""));
			String url = InitApp.instance.buildSignedUrl(
					"https://api.example/integral/checktoken?", params, false);
			StringRequest jsonObjectRequest = new StringRequest(
					Request.Method.GET, url, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					try {
						JSONObject jsonObject = new JSONObject(response);
						// Code "0" means the token is accepted: the target starts, using the stay
						// and slide-out-to-right animations.
						if ("0".equalsIgnoreCase(jsonObject
								.getString("code"))) {
							startActivity(intent);
							overridePendingTransition(R.anim.stay_screen,
									R.anim.out_to_right);
						} else if ("1011"
								.equalsIgnoreCase(jsonObject.getString("code"))
								|| "1012"
								.equalsIgnoreCase(jsonObject
										.getString("code"))) {
							InitApp.showConfirmDialogWithNegative(PersonalCenterActivity.this,
									jsonObject.getString("msg"), "重新登录", "取消",
									new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											InitApp.dismissDialog();
											// 清除本地用户缓存信息
											clearUserCache(PersonalCenterActivity.this);
											startActivity(new Intent(PersonalCenterActivity.this,
													LoginActivity.class));
										}
									}, new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											InitApp.dismissDialog();
											// 清除本地用户缓存信息
											clearUserCache(PersonalCenterActivity.this);
										}
									});
						}
						// This is reached after every parsed response, and the catch below does
						// the same for a failed parse.
						dialog.dismiss();
					} catch (Exception e) {
						dialog.dismiss();
						e.printStackTrace();
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// On a request error, the dialog closes silently and the intent is not
					// started.
					dialog.dismiss();
				}
			});

			((InitApp) getApplication())
					.addDefaultRequest(jsonObjectRequest);
		}
	}

}
