/*
 * Shows the user's subscribed classes as tappable labels in two grids, plus a contact phone line,
 * and opens the matching news or price screen when a label is tapped. On create, the cached
 * contact is shown at once and refreshed by a GET request, then a signed POST fetches the
 * permission JSON. A success response is stored in preferences and loadPermissions reads it back
 * from there, so that preference is the hand-off between the request and the grids. Each label's
 * click handler reads the same preference again to find its class data. Failures show the shared
 * error layout, whose tap repeats the fetch, and finish or logout events close the page.
 */
package com.ixrelor.agri.activity.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils.TruncateAt;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.widget.ScrollView;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.NetworkError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixrelor.agri.InitApp;
import com.ixrelor.agri.R;
import com.ixrelor.agri.activity.BaseActivity;
import com.ixrelor.agri.activity.login.LoginActivity;
import com.ixrelor.agri.activity.news.NewsSubscribeActivity;
import com.ixrelor.agri.activity.news.PriceActivity;
import com.ixrelor.agri.activity.subscribe.ProductSubscribeActivity;
import com.ixrelor.agri.db.DensityUtil;
import com.ixrelor.agri.db.LogUtil;
import com.ixrelor.agri.db.NetworkUtil;
import com.ixrelor.agri.db.PrefsUtil;
import com.ixrelor.agri.db.ScreenUtil;
import com.ixrelor.agri.event.LogoutEvent;
import com.ixrelor.agri.model.Product;
import com.ixrelor.agri.view.CustomTitleBar;
import com.ixrelor.agri.view.MyGridLayout;
import com.meltalia.news.payproject.agri.event.FinishEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 页面：我的订阅
 */
public class PersonalActivity extends BaseActivity implements OnClickListener {

	/**
	 * Holds the class_name of each info entry from the stored permission JSON. Nothing in this
	 * class clears it, so each successful fetch appends to what is already there.
	 */
	private List<String> newsClassNames = new ArrayList<String>();
	private List<String> priceClassNames = new ArrayList<String>();
	
	private MyGridLayout newsGrid;
	private MyGridLayout priceGrid;
	
