/*
 * Shows one survey sponsor's details, lets a logged-in user like the sponsor, and collects a visit
 * request through an in-page form overlay. Creation reads the sponsor id from the intent extras
 * and fetches the detail with a signed GET. Opening the form fetches any earlier visit, which
 * prefills the form and supplies its visit id. Submitting runs validateForm, which rebuilds the
 * shared visitParams map, and then posts that map, signed inside getParams. The province, city and
 * area fields are shared by the picker callback, the prefill and the form check, and each server
 * reply sends codes 1011 and 1012 to showReloginDialog.
 */
package com.ixrelor.agri.activity.surveystart;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixrelor.agri.InitApp;
import com.ixrelor.agri.R;
import com.ixrelor.agri.activity.ShareActivity;
import com.ixrelor.agri.activity.login.LoginActivity;
import com.ixrelor.agri.db.NetworkUtil;
import com.ixrelor.agri.db.PrefsUtil;
import com.ixrelor.agri.db.ToastUtil;
import com.ixrelor.agri.event.FinishEvent;
import com.ixrelor.agri.model.ItemInfo;
import com.lljjcoder.city_20170724.CityPickerView;
import com.lljjcoder.city_20170724.bean.CityBean;
import com.lljjcoder.city_20170724.bean.DistrictBean;
import com.lljjcoder.city_20170724.bean.ProvinceBean;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SurveyStartDetailActivity extends ShareActivity implements View.OnClickListener {
	/**
	 * Read from the "id" extra; Bundle.getInt yields 0 when the key is absent, and this value is
	 * sent as sponsor_id in every request.
	 */
	private int sponsorId;
	/**
	 * Replaced by each of the two load methods and dismissed from their response and error
	 * listeners.
	 */
	private ProgressDialog loadingDialog;
	/**
	 * Stays null until loadVisitInfo finds an earlier visit that has a company; while it is empty,
	 * validateForm sends "0".
	 */
	private String visitId;
	private TextView commitView;
	private TextView addressView;
	/**
	 * Filled by validateForm and read by the submit request's getParams, so the two must run in
	 * that order.
	 */
	private HashMap<String, String> visitParams = new HashMap<String, String>();
	/**
	 * Current address choice, set either by the picker callback or by the prefill in
	 * loadVisitInfo; an empty province counts as no choice, and then none of the three is
	 * submitted.
	 */
	private String province, city, area;
	private CityPickerView cityPicker;
	private ItemInfo dialogView;
	/**
	 * Form overlay; while it is visible, the back and home buttons do nothing.
	 */
	private LinearLayout dialogLayout;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.survey_start_detail_activity);
		initViews();
	}

	/**
	 * Wires every clickable view to onClick, starts the detail fetch when extras are present, and
	 * builds the picker once, with callbacks that write back into the shared region fields.
	 */
	private void initViews() {
		findViewById(R.id.backImage).setOnClickListener(this);
		findViewById(R.id.homeSurveyIv).setOnClickListener(this);
		findViewById(R.id.comeonTv).setOnClickListener(this);
		findViewById(R.id.likeLayout).setOnClickListener(this);
		dialogLayout=(LinearLayout)findViewById(R.id.dialogLinear);
		findViewById(R.id.btn_close).setOnClickListener(this);
		commitView=(TextView)findViewById(R.id.comeonCommitTv);
		commitView.setOnClickListener(this);
		findViewById(R.id.compAddressLinear).setOnClickListener(this);
		addressView=(TextView)findViewById(R.id.compAddressTV);
		// The detail request runs only when extras exist; without them sponsorId stays 0 and
		// nothing is loaded.
		Bundle bd = getIntent().getExtras();
		if (bd != null) {
			sponsorId = bd.getInt("id");
			loadSponsorDetail();
		}
		// province, city and area are still null at this point, because nothing has set them yet,
		// so the fixed fallbacks are what reach the builder.
		cityPicker = new CityPickerView.a_2(this)
				.c(14)
				.g("#0058d3")
				.h("#0058d3")
				.a(0xa0000000)
				.d(TextUtils.isEmpty(province)?"山东省":province)//设置省
				.e(TextUtils.isEmpty(city)?"济南":city)//设置市
				.f(TextUtils.isEmpty(area)?"":area)//设置区
				.b(Color.parseColor("#000000"))
				.b(false)
				.c(false)
				.d(false)
                .d(6)
                .e(10)
				.a();
		//监听确定选择按钮
		cityPicker.a(new CityPickerView.b_2() {
			// Receives the chosen province, city and district beans; their names replace the
			// shared fields and are shown space-separated, and the address row and the detail
			// address field are enabled again.
			@Override
			public void a(ProvinceBean province, CityBean city, DistrictBean district) {
				SurveyStartDetailActivity.this.province=province.getName();
				SurveyStartDetailActivity.this.city=city.getName();
				SurveyStartDetailActivity.this.area=district.getName();
				addressView.setText(province.getName()+" "+
						city.getName()+" "+
						district.getName());
				findViewById(R.id.compAddressLinear).setClickable(true);
				((EditText)findViewById(R.id.detailAddressET)).setEnabled(true);
			}

			// The other callback only makes the address row clickable again, undoing the disable
			// that onClick does before the picker call.
			@Override
			public void a() {
				findViewById(R.id.compAddressLinear).setClickable(true);
			}
		});
	}

	@Override
	protected Context getPageContext() {
		return this;
	}

	@Override
	protected String getPageName() {
		return "调研发起";
	}

	/**
	 * Dispatches on view id; the like and "come on" buttons send users who are not logged in to
	 * LoginActivity instead of acting.
	 */
	@Override
	public void onClick(View src) {
		if (src.getId() == R.id.backImage) {
			if (dialogLayout.getVisibility()!=View.VISIBLE) {
				finish();
				overridePendingTransition(R.anim.stay_screen, R.anim.out_to_right);
			}
		}else if (src.getId() == R.id.homeSurveyIv) {
			if (dialogLayout.getVisibility()!=View.VISIBLE) {
				EventBus.getDefault().post(new FinishEvent());
			}
		}else if (src.getId() == R.id.comeonTv) {
			if (!((InitApp) getApplication()).isLoggedIn()) {
				startActivity(new Intent(this, LoginActivity.class));
				overridePendingTransition(R.anim.in_from_right, R.anim.stay_screen);
			}else {
				// The overlay opens at once; loadVisitInfo fills its fields later if an earlier
				// visit exists, and otherwise leaves them as they are.
				dialogLayout.setVisibility(View.VISIBLE);
				loadVisitInfo();
			}
		}else if (src.getId() == R.id.likeLayout) {
			//点赞
			if (!((InitApp) getApplication()).isLoggedIn()) {
				startActivity(new Intent(this, LoginActivity.class));
				overridePendingTransition(R.anim.in_from_right, R.anim.stay_screen);
			}else {
				// Disabled until likeSponsor's reply arrives, so repeated taps cannot send a
				// second request in the meantime.
				findViewById(R.id.likeLayout).setClickable(false);
				likeSponsor();
			}
		}else if (src.getId() == R.id.btn_close) {
			dialogLayout.setVisibility(View.GONE);
		}else if (src.getId() == R.id.comeonCommitTv) {
			submitVisit();
		}else if (src.getId() == R.id.compAddressLinear) {
			// Made unclickable here and made clickable again only by one of the two picker
			// callbacks set in initViews; before the call, the current choice, or the same
			// fallbacks the builder used, is copied into the picker.
			findViewById(R.id.compAddressLinear).setClickable(false);
			cityPicker.i_3 =TextUtils.isEmpty(province)?"山东省":province;
			cityPicker.j = TextUtils.isEmpty(city)?"济南":city;
			cityPicker.k_2 =area;
			cityPicker.a();
		}
	}
	/**
	 * Fetches the sponsor's detail with a GET whose URL buildSignedUrl assembles from the params,
	 * and fills the detail text views from the reply's info object.
	 */
	public void loadSponsorDetail() {
		if (!NetworkUtil.isNetworkAvailable(this)) {
			try {
				ToastUtil.show("当前无网络连接，请稍后重试", this);
			} catch (Exception e) {
			}
		} else {
			loadingDialog = new ProgressDialog(this);
			loadingDialog.setMessage("请稍候，正在加载中...");
			if (loadingDialog!=null) {
				loadingDialog.show();
			}
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("product_type", "8");
			params.put("device_type", "0");
			params.put("version", InitApp.APP_VERSION);
			params.put("sponsor_id", sponsorId+"");
			params.put("user_id",PrefsUtil.getString(this,
					"USER_PRIVATE_DATA",
					"USER_ID_KEY", ""));
			params.put("user_name",PrefsUtil.getString(this,
					"USER_PRIVATE_DATA",
					"USER_NAME_KEY", ""));
			String userUrl =InitApp.instance.buildSignedUrl(
					"https://mapi.agri.example/research/1.0/getsponsordetail?", params, true);
			StringRequest request = new StringRequest(Request.Method.GET, userUrl,
					new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					// Dismissed first, so the dialog closes on every path, including the parse
					// failures caught below.
					loadingDialog.dismiss();
					try {
						JSONObject jobj = new JSONObject(response);
						if ("0".equalsIgnoreCase(jobj.getString("code"))) {
							JSONObject jsonObject = jobj.optJSONObject("info");
							if (jsonObject!=null) {
								((TextView)SurveyStartDetailActivity.this.findViewById(R.id.startNameET)).setText(jsonObject.optString("cust_name"));
								((TextView)SurveyStartDetailActivity.this.findViewById(R.id.startProductET)).setText(jsonObject.optString("research_class"));
								((TextView)SurveyStartDetailActivity.this.findViewById(R.id.startGogalET)).setText(jsonObject.optString("research_purpose"));
								((TextView)SurveyStartDetailActivity.this.findViewById(R.id.startTimeET)).setText(jsonObject.optString("research_time"));
								((TextView)SurveyStartDetailActivity.this.findViewById(R.id.startAreaET)).setText(jsonObject.optString("research_addr"));
								// Only "0" shows the count, so is_zan "0" with zan_cnt 12 gives
								// "赞12"; any other value, including a missing key that optString
								// turns into "", shows the greyed, disabled liked state.
								if ("0".equals(jsonObject.optString("is_zan"))) {
									((TextView)SurveyStartDetailActivity.this.findViewById(R.id.likeCountTv)).setText("赞"+jsonObject.optInt("zan_cnt"));
								}else {
									SurveyStartDetailActivity.this.findViewById(R.id.likeLayout).setClickable(false);
									((ImageView)SurveyStartDetailActivity.this.findViewById(R.id.likeIcon)).setImageResource(R.drawable.btn_thumb_up_grey);
									((TextView)SurveyStartDetailActivity.this.findViewById(R.id.likeCountTv)).setText("已赞");
									((TextView)SurveyStartDetailActivity.this.findViewById(R.id.likeCountTv)).setTextColor(Color.parseColor("#d2d2d2"));
									SurveyStartDetailActivity.this.findViewById(R.id.likeLineTv).setBackgroundColor(Color.parseColor("#d2d2d2"));
								}
							}
						} else if ("1011".equalsIgnoreCase(jobj.getString("code")) || "1012".equalsIgnoreCase(jobj.getString("code"))) {
							// Codes 1011 and 1012 take the relogin path instead of showing a
							// toast.
							showReloginDialog(jobj.optString("msg"));
						} else {
							// getString throws when msg is missing, and the catch turns that into
							// the generic toast; an empty msg gets its own fallback text.
							String errorMsg = jobj.getString("msg");
							if (TextUtils.isEmpty(errorMsg)) {
								errorMsg = "服务器异常";
							}
							ToastUtil.show(errorMsg, SurveyStartDetailActivity.this);
						}
					} catch (Exception e) {
						e.printStackTrace();
						ToastUtil.show("服务器开小差了，请稍后再试", SurveyStartDetailActivity.this);
					}

				}
			},
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							loadingDialog.dismiss();
							// Timeouts get a separate message from the string resources; every
							// other Volley error gets the generic one.
							if (error instanceof com.android.volley.TimeoutError) {
								ToastUtil.show(getResources().getString(R.string.net_notgood_text), SurveyStartDetailActivity.this);
							} else {
								try {
									ToastUtil.show("服务器开小差了，请稍后再试", SurveyStartDetailActivity.this);
								} catch (Exception e) {
								}
							}
						}
					});
			((InitApp) getApplication()).addDefaultRequest(request);
		}
	}
	/**
	 * Posts the like with form params built in getParams; the button was disabled by onClick
	 * before this call.
	 */
	private void likeSponsor() {
		if (!NetworkUtil.isNetworkAvailable(this)) {
			ToastUtil.show("网络不给力，请稍后重试", this);
		} else {
			String url = "https://mapi.agri.example/research/1.0/zansponsor";
			StringRequest request = new StringRequest(Request.Method.POST,
					url, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					// Re-enabled first, so a failure or an unexpected code lets the user try
					// again; only a success disables it again.
					SurveyStartDetailActivity.this.findViewById(R.id.likeLayout).setClickable(true);
					try {
						JSONObject jobj = new JSONObject(response);
						// A reply without a code key changes nothing beyond the re-enabled button.
						if (jobj.has("code")) {
							if ("0".equalsIgnoreCase(jobj.optString("code"))) {
								SurveyStartDetailActivity.this.findViewById(R.id.likeLayout).setClickable(false);
								((ImageView)SurveyStartDetailActivity.this.findViewById(R.id.likeIcon)).setImageResource(R.drawable.btn_thumb_up_grey);
								((TextView)SurveyStartDetailActivity.this.findViewById(R.id.likeCountTv)).setText("已赞");
								((TextView)SurveyStartDetailActivity.this.findViewById(R.id.likeCountTv)).setTextColor(Color.parseColor("#d2d2d2"));
								SurveyStartDetailActivity.this.findViewById(R.id.likeLineTv).setBackgroundColor(Color.parseColor("#d2d2d2"));
								// The server's msg is shown as it is, on success as well.
								ToastUtil.show(jobj.optString("msg"), SurveyStartDetailActivity.this);
							}else if ("1011".equalsIgnoreCase(jobj.getString("code")) || "1012".equalsIgnoreCase(jobj.getString("code"))) {
								showReloginDialog(jobj.optString("msg"));
							}  else {
								ToastUtil.show(jobj.optString("msg"), SurveyStartDetailActivity.this);
							}
						}
					} catch (Exception e) {
						ToastUtil.show("服务器开小差了，请稍后再试", SurveyStartDetailActivity.this);
					}
				}
			},
					new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					SurveyStartDetailActivity.this.findViewById(R.id.likeLayout).setClickable(true);
					ToastUtil.show("服务器开小差了，请稍后再试",SurveyStartDetailActivity.this);
				}
			}) {
				@Override
				protected Map<String, String> getParams() {
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("product_type", "8");
					params.put("device_type", "0");
					params.put("version", InitApp.APP_VERSION);
					params.put("user_id", PrefsUtil.getString(SurveyStartDetailActivity.this,
							"USER_PRIVATE_DATA",
							"USER_ID_KEY", ""));
					params.put("access_token",
							PrefsUtil.getString(SurveyStartDetailActivity.this,
									"USER_PRIVATE_DATA",
									"ACCESS_TOKEN_KEY", ""));
					params.put("user_name",
							PrefsUtil.getString(SurveyStartDetailActivity.this,
									"USER_PRIVATE_DATA",
									"USER_NAME_KEY", ""));
					params.put("set", "1");
					params.put("sponsor_id", sponsorId+"");
					// signParams is called on the map before "sign" is put into it.
					params.put("sign",((InitApp) getApplication()).signParams(params));
					return params;
				}
			};
			((InitApp) getApplication()).addDefaultRequest(request);
		}
	}
	//获取form填写内容
	private boolean validateForm() {
		// Checks company, contact and phone in that order and stops at the first failure with a
		// toast; on any false return, visitParams is not touched.
		String companyName = ((EditText)findViewById(R.id.companyNameET)).getText().toString().trim();
		if (TextUtils.isEmpty(companyName.trim())) {
			ToastUtil.show("您的信息未填写完整", SurveyStartDetailActivity.this);
			return false;
		}
		String contactName = ((EditText)findViewById(R.id.contactNameET)).getText().toString().trim();
		if (TextUtils.isEmpty(contactName.trim())) {
			ToastUtil.show("您的信息未填写完整", SurveyStartDetailActivity.this);
			return false;
		}
		String tel = ((EditText)findViewById(R.id.telET)).getText().toString().trim();
		if (TextUtils.isEmpty(tel.trim())) {
			ToastUtil.show("您的信息未填写完整", SurveyStartDetailActivity.this);
			return false;
		}
		// A non-empty phone must also pass isValidPhone, which has its own message.
		if (!isValidPhone(tel)) {
			ToastUtil.show(getResources().getString(R.string.idea_back_note_rule_phone), this);
			return false;
		}
		// Cleared so that keys from an earlier attempt are not sent again, including its sign and
		// any address or region that is now left out.
		visitParams.clear();
		visitParams.put("product_type", "8");
		visitParams.put("device_type", "0");
		visitParams.put("version", InitApp.APP_VERSION);
		visitParams.put("user_id", PrefsUtil.getString(this,
				"USER_PRIVATE_DATA",
				"USER_ID_KEY", ""));
		visitParams.put("access_token",
				PrefsUtil.getString(this,
						"USER_PRIVATE_DATA",
						"ACCESS_TOKEN_KEY", ""));
		visitParams.put("user_name",
				PrefsUtil.getString(this,
						"USER_PRIVATE_DATA",
						"USER_NAME_KEY", ""));
		visitParams.put("sponsor_id", sponsorId+"");
		visitParams.put("company", companyName);
		visitParams.put("cust_name", contactName);
		visitParams.put("tel", tel);
		String compDetailAddress= ((EditText)findViewById(R.id.detailAddressET)).getText().toString().trim();
		// The address key is left out when the trimmed text is empty.
		if (!TextUtils.isEmpty(compDetailAddress.trim())) {
			visitParams.put("address",compDetailAddress );
		}
		// The region is sent as one group keyed on province; city and area go along with whatever
		// they hold.
		if (!TextUtils.isEmpty(province)) {
			visitParams.put("province", province);
			visitParams.put("city",city );
			visitParams.put("area", area);
		}
		// An existing visit is sent by its id, and a new one as "0".
		if (!TextUtils.isEmpty(visitId)) {
			visitParams.put("visit_id",visitId);
		}else {
			visitParams.put("visit_id","0");
		}
		return true;
	}
	/**
	 * Posts the visit form; validateForm runs only after the network check passes, and the commit
	 * button stays unclickable until a reply or an error arrives.
	 */
	private void submitVisit() {
		if (!NetworkUtil.isNetworkAvailable(this)) {
			ToastUtil.show("网络不给力，请稍后重试", this);
		} else 
		if (validateForm()){
			commitView.setClickable(false);
			String url = "https://mapi.agri.example/research/1.0/sponsorvisit";
			StringRequest request = new StringRequest(Request.Method.POST,
					url, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					// Re-enabled on every reply, so a rejected submit can be retried with the
					// overlay still open.
					commitView.setClickable(true);
					try {
						JSONObject jobj = new JSONObject(response);
						if (jobj.has("code")) {
							if ("0".equalsIgnoreCase(jobj.optString("code"))) {
								//关闭弹窗，toast提示上传成功
								dialogLayout.setVisibility(View.GONE);
								commitView.setClickable(true);
								ToastUtil.show(jobj.optString("msg"), SurveyStartDetailActivity.this);
							}else if ("1011".equalsIgnoreCase(jobj.getString("code")) || "1012".equalsIgnoreCase(jobj.getString("code"))) {
								showReloginDialog(jobj.optString("msg"));
							}  else {
								ToastUtil.show(jobj.optString("msg"), SurveyStartDetailActivity.this);
							}
						}
					} catch (Exception e) {
						ToastUtil.show("服务器开小差了，请稍后再试", SurveyStartDetailActivity.this);
					}
				}
			},
					new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					commitView.setClickable(true);
					ToastUtil.show("服务器开小差了，请稍后再试",SurveyStartDetailActivity.this);
				}
			}) {
				@Override
				protected Map<String, String> getParams() {
					// visitParams is signed at send time, after validateForm has filled it; the
					// sign entry stays in the shared map until the next validateForm clears it.
					visitParams.put("sign",((InitApp) getApplication()).signParams(visitParams));
					return visitParams;
				}
			};
			((InitApp) getApplication()).addDefaultRequest(request);
		}
	}
	/**
	 * Fetches any earlier visit by this user for this sponsor to prefill the overlay form; unlike
	 * the detail fetch, it sends the access token and not the user name.
	 */
	public void loadVisitInfo() {
		if (!NetworkUtil.isNetworkAvailable(this)) {
			try {
				ToastUtil.show("没有连接网络", this);
			} catch (Exception e) {
			}
		} else {
			loadingDialog = new ProgressDialog(this);
			loadingDialog.setMessage("请稍候，正在加载中...");
			if (loadingDialog!=null) {
				loadingDialog.show();
			}
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("product_type", "8");
			params.put("device_type", "0");
			params.put("version", InitApp.APP_VERSION);
			params.put("user_id",PrefsUtil.getString(this,
					"USER_PRIVATE_DATA",
					"USER_ID_KEY", ""));
			params.put("access_token",
					PrefsUtil.getString(this,
							"USER_PRIVATE_DATA",
							"ACCESS_TOKEN_KEY", ""));
			params.put("sponsor_id", sponsorId+"");
			String userUrl =InitApp.instance.buildSignedUrl(
					"https://mapi.agri.example/research/1.0/getvisitinfo?", params, true);
			StringRequest request = new StringRequest(Request.Method.GET, userUrl,
					new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					loadingDialog.dismiss();
					try {
						JSONObject jobj = new JSONObject(response);
						if ("0".equalsIgnoreCase(jobj.getString("code"))) {
							JSONObject jsonObject = jobj.optJSONObject("info");
							if (jsonObject!=null) {
								// optInt gives 0 when visit_id is missing.
								int visitId = jsonObject.optInt("visit_id");
								// A non-empty company marks an earlier visit; only then is visitId
								// kept and the form and region filled, otherwise the form keeps
								// its current contents.
								if (!TextUtils.isEmpty(jsonObject.optString("company"))) {
									SurveyStartDetailActivity.this.visitId=visitId+"";
									//有填写历史
									((EditText)SurveyStartDetailActivity.this.findViewById(R.id.companyNameET)).setText(jsonObject.optString("company"));
									((EditText)SurveyStartDetailActivity.this.findViewById(R.id.contactNameET)).setText(jsonObject.optString("cust_name"));
									((EditText)SurveyStartDetailActivity.this.findViewById(R.id.telET)).setText(jsonObject.optString("tel"));
									((EditText)SurveyStartDetailActivity.this.findViewById(R.id.detailAddressET)).setText(jsonObject.optString("address"));
									// These values also seed the picker the next time the address
									// row is tapped; the label joins them without spaces, unlike
									// the picker callback's space-separated text.
									SurveyStartDetailActivity.this.province=jsonObject.optString("province");
									SurveyStartDetailActivity.this.city=jsonObject.optString("city");
									SurveyStartDetailActivity.this.area=jsonObject.optString("area");
									((TextView)SurveyStartDetailActivity.this.findViewById(R.id.compAddressTV)).setText(SurveyStartDetailActivity.this.province+SurveyStartDetailActivity.this.city+SurveyStartDetailActivity.this.area);
								}
							}
						} else if ("1011".equalsIgnoreCase(jobj.getString("code")) || "1012".equalsIgnoreCase(jobj.getString("code"))) {
							showReloginDialog(jobj.optString("msg"));
						} else {
							String errorMsg = jobj.getString("msg");
							if (TextUtils.isEmpty(errorMsg)) {
								errorMsg = "服务器异常";
							}
							ToastUtil.show(errorMsg, SurveyStartDetailActivity.this);
						}
					} catch (Exception e) {
						// Parse failures here are only logged and show no toast.
						e.printStackTrace();
					}

				}
			},
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							loadingDialog.dismiss();
							if (error instanceof com.android.volley.TimeoutError) {
								ToastUtil.show(getResources().getString(R.string.net_notgood_text), SurveyStartDetailActivity.this);
							} else {
								try {
									ToastUtil.show("服务器开小差了，请稍后再试", SurveyStartDetailActivity.this);
								} catch (Exception e) {
								}
							}
						}
					});
			((InitApp) getApplication()).addDefaultRequest(request);
		}
	}
	/**
	 * clearUserCache runs before the dialog appears, so it takes effect whichever button is
	 * pressed; the confirm button opens LoginActivity, and cancel only closes the dialog.
	 */
	private void showReloginDialog(String msg) {
		clearUserCache(this);
		InitApp.showConfirmDialogWithNegative(
				this, msg, "重新登录", "取消", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						InitApp.dismissDialog();
						startActivity(new Intent(SurveyStartDetailActivity.this,
								LoginActivity.class));
					}
				}, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						InitApp.dismissDialog();
					}
				});
	}
}
