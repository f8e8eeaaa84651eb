/*
 * Lets the user pick a gold recharge package and start paying for it. onCreate builds the views
 * and then fetches the package list into moneyOptions. Each entry there is one dash-joined string,
 * and it is split again both for the button label and for the order request. selectedOption holds
 * the chosen entry: it is set to the first package once the list loads or to whichever cell is
 * tapped, and the recharge button does nothing while it is empty. submitOrder posts that entry and
 * hands the returned order to CashPayActivity.
 */
package com.ixrelor.agri.activity.research;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import de.greenrobot.event.EventBus;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixrelor.agri.InitApp;
import com.ixrelor.agri.PriorityRequest;
import com.ixrelor.agri.R;
import com.ixrelor.agri.adapter.RechargeAdapter;
import com.ixrelor.agri.activity.BaseActivity;
import com.ixrelor.agri.activity.login.LoginActivity;
import com.ixrelor.agri.db.NetworkUtil;
import com.ixrelor.agri.event.FinishEvent;
import com.ixrelor.agri.view.CustomTitleBar;
import com.meltalia.news.payproject.agri.CashPayActivity;
import com.meltalia.news.payproject.agri.model.PayOrder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RechargeActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge);
		initViews();
		loadContracts();
	}

	private GridView moneyGrid;
	// each entry is "golden_count-total_fee-contract_id"
	private List<String> moneyOptions = new ArrayList<String>();
	private RechargeAdapter moneyAdapter;
	/**
	 * Empty means no package is chosen yet, and the recharge button ignores taps in that state.
	 */
	private String selectedOption = "";
	private Button rechargeButton;
	/**
	 * Read once from the launching intent and sent unchanged as the source parameter of the order.
	 */
	private String source;

	private void initViews() {
		source = getIntent().getStringExtra("source");
		((CustomTitleBar) findViewById(R.id.titleBar)).setBtnOnClickListener(-1,
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						RechargeActivity.this.finish();
					}
				});
		((CustomTitleBar) findViewById(R.id.titleBar)).setBtnOnClickListener(6,
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						RechargeActivity.this.finish();
						EventBus.getDefault().post(new FinishEvent());
					}
				});
		rechargeButton = (Button) findViewById(R.id.rechargeB);
		rechargeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(selectedOption)) {
					submitOrder();
				}
			}
		});
		moneyGrid = (GridView) findViewById(R.id.moneyGV);
		moneyAdapter = new RechargeAdapter(this, moneyOptions);
		moneyGrid.setAdapter(moneyAdapter);
		moneyGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Example: tapping the entry "100-10-5" highlights it, shows the middle field "10"
				// as the price on the button, and makes it the entry submitted. This relies on
				// none of the three fields containing a dash.
				moneyAdapter.setSelectedIndex(arg2);
				rechargeButton.setText("立即充值  "
						+ moneyOptions.get(arg2).split("-")[1] + "元");
				selectedOption = moneyOptions.get(arg2);
			}
		});
	}

	private void loadContracts() {
		// With no connection the screen simply stays without packages, and no request is sent.
		if (!NetworkUtil.isNetworkConnected(this)) {
			return;
		}
		String url = "";
		try {
			url = "http://api.service.example/research/1.0/goldcontract";
		} catch (Exception e) {
		}
		PriorityRequest stringRequest = new PriorityRequest(
				Request.Method.GET, url, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject jobj = new JSONObject(response);
							if (jobj.getString("code").equalsIgnoreCase("0")) {
								// The list is rebuilt only on code "0", so any other code leaves
								// the current packages in place and shows the server message.
								moneyOptions.clear();
								JSONArray jArray = jobj.getJSONArray("info");
								for (int i = 0; i < jArray.length(); i++) {
									JSONObject item = jArray.getJSONObject(i);
									moneyOptions.add(item
											.getString("golden_count")
											+ "-"
											+ item.getString("total_fee")
											+ "-"
											+ item.getString("contract_id"));
								}
								if (moneyOptions.size() > 0) {
									// The first package is preselected so the button works without
									// a tap, and its label uses the same price field as a tap
									// does.
									selectedOption = moneyOptions.get(0);
									rechargeButton.setText("立即充值  ¥"
											+ moneyOptions.get(0).split("-")[1]);
									moneyAdapter.notifyDataSetChanged();
								}
							} else {
								Toast.makeText(RechargeActivity.this,
										jobj.getString("msg"),
										Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					// Network failures produce no message, and the grid stays as it was.
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});
		InitApp app = (InitApp) getApplication();
		app.addDefaultRequest(stringRequest);
	}

	private void submitOrder() {
		if (!NetworkUtil.isNetworkConnected(this)) {
			return;
		}
		PriorityRequest stringRequest = new PriorityRequest(
				Request.Method.POST, "http://api.service.example/research/1.0/goldorder", new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject jobj = new JSONObject(response);
							// On success the order details from info are copied into a PayOrder
							// and passed as the "order" extra. This screen then finishes, so
							// leaving the payment screen does not return here.
							if ("0".equals(jobj.getString("code"))) {
								PayOrder order = new PayOrder();
								JSONObject jInfo = jobj.getJSONObject("info");
								order.setEPayId(jInfo.getString("e_pay_id"));
								order.setPayId(jInfo.getString("pay_id"));
								order.setPrice(jInfo.getString("price"));
								order.setEffectiveDate(jInfo.getString("effective_date"));
								order.setOrderType(jInfo.getString("order_type"));
								order.setPros(jInfo.getString("pros"));
								Intent intent = new Intent(RechargeActivity.this,
										CashPayActivity.class);
								intent.putExtra("flag", InitApp.DIR_NAME);
								intent.putExtra("order", order);
								startActivity(intent);
								RechargeActivity.this.finish();
							} else if ("1011".equalsIgnoreCase(jobj.getString("code"))
									|| "1012".equalsIgnoreCase(jobj.getString("code"))) {
								// Codes 1011 and 1012 show the same two-button dialog as other
								// screens. Only the cancel button closes this screen: the login
								// button opens LoginActivity and leaves this one open beneath it.
								InitApp.showStyledDialog(
										RechargeActivity.this,
										jobj.getString("msg"), "", "取消",
										"重新登录", new OnClickListener() {
											@Override
											public void onClick(View v) {
												InitApp.dismissDialog();
												clearUserCache(RechargeActivity.this);
												RechargeActivity.this.finish();
											}
										}, new OnClickListener() {
											@Override
											public void onClick(View v) {
												InitApp.dismissDialog();
												clearUserCache(RechargeActivity.this);
												startActivity(new Intent(
														RechargeActivity.this,
														LoginActivity.class));
											}
										}, null, false);
							} else {
								Toast.makeText(RechargeActivity.this,
										jobj.getString("msg"),
										Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				HashMap<String, String> params = getNetworkRequestHashMap();
				params.put("source", source);
				params.put("contract_id", selectedOption.split("-")[2]);
				params.put("golden_count", selectedOption.split("-")[0]);
				params.put("total_fee", selectedOption.split("-")[1]);
				// The sign entry is computed last, after every other parameter has been put into
				// the map.
				params.put("sign", ((InitApp) getApplication()).signParams(params));
				return params;
			}
		};
		InitApp app = (InitApp) getApplication();
		app.addDefaultRequest(stringRequest);
	}

	@Override
	protected String getPageName() {
		return "充值";
	}

	@Override
	protected Context getPageContext() {
		return this;
	}
}
