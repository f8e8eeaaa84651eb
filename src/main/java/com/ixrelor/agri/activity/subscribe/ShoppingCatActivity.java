/*
 * Shows the signed-in user's subscription cart as two lists, trial and formal, and lets the user
 * select, delete, re-type or re-time products and then submit a pre-order. Each resume fetches the
 * cart and the allowed subscription years. Every change is a signed POST whose reply is the full
 * cart, and handleCartResponse rebuilds both item lists, the joined id strings and the
 * "true"/"false" tags on the check-all icons and commit buttons from it. onClick then reads those
 * tags to choose what to send. A successful pre-order opens CashPayActivity with a PayOrder and
 * closes this screen.
 */
package com.ixrelor.agri.activity.subscribe;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.greenrobot.event.EventBus;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.VolleyError;
import com.baidu.mobstat.StatService;
import com.ixrelor.agri.InitApp;
import com.ixrelor.agri.R;
import com.ixrelor.agri.activity.BaseActivity;
import com.ixrelor.agri.activity.login.LoginActivity;
import com.ixrelor.agri.adapter.ShoppingCatFormalAdapter;
import com.ixrelor.agri.adapter.ShoppingCatTrialAdapter;
import com.ixrelor.agri.db.LogUtil;
import com.ixrelor.agri.db.PrefsUtil;
import com.ixrelor.agri.event.CartRefreshEvent;
import com.ixrelor.agri.view.CartItem;
import com.ixrelor.agri.view.CustomTitleBar;
import com.ixrelor.agri.view.SlideDeleteListView;
import com.ixrelor.agri.db.NetworkUtil;
import com.meltalia.news.payproject.agri.CashPayActivity;
import com.meltalia.news.payproject.agri.common.PaySigner;
import com.meltalia.news.payproject.agri.model.PayOrder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingCatActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Reset to true at the start of every handled cart reply and set false once the trial list
	 * holds 5 or more items; being public static, it can be read without a reference to this
	 * activity.
	 */
	public static Boolean canAddProduct = true;

	/**
	 * Both lists are handed to the adapters and are cleared and refilled in place on each
	 * successful cart reply, so no reply leaves items from an older reply behind.
	 */
	private List<CartItem> trialItems = new ArrayList<CartItem>();
	private List<CartItem> formalItems = new ArrayList<CartItem>();
	private SlideDeleteListView trialListView;
	private SlideDeleteListView formalListView;

	/**
	 * 草订单商品ids
	 */
	private StringBuffer trialProductIds = new StringBuffer();
	/**
	 * 真实订单商品ids
	 */
	private StringBuffer formalProductIds = new StringBuffer();

	/**
	 * Built once in initViews; handleCartResponse later sets new adapter instances on the list
	 * views, so these fields keep pointing at the first ones.
	 */
	private ShoppingCatTrialAdapter trialAdapter;
	private ShoppingCatFormalAdapter formalAdapter;

	/**
	 * Set by showProgress and set back to null after dismissal on each reply or error path, so the
	 * null check before dismissing also guards a second dismissal.
	 */
	private ProgressDialog progressDialog;

	/**
	 * Each icon's tag holds "true" or "false", copied from the server's all_selected flag; onClick
	 * reads the tag to decide whether a tap selects or clears the whole section.
	 */
	private ImageView trialCheckAllIV;
	private ImageView formalCheckAllIV;
	private TextView totalTrialTV;
	private TextView freeTV;
	private LinearLayout timerLL;
	private TextView timerTV;
	private TextView totalPriceTV;
	private TextView originalPriceTV;
	private TextView discountPriceTV;
	private TextView tipTV;
	/**
	 * Tagged "true" only when at least one product in the section came back selected; onClick
	 * ignores taps while the tag is "false".
	 */
	private Button commitTrialOrderB;
	private Button commitFormalOrderB;

	private Dialog warnDialog;

	/**
	 * Filled by loadAvailableTimers with each server value plus a trailing "年", e.g. info [1,2,3]
	 * gives "1年","2年","3年"; showTimerDialog lists these strings.
	 */
	private List<String> timerOptions = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shoppingcat);

		// Only views are built here; loading waits for onResume, so the cart is fetched again each
		// time the screen returns to the front.
		initViews();
	}

	private void initViews() {
		// 初始化Titlebar,添加返回处理
		CustomTitleBar actionBar = (CustomTitleBar) findViewById(R.id.titleBar);
		// The title bar's back button simply closes the activity.
		actionBar.setBtnOnClickListener(-1, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		trialListView = (SlideDeleteListView) findViewById(R.id.trialListView);
		formalListView = (SlideDeleteListView) findViewById(R.id.formalListView);
		// Each list view is given a reference to the other one.
		trialListView.setOtherListView(formalListView);
		formalListView.setOtherListView(trialListView);

		trialAdapter = new ShoppingCatTrialAdapter(ShoppingCatActivity.this,
				trialItems);
		trialListView.setAdapter(trialAdapter);
		formalAdapter = new ShoppingCatFormalAdapter(ShoppingCatActivity.this,
				formalItems);
		formalListView.setAdapter(formalAdapter);

		trialCheckAllIV = (ImageView) findViewById(R.id.checkAllTrialIV);
		trialCheckAllIV.setOnClickListener(this);

		formalCheckAllIV = (ImageView) findViewById(R.id.checkAllFormalIV);
		formalCheckAllIV.setOnClickListener(this);

		totalTrialTV = (TextView) findViewById(R.id.totalTrialTV);
		tipTV = (TextView) findViewById(R.id.tipTV);
		tipTV.setOnClickListener(this);
		freeTV = (TextView) findViewById(R.id.freeTV);
		timerTV = (TextView) findViewById(R.id.timerTV);
		totalPriceTV = (TextView) findViewById(R.id.totalPriceTV);
		originalPriceTV = (TextView) findViewById(R.id.originalPriceTV);
		discountPriceTV = (TextView) findViewById(R.id.discountPriceTV);
		timerLL = (LinearLayout) findViewById(R.id.timerLL);
		timerLL.setOnClickListener(this);

		commitTrialOrderB = (Button) findViewById(R.id.commitTrialOrderB);
		commitFormalOrderB = (Button) findViewById(R.id.commitFormalOrderB);
		commitTrialOrderB.setOnClickListener(this);
		commitFormalOrderB.setOnClickListener(this);

		((TextView) findViewById(R.id.accountManagerPhoneTV)).setText(Html
				.fromHtml(getAccountManagerPhone()));
		// The tap is handled in onClick, which dials the number stored in preferences.
		findViewById(R.id.accountManagerPhoneTV).setOnClickListener(this);
	}

	/**
	 * Fetches the whole cart with a signed GET and passes the reply to handleCartResponse, the
	 * same path the POST actions use.
	 */
	private void loadCart() {
		// Offline: the error container replaces the cart scroll view, and its retry listener calls
		// this method again. The same block opens every network method here.
		if (!NetworkUtil.isNetworkAvailable(this)) {
			showErrorLayout(findViewById(R.id.errorContainer),
					new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							loadCart();
						}
					}, 3);

			findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
			findViewById(R.id.shoppingCatSV).setVisibility(View.GONE);

			return;
		}
		showProgress();

		// If building the signed URL throws, the empty catch leaves this as the empty string and
		// the request is still queued with it.
		String weatherUrl = "";
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			// User id and access token come from the USER_PRIVATE_DATA preferences, defaulting to
			// empty strings when not stored.
			params.put("user_id", PrefsUtil.getString(ShoppingCatActivity.this,
					"USER_PRIVATE_DATA", "USER_ID_KEY", ""));
			params.put("product_type", "8");
			params.put("access_token", PrefsUtil.getString(ShoppingCatActivity.this,
					"USER_PRIVATE_DATA", "ACCESS_TOKEN_KEY", ""));
			InitApp initApp = ((InitApp) getApplication());
			weatherUrl = InitApp.buildSignedUrl(
					"https://mapi.example/agri/5.0/cart?", params, true);

			LogUtil.e("ShoppingCatUrl", weatherUrl);
		} catch (Exception e) {
		}

		StringRequest request = new StringRequest(
				Request.Method.GET, weatherUrl,
				new com.android.volley.Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						LogUtil.e("ShoppingCatResponse", response);

						handleCartResponse(response);
					}
				}, new com.android.volley.Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A failed load only dismisses the progress dialog; no toast is shown,
						// unlike the POST actions that use handleRequestError.
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
							progressDialog = null;
						}
					}
				});
		((InitApp) getApplication()).addToRequestQueue(request);
	}

	/**
	 * Loads the list of subscription years the user may pick. It has no network check and no
	 * progress dialog, and it only changes timerOptions.
	 */
	private void loadAvailableTimers() {
		String weatherUrl = "";
		try {
			HashMap<String, String> params = getNetworkRequestHashMap();
			InitApp initApp = ((InitApp) getApplication());
			weatherUrl = InitApp.buildSignedUrl(
					"https://mapi.example/agri/5.0/cart/avl_order_time?",
					params, true);

			LogUtil.e("TimerUrl", weatherUrl);
		} catch (Exception e) {
		}

		StringRequest request = new StringRequest(
				Request.Method.GET, weatherUrl,
				new com.android.volley.Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						LogUtil.e("TimerResponse", response);

						try {
							JSONObject jsonResponse = new JSONObject(response);
							if (jsonResponse.has("code")) {
								// Only code "0" updates the options; clearing first keeps repeated
								// resumes from appending duplicates. Any other code leaves the
								// previous list in place.
								if ("0"
										.equalsIgnoreCase(jsonResponse
												.getString("code"))) {
									timerOptions.clear();
									JSONArray options = jsonResponse
											.getJSONArray("info");
									for (int i = 0; i < options.length(); i++) {
										// options.get(i) is concatenated as-is, so a number 2
										// becomes "2年". The suffix is stripped again before it is
										// sent in changeTimer or submitPreOrder.
										timerOptions
												.add(options.get(i) + "年");
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new com.android.volley.Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});
		((InitApp) getApplication()).addToRequestQueue(request);
	}

	/**
	 * 删除商品
	 * 
	 * @param pid
	 */
	public void deleteProduct(final String pid) {

		// pid may be a single id or a comma-joined list, as the 1061 pre-order branch passes the
		// joined rightPros ids here.
		if (!NetworkUtil.isNetworkAvailable(this)) {
			showErrorLayout(findViewById(R.id.errorContainer),
					new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							loadCart();
						}
					}, 3);

			findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
			findViewById(R.id.shoppingCatSV).setVisibility(View.GONE);

			return;
		}

		showProgress();

		// The reply carries the updated cart, so handleCartResponse redraws both sections without
		// a separate loadCart call.
		StringRequest request = new StringRequest(
				Request.Method.POST, "https://mapi.example/agri/5.0/cart/rm_product",
				new com.android.volley.Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						LogUtil.e("deleteProductResponse", response);
						handleCartResponse(response);
					}
				}, new com.android.volley.Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						handleRequestError();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				// Volley calls getParams when it builds the POST body. "sign" is added last
				// because signParams works over the map that already holds every other field.
				HashMap<String, String> params = getNetworkRequestHashMap();
				params.put("pid", pid);

				InitApp initApp = ((InitApp) getApplication());
				params.put("sign", initApp.signParams(params));

				return params;
			}
		};
		((InitApp) getApplication()).addToRequestQueue(request);
	}

	/**
	 * 选择商品
	 * 
	 * @param pids
	 * @param selected
	 */
	public void selectProducts(final String pids, final String selected) {
		if (!NetworkUtil.isNetworkAvailable(this)) {
			showErrorLayout(findViewById(R.id.errorContainer),
					new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							loadCart();
						}
					}, 3);

			findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
			findViewById(R.id.shoppingCatSV).setVisibility(View.GONE);

			return;
		}

		showProgress();

		StringRequest request = new StringRequest(Request.Method.POST,
				"https://mapi.example/agri/5.0/cart/ch_product_select",
				new com.android.volley.Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						LogUtil.e("changeProductResponse", response);
						handleCartResponse(response);
					}
				}, new com.android.volley.Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						handleRequestError();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				// pids is a comma-joined id string such as "4,9" built in handleCartResponse;
				// selected is "1" to select and "0" to clear.
				HashMap<String, String> params = getNetworkRequestHashMap();
				params.put("pids", pids);
				params.put("selected", selected);

				InitApp initApp = ((InitApp) getApplication());
				params.put("sign", initApp.signParams(params));

				return params;
			}
		};
		((InitApp) getApplication()).addToRequestQueue(request);
	}

	/**
	 * 改变单个商品的状态，真实/体验
	 * 
	 * @param pid
	 * @param state
	 */
	public void changeProductState(final String pid, final String state) {
		if (!NetworkUtil.isNetworkAvailable(this)) {
			showErrorLayout(findViewById(R.id.errorContainer),
					new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							loadCart();
						}
					}, 3);

			findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
			findViewById(R.id.shoppingCatSV).setVisibility(View.GONE);

			return;
		}

		showProgress();

		StringRequest request = new StringRequest(Request.Method.POST,
				"https://mapi.example/agri/5.0/cart/ch_product_state",
				new com.android.volley.Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						LogUtil.e("translateStatusResponse", response);
						handleCartResponse(response);
					}
				}, new com.android.volley.Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						handleRequestError();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				// The state value is sent unchanged and the server decides which section the
				// product moves to; the returned cart reflects that move.
				HashMap<String, String> params = getNetworkRequestHashMap();
				params.put("pid", pid);
				params.put("state", state);

				InitApp initApp = ((InitApp) getApplication());
				params.put("sign", initApp.signParams(params));

				return params;
			}
		};
		((InitApp) getApplication()).addToRequestQueue(request);
	}

	/**
	 * 更改订阅年限
	 * 
	 * @param timer
	 */
	public void changeTimer(final String timer) {
		if (!NetworkUtil.isNetworkAvailable(this)) {
			showErrorLayout(findViewById(R.id.errorContainer),
					new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							loadCart();
						}
					}, 3);

			findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
			findViewById(R.id.shoppingCatSV).setVisibility(View.GONE);

			return;
		}

		showProgress();

		StringRequest request = new StringRequest(Request.Method.POST,
				"https://mapi.example/agri/5.0/cart/ch_order_time",
				new com.android.volley.Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						LogUtil.e("changeTimerResponse", response);
						handleCartResponse(response);
					}
				}, new com.android.volley.Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						handleRequestError();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				HashMap<String, String> params = getNetworkRequestHashMap();
				// timer is the bare year value without the "年" suffix, e.g. "2" taken from "2年" in
				// showTimerDialog.
				params.put("timer", timer);

				InitApp initApp = ((InitApp) getApplication());
				params.put("sign", initApp.signParams(params));

				return params;
			}
		};
		((InitApp) getApplication()).addToRequestQueue(request);
	}

	@Override
	protected Context getPageContext() {
		return this;
	}

	@Override
	protected String getPageName() {
		// Fixed page title string returned to the base class.
		return "购物车";
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.checkAllTrialIV:
			// When every product is already selected (tag "true"), the tap sends "0" for all ids
			// of the section, clearing them; otherwise it sends "1" and selects all.
			if ("true".equals(trialCheckAllIV.getTag())) {
				selectProducts(trialProductIds.toString(), "0");
			} else {
				selectProducts(trialProductIds.toString(), "1");
			}
			break;
		case R.id.commitTrialOrderB:
			if ("true".equals(commitTrialOrderB.getTag())) {
				// Trial orders go out with source "1", so getParams sends pid "0", and with order
				// type "trial", so year is forced to "0".
				submitPreOrder("1", "", "trial", "0");
			}
			break;
		case R.id.timerLL:
			showTimerDialog();
			break;
		case R.id.tipTV:
			// A CartRefreshEvent is posted on the default EventBus before the product list opens,
			// and the tap is counted as a stat event.
			EventBus.getDefault().post(new CartRefreshEvent());
			StatService.onEvent(ShoppingCatActivity.this, "shoppingcat_tip",
					"凑单统计");
			startActivity(new Intent(this, ProductSubscribeActivity.class));
			break;
		case R.id.checkAllFormalIV:
			if ("true".equals(formalCheckAllIV.getTag())) {
				selectProducts(formalProductIds.toString(), "0");
			} else {
				selectProducts(formalProductIds.toString(), "1");
			}
			break;
		case R.id.commitFormalOrderB:
			if ("true".equals(commitFormalOrderB.getTag())) {
				// timerTV always holds "<years>年" after a cart reply; dropping its last character
				// yields the year value, e.g. "3年" becomes "3".
				String timer = timerTV.getText().toString();
				submitPreOrder("1", "", "formal",
						timer.substring(0, timer.length() - 1));
			}
			break;
		case R.id.accountManagerPhoneTV:
			// Dials the contact number saved in preferences, falling back to the fixed default
			// number when none is stored.
			call("tel:"
					+ PrefsUtil.getString(ShoppingCatActivity.this, "USER_PRIVATE_DATA",
							"PREF_CONTACT_TEL_KEY", "400-555-0100"));
			break;
		}
	}

	/**
	 * 处理请求结果
	 * 
	 * @param response
	 */
	private void handleCartResponse(String response) {
		// The content view is shown again before parsing, even for non-zero codes, which undoes
		// any offline error layout.
		findViewById(R.id.errorContainer).setVisibility(View.GONE);
		findViewById(R.id.shoppingCatSV).setVisibility(View.VISIBLE);
		// Reset before parsing, so a failed or non-zero reply leaves product adding allowed.
		canAddProduct = true;
		try {
			// The progress dialog is closed first so it never stays up whichever branch or
			// exception follows.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			JSONObject jsonResponse = new JSONObject(response);
			if (jsonResponse.has("code")) {
				// Code "0" carries the cart in info.trial and info.formal. Other codes are matched
				// below, and a reply without "code" is ignored after the dialog closes.
				if ("0".equalsIgnoreCase(jsonResponse.getString("code"))) {
					// 初始准备
					trialProductIds = new StringBuffer();
					// Fresh buffers, plus clearing the lists, make each reply fully replace the
					// previous cart state.
					formalProductIds = new StringBuffer();
					trialItems.clear();
					formalItems.clear();

					// 获取Info数据
					JSONObject infoData = jsonResponse.getJSONObject("info");
					// 获取Trial数据
					JSONObject trialData = infoData.getJSONObject("trial");
					// The total is shown as HTML so the amount can be coloured; the server string
					// is inserted as-is.
					String trialText = "合计:<font color='#ff5240'>" + "¥"
							+ trialData.getString("total_price") + "</font>";
					totalTrialTV.setText(Html.fromHtml(trialText));
					JSONArray trialArray = trialData.getJSONArray("products");

					// Becomes true as soon as any one trial product has "selected" equal to
					// "true", which enables the trial commit button.
					Boolean trialChecked = false;
					for (int i = 0; i < trialArray.length(); i++) {
						JSONObject productData = (JSONObject) trialArray.get(i);

						CartItem cartItem = new CartItem();
						cartItem.setSelected(productData.getString("selected"));
						if ("true".equals(productData.getString("selected"))) {
							trialChecked = true;
						}
						cartItem.setPid(productData.getInt("pid"));
						cartItem.setProductName(productData.getString("product_name"));

						trialItems.add(cartItem);
						// Ids are joined with a trailing comma on each pass, and the extra final
						// comma is removed after the loop.
						trialProductIds.append(productData.getInt("pid"));
						trialProductIds.append(",");
					}

					if (trialChecked) {
						commitTrialOrderB.setTag("true");
						commitTrialOrderB
								.setBackgroundResource(R.drawable.bg_shoppingcat_commit_checked_order);
						commitTrialOrderB.setTextColor(Color
								.parseColor("#ffffff"));
						totalTrialTV.setVisibility(View.VISIBLE);
					} else {
						commitTrialOrderB.setTag("false");
						commitTrialOrderB
								.setBackgroundResource(R.drawable.bg_shoppingcat_commit_uncheck_order);
						commitTrialOrderB.setTextColor(Color
								.parseColor("#c7c7c7"));
						totalTrialTV.setVisibility(View.GONE);
					}

					// Example: pids 4 and 9 give "4,9," and then "4,9". An empty list leaves the
					// buffer empty, so nothing is deleted.
					if (trialProductIds.length() > 0) {
						trialProductIds.deleteCharAt(trialProductIds.length()
								- 1);
					}
					// A trial list of 5 or more items blocks adding further products through
					// canAddProduct.
					if (trialItems.size() >= 5) {
						canAddProduct = false;
					}
					// A new adapter is set over the refreshed list; an empty section hides its
					// whole container instead.
					if (trialItems.size() > 0) {
						trialListView.setAdapter(new ShoppingCatTrialAdapter(
								ShoppingCatActivity.this, trialItems));
						findViewById(R.id.trialLL).setVisibility(View.VISIBLE);
					} else {
						findViewById(R.id.trialLL).setVisibility(View.GONE);
					}

					// The server's all_selected flag, not a local count, drives the check-all icon
					// and its tag.
					if ("true".equals(trialData.getString("all_selected"))) {
						trialCheckAllIV
								.setImageResource(R.drawable.ic_product_checked_l);
						trialCheckAllIV.setTag("true");
					} else {
						trialCheckAllIV
								.setImageResource(R.drawable.ic_product_uncheck_l);
						trialCheckAllIV.setTag("false");
					}

					// 获取Formal数据
					JSONObject formalData = infoData.getJSONObject("formal");
					JSONArray formalArray = formalData.getJSONArray("products");

					// Same rule as the trial section: one selected formal product enables the
					// formal commit button and shows the total.
					Boolean formalChecked = false;
					for (int i = 0; i < formalArray.length(); i++) {
						JSONObject productData = (JSONObject) formalArray.get(i);

						CartItem cartItem = new CartItem();
						cartItem.setSelected(productData.getString("selected"));

						if ("true".equals(productData.getString("selected"))) {
							formalChecked = true;
						}
						cartItem.setPid(productData.getInt("pid"));
						// Formal items also carry price and ave_price, which the trial items do
						// not set.
						cartItem.setPrice(productData.getString("price"));
						cartItem.setAvePrice(productData.getString("ave_price"));
						cartItem.setProductName(productData.getString("product_name"));
						formalItems.add(cartItem);
						formalProductIds.append(productData.getInt("pid"));
						formalProductIds.append(",");
					}

					if (formalChecked) {
						commitFormalOrderB.setTag("true");
						commitFormalOrderB
								.setBackgroundResource(R.drawable.bg_shoppingcat_commit_checked_order);
						commitFormalOrderB.setTextColor(Color
								.parseColor("#ffffff"));
						totalPriceTV.setVisibility(View.VISIBLE);
					} else {
						commitFormalOrderB.setTag("false");
						commitFormalOrderB
								.setBackgroundResource(R.drawable.bg_shoppingcat_commit_uncheck_order);
						commitFormalOrderB.setTextColor(Color
								.parseColor("#c7c7c7"));
						totalPriceTV.setVisibility(View.GONE);
					}

					// Same trailing-comma trim as for the trial ids.
					if (formalProductIds.length() > 0) {
						formalProductIds.deleteCharAt(formalProductIds.length()
								- 1);
					}
					if (formalItems.size() > 0) {
						formalListView.setAdapter(new ShoppingCatFormalAdapter(
								ShoppingCatActivity.this, formalItems));
						findViewById(R.id.formalLL)
								.setVisibility(View.VISIBLE);
					} else {
						findViewById(R.id.formalLL).setVisibility(View.GONE);
					}

					if ("true".equals(formalData.getString("all_selected"))) {
						formalCheckAllIV
								.setImageResource(R.drawable.ic_product_checked_l);
						formalCheckAllIV.setTag("true");
					} else {
						formalCheckAllIV
								.setImageResource(R.drawable.ic_product_uncheck_l);
						formalCheckAllIV.setTag("false");
					}

					// The free months and the timer come only from the formal section. The "年"
					// suffix here must match timerOptions for showTimerDialog to pre-check the
					// current year.
					freeTV.setText("赠送" + formalData.getString("free") + "个月");
					timerTV.setText(formalData.getString("timer") + "年");

					// An empty tip hides the link; otherwise the tip is followed by an underlined
					// coloured link, and tapping tipTV opens the product list.
					if (TextUtils.isEmpty(formalData.getString("tip"))) {
						tipTV.setVisibility(View.GONE);
					} else {
						tipTV.setVisibility(View.VISIBLE);
						String tipText = formalData.getString("tip")
								+ "<font color='#ff5240'><u>去凑单></u></font>";
						tipTV.setText(Html.fromHtml(tipText));
					}

					String priceText = "合计:<font color='#ff5240'>" + "¥"
							+ formalData.getString("total_price") + "</font>";
					totalPriceTV.setText(Html.fromHtml(priceText));

					// A discount of 0 hides both the original and discount lines; any other value
					// shows original_price and the discount amount.
					if (formalData.getInt("discount") == 0) {
						originalPriceTV.setVisibility(View.GONE);
						discountPriceTV.setVisibility(View.GONE);
					} else {
						originalPriceTV.setText("总额:¥"
								+ formalData.getString("original_price"));
						discountPriceTV.setText("立减:¥"
								+ formalData.getString("discount"));
						originalPriceTV.setVisibility(View.VISIBLE);
						discountPriceTV.setVisibility(View.VISIBLE);
					}

					// When both sections come back empty, the screen closes itself, including
					// right after the last product is deleted.
					if (trialItems.size() <= 0 && formalItems.size() <= 0) {
						finish();
					}
				} else if ("1011".equalsIgnoreCase(jsonResponse
						.getString("code"))
						|| "1012".equalsIgnoreCase(jsonResponse
								.getString("code"))) {
					// Codes 1011 and 1012 both clear the cached user data. The left button then
					// just closes this screen; the right one opens LoginActivity and closes it.
					InitApp.showStyledDialog(ShoppingCatActivity.this,
							jsonResponse.getString("msg"), "", "取消", "重新登录",
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									InitApp.dismissDialog();
									clearUserCache(ShoppingCatActivity.this);
									finish();
								}
							}, new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									InitApp.dismissDialog();
									clearUserCache(ShoppingCatActivity.this);
									startActivity(new Intent(
											ShoppingCatActivity.this,
											LoginActivity.class));
									finish();
								}
							}, null, false);
				} else if ("1060".equalsIgnoreCase(jsonResponse
						.getString("code"))) {
					// Code 1060 shows its message in the custom warning dialog rather than a
					// toast.
					showWarning(jsonResponse.getString("msg"));
				} else {
					// Any other code only shows the server's message; the cart views keep their
					// previous contents.
					Toast.makeText(this, jsonResponse.getString("msg"),
							Toast.LENGTH_SHORT).show();
				}
			}

		} catch (Exception e) {
			// A parse failure, such as a missing field, only closes the progress dialog and leaves
			// the views partly updated.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			e.printStackTrace();
		}
	}

	/**
	 * Shared failure handler for the POST cart actions: closes the progress dialog and shows a
	 * generic retry toast.
	 */
	private void handleRequestError() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		Toast.makeText(this, "网络请求失败,请稍后重试", Toast.LENGTH_SHORT).show();
	}

	/**
	 * 显示进度对话框
	 */
	private void showProgress() {
		// Each call builds a new dialog and overwrites the field. Back can cancel it, but a touch
		// outside cannot.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("请稍候...");
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setCancelable(true);
		progressDialog.setIndeterminate(false);
		progressDialog.show();
	}

	/**
	 * Builds a modal dialog from dialog_shoppingcat_warn that only the close text or the back key
	 * dismisses.
	 */
	public void showWarning(String message) {
		View dialogContainer = LayoutInflater.from(this).inflate(
				R.layout.dialog_shoppingcat_warn, null);

		TextView messageTV = (TextView) dialogContainer
				.findViewById(R.id.messageTV);
		TextView closeTV = (TextView) dialogContainer
				.findViewById(R.id.closeTV);

		messageTV.setText(message);

		closeTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != warnDialog && warnDialog.isShowing()) {
					warnDialog.dismiss();
				}
			}
		});

		// The field is reassigned on each call, so the close and back handlers act on the most
		// recently shown warning.
		warnDialog = new Dialog(ShoppingCatActivity.this,
				R.style.CommonDialog);
		warnDialog.setContentView(dialogContainer);
		warnDialog.setCanceledOnTouchOutside(false);
		warnDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialogInterface, int keyCode,
					KeyEvent keyEvent) {
				// Back is consumed (returns true) so it only closes the dialog and never reaches
				// the activity; other keys pass through.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (null != warnDialog && warnDialog.isShowing()) {
						warnDialog.dismiss();
					}
					return true;
				}
				return false;
			}
		});

		warnDialog.show();
	}

	private void showTimerDialog() {
		// Nothing is shown until loadAvailableTimers has filled at least one option.
		if (timerOptions.size() > 0) {
			// The current timerTV text is matched against the options to pre-check it; with no
			// match the first option is checked.
			int checkedItem = 0;
			for (int i = 0; i < timerOptions.size(); i++) {
				if (timerTV.getText().toString().equals(timerOptions.get(i))) {
					checkedItem = i;
					break;
				}
			}

			final String[] items = timerOptions.toArray(new String[timerOptions
					.size()]);

			AlertDialog.Builder builder = new AlertDialog.Builder(
					ShoppingCatActivity.this);
			builder.setTitle("请选择订阅年限");
			builder.setSingleChoiceItems(items, checkedItem,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The trailing "年" is removed before sending, e.g. "2年" sends "2"; the
							// dialog closes right after the request is queued.
							changeTimer(items[which].substring(0,
									items[which].length() - 1));
							dialog.dismiss();
						}
					});
			builder.create().show();
		}
	}

	/**
	 * 网络请求创建预订单
	 */
	private void submitPreOrder(final String source, final String pid,
			final String orderType, final String year) {
		// Same offline handling as the cart actions; its retry reloads the cart rather than
		// resubmitting the order.
		if (!NetworkUtil.isNetworkAvailable(this)) {
			showErrorLayout(findViewById(R.id.errorContainer),
					new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							loadCart();
						}
					}, 3);

			findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
			findViewById(R.id.shoppingCatSV).setVisibility(View.GONE);

			return;
		}

		showProgress();

		StringRequest request = new StringRequest(
				Request.Method.POST,
				"https://mapi.example/agri/5.0/order/pre_order",
				new com.android.volley.Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// The dialog is closed before parsing so every result branch below starts
						// with it gone.
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
							progressDialog = null;
						}
						LogUtil.e("preOrderResponse:", response);
						try {
							final JSONObject resp = new JSONObject(response);
							if ("0".equals(resp.getString("code"))) {
								// Code "0" builds a PayOrder from info and hands it, with
								// InitApp.DIR_NAME as "flag", to CashPayActivity; this screen then
								// finishes.
								PayOrder payOrder = new PayOrder();
								JSONObject info = resp.getJSONObject("info");
								payOrder.setShowPayId(info.getString("show_pay_id"));
								payOrder.setPrePayId(info.getString("pre_pay_id"));
								payOrder.setTotalPrice(info.getString("total_price"));
								payOrder.setEffectiveDate(info.getString("effective_date"));
								payOrder.setOrderType(info.getString("order_type"));
								payOrder.setProducts(info.getString("products"));

								Intent intent = new Intent(
										ShoppingCatActivity.this,
										CashPayActivity.class);
								intent.putExtra("flag", InitApp.DIR_NAME);
								intent.putExtra("order", payOrder);
								startActivity(intent);
								finish();
							} else if ("1011".equalsIgnoreCase(resp
									.getString("code"))
									|| "1012".equalsIgnoreCase(resp
											.getString("code"))) {
								// Same 1011/1012 dialog as in handleCartResponse, except that the
								// login button here opens LoginActivity without finishing this
								// screen.
								InitApp.showStyledDialog(
										ShoppingCatActivity.this,
										resp.getString("msg"), "", "取消",
										"重新登录", new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												InitApp.dismissDialog();
												clearUserCache(ShoppingCatActivity.this);
												finish();
											}
										}, new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												InitApp.dismissDialog();
												clearUserCache(ShoppingCatActivity.this);
												startActivity(new Intent(
														ShoppingCatActivity.this,
														LoginActivity.class));
											}
										}, null, false);
							} else if ("1061".equalsIgnoreCase(resp
									.getString("code"))) {
								// Code 1061 asks whether to remove products already bought. On
								// confirm, the rightPros ids are joined like "4,9" and sent to
								// deleteProduct, whose reply redraws the cart; an empty array
								// sends nothing.
								InitApp.showStyledDialog(
										ShoppingCatActivity.this, "提示",
										"订单中包含已经购买的产品,是否删除已购买产品?", "取消", "删除",
										null, new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												InitApp.dismissDialog();
												try {
													StringBuffer tempBuffer = new StringBuffer();
													JSONArray pids = resp
															.getJSONArray("rightPros");
													for (int i = 0; i < pids
															.length(); i++) {
														tempBuffer.append(pids
																.get(i));
														tempBuffer.append(",");
													}
													if (tempBuffer.length() > 0) {
														tempBuffer
																.deleteCharAt(tempBuffer
																		.length() - 1);
													}
													if (tempBuffer.length() > 0) {
														deleteProduct(tempBuffer
																.toString());
													}
												} catch (Exception e) {
												}
											}
										}, null, false);
							} else if ("1062".equalsIgnoreCase(resp
									.getString("code"))) {
								// Code 1062 offers to dial the "tel" number from the same
								// response; the left button only closes the dialog.
								InitApp.showStyledDialog(
										ShoppingCatActivity.this,
										resp.getString("msg"), "", "不,谢谢",
										"拨打电话", new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												InitApp.dismissDialog();
											}
										}, new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												InitApp.dismissDialog();
												try {
													call("tel:"
															+ resp.getString("tel"));
												} catch (JSONException e) {
													e.printStackTrace();
												}
											}
										}, null, false);
							} else {
								Toast.makeText(ShoppingCatActivity.this,
										resp.getString("msg"), Toast.LENGTH_SHORT)
										.show();
							}
						} catch (Exception e) {
							if (progressDialog != null && progressDialog.isShowing()) {
								progressDialog.dismiss();
								progressDialog = null;
							}
						}
					}
				}, new com.android.volley.Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
							progressDialog = null;
						}
					}
				}) {

			@Override
			protected Map<String, String> getParams() {
				// Only source "0" sends the given pid; any other source sends pid "0". Trial
				// orders always send year "0". This body is signed with PaySigner instead of the
				// app's signParams.
				HashMap<String, String> params = getNetworkRequestHashMap();
				params.put("source", source);
				if ("0".equals(source)) {
					params.put("pid", pid);
				} else {
					params.put("pid", "0");
				}
				params.put("order_type", orderType);
				if ("trial".equals(orderType)) {
					params.put("year", "0");
				} else {
					params.put("year", year);
				}
				params.put("sign", PaySigner.sign(params));
				return params;
			}
		};
		((InitApp) getApplication()).addToRequestQueue(request);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Both requests are sent on every resume and may finish in either order, since only
		// loadCart touches the progress dialog and only the timer request fills timerOptions.
		loadCart();
		loadAvailableTimers();
	}
}