	/**
	 * Set by loadContactInfo and by its refresh response; behalfPhone's text is also what onClick
	 * dials.
	 */
	private TextView behalfPhone = null;
	private TextView behalfName = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal);

		try{
			// The registration is wrapped so that a failure here is ignored and the page still
			// opens. onDestroy makes the matching unregister(this) call, which the onEvent handlers below
			// rely on.
			EventBus.getDefault().register(this);
		}catch(Exception e){

		}

		// initViews must run first, because it assigns the grid and text fields that
		// fetchUserPower's callback and loadContactInfo write to.
		initViews();
		fetchUserPower();
	}
	
	@Override
	protected Context getPageContext() {
		return this;
	}
	
	@Override
	protected String getPageName() {
		return "账户-我的订阅";
	}

	private void initViews() {

		/** grids **/
		newsGrid = (MyGridLayout) findViewById(R.id.newsGrid);
		priceGrid = (MyGridLayout) findViewById(R.id.priceGrid);

		behalfPhone = (TextView) findViewById(R.id.behalfPhoneTextView);
		behalfName = (TextView) findViewById(R.id.behalfNameTextView);
		
		/** add action listener **/
		findViewById(R.id.behalfContainer).setOnClickListener(this);
		
		// Runs after behalfPhone and behalfName are looked up, since loadContactInfo sets their
		// text immediately.
		loadContactInfo(this);

		((CustomTitleBar) findViewById(R.id.titleBar)).setBtnOnClickListener(-1, new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		((CustomTitleBar) findViewById(R.id.titleBar)).setBtnOnClickListener(7, new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(PersonalActivity.this, ProductSubscribeActivity.class));
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		/** scroll near the top **/
		if (findViewById(R.id.myScrollView) != null) {
			((ScrollView) findViewById(R.id.myScrollView)).smoothScrollTo(0, 20);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.behalfContainer:
			// The shown text may be an underlined Spanned; toString drops the span and trim
			// removes outer spaces, so only the number follows the tel: prefix.
			call("tel:" + ((TextView) findViewById(R.id.behalfPhoneTextView)).getText().toString().trim());
			break;
		}
	}

	/** Shows the error layout of the given code; a tap on it fetches the permissions again. */
	private void showRetryLayout(int code) {
		// Made visible here because a successful start of fetchUserPower sets this container to
		// GONE.
		findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
		showErrorLayout(findViewById(R.id.errorContainer), new OnClickListener() {
			@Override
			public void onClick(View v) {
				fetchUserPower();
			}
		}, code);
	}

	/** 获取用户权限 **/
	private void fetchUserPower() {
		// 判断当前网络环境
		if (!NetworkUtil.isNetworkAvailable(this)) {
			// Without a network no request is sent; the error layout gets code 3, and tapping it
			// calls this method again.
			showRetryLayout(3);
		} else {
			// Hides an error layout left from an earlier failed attempt before the new request
			// goes out.
			findViewById(R.id.errorContainer).setVisibility(View.GONE);
			StringRequest request = new StringRequest(Request.Method.POST,
					"https://mapi.example/agri/5.0/userpower",
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							try {
								// 解析json
								LogUtil.e("response1234",response.toString());
								// 解析返回的数据，把用户数据信息存入私有数据
								JSONObject json = new JSONObject(
										response.toString());

								// A body without a code field is ignored, so neither the grids nor
								// an error layout appear.
								if (json.has("code")) {
									if ("0".equalsIgnoreCase(json
											.getString("code"))) {
										// 解析返回数据成功，把数据存入preference
										PrefsUtil
												.putString(PersonalActivity.this,
														"USER_PRIVATE_DATA",
														"USER_PERMISSION_KEY3",
														response.toString());
										// loadPermissions reads the string just stored rather than
										// the response, so it must come after putString.
										loadPermissions();
									} else if ("1011".equalsIgnoreCase(json
											.getString("code"))
											|| "1012".equalsIgnoreCase(json
													.getString("code"))) {
										// Codes 1011 and 1012 get a dialog with the server msg.
										// Both buttons dismiss it and clear the cached user data;
										// the first listener then only closes this page, and the
										// second also opens LoginActivity. Any other code shows
										// retry layout 0.
										InitApp.showStyledDialog(
												PersonalActivity.this,
												json.getString("msg"), "", "取消",
												"重新登录",
												new OnClickListener() {

													@Override
													public void onClick(
															View v) {
														InitApp.dismissDialog();
														clearUserCache(PersonalActivity.this);
														finish();
													}
												}, new OnClickListener() {

													@Override
													public void onClick(
															View v) {
														InitApp.dismissDialog();
														clearUserCache(PersonalActivity.this);
														startActivity(new Intent(
																PersonalActivity.this,
																LoginActivity.class));
														finish();
													}
												}, null, false);
									} else {
										showRetryLayout(0);
									}
								}
							} catch (Exception e) {
								// Invalid JSON or a missing msg field lands here and shows retry
								// layout 0.
								e.printStackTrace();
								showRetryLayout(0);
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// Timeouts and network errors both show code 2; any other VolleyError,
							// such as a server error, leaves the screen as it is.
							if (error instanceof com.android.volley.TimeoutError) {
								showRetryLayout(2);
							} else if (error instanceof NetworkError) {
								showRetryLayout(2);
							}
						}
					}) {
				@Override
				protected Map<String, String> getParams() {
					HashMap<String, String> map = getNetworkRequestHashMap();
					map.put("cmd", "2");
					// sign is computed after cmd is put, so the map passed to signParams already
					// holds cmd; sign itself is added last.
					map.put("sign", ((InitApp) getApplication())
							.signParams(map));
					return map;
				}
			};
			((InitApp) getApplication()).addDefaultRequest(request);
		}
	}
	
	private void loadPermissions() {
		String userPermissionPref = PrefsUtil.getString(this,
				"USER_PRIVATE_DATA", "USER_PERMISSION_KEY3", "");
		try {
			// An empty stored string makes this constructor throw, so the empty case goes to catch
			// and then finally rather than to the else branch below. A missing info array also
			// throws, from getJSONArray.
			JSONObject userClass = new JSONObject(userPermissionPref);
			
			if (userPermissionPref != null && !userPermissionPref.equalsIgnoreCase("")) {
				JSONArray json = userClass.getJSONArray("info");
				// An info array that is present but empty hides both grids and shows the two text
				// views; finally then also shows error layout 9 because no names were collected.
				if (json == null || json.length() == 0) {
					newsGrid.setVisibility(View.GONE);
					findViewById(R.id.newsTextView).setVisibility(View.VISIBLE);
					priceGrid.setVisibility(View.GONE);
					findViewById(R.id.priceTextView).setVisibility(View.VISIBLE);
				} else {
					for (int i = 0; i < json.length(); i++) {
						JSONObject jsonObj = json.getJSONObject(i);
						if (jsonObj != null) {
							// Null entries are skipped. An entry without class_name throws and
							// stops the loop, keeping the names added before it.
							newsClassNames.add(jsonObj.getString("class_name"));
						}
					}
				}
			} else {
				newsGrid.setVisibility(View.GONE);
				findViewById(R.id.newsTextView).setVisibility(View.VISIBLE);
				priceGrid.setVisibility(View.GONE);
				findViewById(R.id.priceTextView).setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on success and failure alike. With no names collected, error layout 9 is shown
			// without a retry listener. Otherwise both grids are built from newsClassNames, and
			// the category string passed here decides which screen their labels open.
			if (newsClassNames.size() == 0 && priceClassNames.size() == 0) {
				findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
				showErrorLayout(findViewById(R.id.errorContainer), null, 9);
			} else if (newsClassNames.size() != 0){
				addClassButtons(newsClassNames, newsGrid, "资讯");
				addClassButtons(newsClassNames, priceGrid, "价格库");
			}
		}
	}
	
	private void addClassButtons(List<String> data, MyGridLayout content, final String category) {
		// Clears earlier labels so that rebuilding a grid does not stack a second set.
		content.removeAllViews();
		// width is the screen-size value at index 1 minus 60 dp, divided by three; it serves as
		// the one-column label width.
		int width = (ScreenUtil.getScreenSize(this)[1] - DensityUtil.dipToPx(this, 60.0F)) / 3;
		
		for (int index = 0; index < data.size(); ++index) {
			TextView item = new TextView(PersonalActivity.this);
			item.setTextSize(16);
			item.setTextColor(Color.parseColor("#666666"));
			item.setSingleLine(true);
			item.setClickable(false);
			item.setEllipsize(TruncateAt.END);
			MyGridLayout.GridLayoutParams params = new MyGridLayout.GridLayoutParams(DensityUtil.dipToPx(this, 15.0F), DensityUtil.dipToPx(this, 15.0F));
			item.setLayoutParams(params);
			item.setGravity(Gravity.CENTER);
			item.setBackgroundResource(R.drawable.ic_bg_order_check_view);
			item.setText(data.get(index));
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// The click re-reads the stored permission JSON and matches entries by label
					// text. The first info entry whose class_name equals the text wins, so
					// duplicate names all open that first entry.
					String userPermissionPref = PrefsUtil.getString(PersonalActivity.this, "USER_PRIVATE_DATA", "USER_PERMISSION_KEY3", "");
					try {
						JSONObject data = new JSONObject(userPermissionPref);
						JSONArray infoData = data.getJSONArray("info");
						for (int i = 0; i < infoData.length(); i++) {  
							JSONObject info = (JSONObject) infoData.get(i);  
							if (((TextView)view).getText().toString().equals(info.getString("class_name"))) {
								Product subscribeData = new Product();
								// getInt accepts numbers or numeric strings; the ids are then kept
								// as strings on the Product.
								subscribeData.setSiteId(""+info.getInt("site_id"));
								subscribeData.setClassId(""+info.getInt("class_id"));
								subscribeData.setClassName(info.getString("class_name"));
								subscribeData.setType(3);
								Intent intent;
								// Only the exact category 资讯 opens NewsSubscribeActivity with
								// isPrice false; any other category opens PriceActivity with
								// isPrice true.
								if ("资讯".equals(category)) {
									intent = new Intent(PersonalActivity.this, NewsSubscribeActivity.class);
									intent.putExtra("product", subscribeData);
									intent.putExtra("isPrice", false);
								} else {
									intent = new Intent(PersonalActivity.this, PriceActivity.class);
									intent.putExtra("product", subscribeData);
									intent.putExtra("isPrice", true);
								}
								startActivity(intent);
								break;
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
			// Measuring with UNSPECIFIED specs gives the text's natural single-line width, which
			// decides how many columns the label takes.
			item.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0,  MeasureSpec.UNSPECIFIED));
			int measuredWidth = item.getMeasuredWidth();
			// Example with width 300 and density 3, so dpToPx(15) is 45: measured 250 gives 300,
			// measured 300 or 450 gives 645, and measured 700 gives 990.
			if (measuredWidth < width) {
				item.setWidth(width);
			} else if (width <= measuredWidth && measuredWidth <= width * 2) {
				item.setWidth(width * 2 + dpToPx(15));
			} else {
				item.setWidth(width*3 + dpToPx(15) * 2);
			}
			
			content.addView(item);
		}
	}
	
	/**
	 * The cast truncates toward zero, so 15 dp at density 2.75 gives 41 px.
	 */
	public int dpToPx(int dp) {
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		int px = (int)(dp * (displayMetrics.density));
		return px;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the register call in onCreate; after this, no further FinishEvent or
		// LogoutEvent reaches this page.
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Any FinishEvent posted while the page is registered closes it.
	 */
	public void onEvent(FinishEvent event) {
		finish();
	}

	public void onEvent(LogoutEvent event) {
		finish();
	}

	private void loadContactInfo(Activity activity) {
		String contact = PrefsUtil.getString(activity, "USER_PRIVATE_DATA", "PREF_CONTACT_TEL_KEY", "");
		String contact_name = PrefsUtil.getString(activity, "USER_PRIVATE_DATA", "PREF_CONTACT_NAME_KEY", "");
		// A contact containing 400 gets no bracketed name and the hotline label; any other contact
		// shows its name in brackets and the manager label.
		behalfName.setText(contact.indexOf("400") != -1 ? "" : "(" + contact_name + ")");
		behalfPhone.setText(Html.fromHtml("<u>" + contact + "</u>"));
		TextView managerText = (TextView) findViewById(R.id.managerTextView);
		managerText.setText(contact.indexOf("400") != -1 ? getResources().getString(R.string.app_hot_colon_text) : getResources().getString(R.string.app_manager_colon_text));
		// The refresh runs only with a network and a stored non-empty user id; otherwise the
		// underlined fixed number replaces the cached one.
		if (NetworkUtil.isNetworkAvailable(activity) && !"".equalsIgnoreCase(PrefsUtil.getString(activity, "USER_PRIVATE_DATA", "USER_ID_KEY", ""))) {
			String urlString = "https://mapi.example/agri/5.0/kefutel?user_id=" + PrefsUtil.getString(this, "USER_PRIVATE_DATA", "USER_ID_KEY", "") + "&product_type=8";
			// Method 0 is Volley's GET, so the query string in urlString carries user_id and
			// product_type; Volley sends no body for a GET.
			StringRequest getWebIMDataRequest = new StringRequest
			(0, urlString, new Response.Listener<String>() {

				@Override
				public void onResponse(String result) {
					try {
						JSONObject json = new JSONObject(result);
						if (json.getString("code").equals("0")) {
							JSONObject jsonInfo = json.getJSONObject("info");
							// A non-empty phone is saved with its name, and the labels are rebuilt
							// from preferences by the same 400 rule as above. An empty phone sets
							// the plain fixed number, and a code other than 0 leaves the cached
							// display unchanged.
							if (!"".equalsIgnoreCase(jsonInfo.getString("phone"))) {
								PrefsUtil.putString(activity, "USER_PRIVATE_DATA", "PREF_CONTACT_TEL_KEY", jsonInfo.getString("phone"));
								PrefsUtil.putString(activity, "USER_PRIVATE_DATA", "PREF_CONTACT_NAME_KEY", jsonInfo.getString("name"));
								// Values are read back from the preferences just written; the
								// default applies only if that read finds nothing.
								String contact = PrefsUtil.getString(activity, "USER_PRIVATE_DATA", "PREF_CONTACT_TEL_KEY", "400-123-4567");
								String contact_name = PrefsUtil.getString(activity, "USER_PRIVATE_DATA", "PREF_CONTACT_NAME_KEY", "");
								behalfName.setText(contact.indexOf("400") != -1 ? "" : "(" + contact_name + ")");
								behalfPhone.setText(Html.fromHtml("<u>" + contact + "</u>"));
								TextView managerText = (TextView) findViewById(R.id.managerTextView);
								managerText.setText(contact.indexOf("400") != -1 ? getResources().getString(R.string.app_hot_colon_text) : getResources().getString(R.string.app_manager_colon_text));
							} else { behalfPhone.setText("4001234567"); }
						}
					}catch(Exception e){ e.printStackTrace(); behalfPhone.setText("4001234567"); }
				}
			},new Response.ErrorListener() {
				// Any request error shows the plain fixed number, without the underline used in
				// the other branches.
				@Override
				public void onErrorResponse(VolleyError error) { behalfPhone.setText("4001234567"); }
			}) {
				@Override
				protected Map<String, String> getParams() {
					// Holds the same values as the query string in urlString.
					Map<String, String> params = new HashMap<String, String>();
					params.put("user_id", PrefsUtil.getString(PersonalActivity.this, "USER_PRIVATE_DATA", "USER_ID_KEY", ""));
					params.put("product_type", "8");
					return params;
				}
			};
			((InitApp)activity.getApplication()).addDefaultRequest(getWebIMDataRequest);
		} else { behalfPhone.setText(Html.fromHtml("<u>400-123-4567</u>")); }
	}

}
