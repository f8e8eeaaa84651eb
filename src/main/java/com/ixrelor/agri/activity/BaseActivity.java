/*
 * Gives the screens that extend it shared helpers built on the USER_PRIVATE_DATA preferences, read
 * and written through PrefsUtil: a request parameter map made from the stored user id and token, a
 * reset of the user cache, and the customer-manager line. The version check and the coin exchange
 * of a contact address pass that map to InitApp.buildSignedUrl and queue a Volley StringRequest on
 * InitApp.instance. Volley calls their listeners back on the main thread, where they show dialogs
 * or toasts. Error screens are filled by code through showErrorLayout, which routes every known
 * code to showErrorLayoutNew. The share pop is kept in sharePopup so that closeSharePop can
 * dismiss whichever pop is open.
 */
package com.ixrelor.agri.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ixrelor.agri.ApiUrls;
import com.ixrelor.agri.BuildConfig;
import com.ixrelor.agri.InitApp;
import com.ixrelor.agri.R;
import com.ixrelor.agri.activity.collect.CollectionAcitvity;
import com.ixrelor.agri.activity.research.ResearchBaseListView;
import com.ixrelor.agri.activity.web.WebviewBaseActivity;
import com.ixrelor.agri.db.PrefsUtil;
import com.ixrelor.agri.fragments.collection.ContactsFragment;
import com.ixrelor.agri.model.Product;
import com.ixrelor.agri.view.BindPhoneDialog;
import com.ixrelor.agri.view.PushSettingDialog;

import android.support.v4.app.Fragment;

import java.util.HashMap;

import org.json.JSONObject;

import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrClassicDefaultHeader;
import in.srain.cube.views.ptr.PtrFrameLayout;

/**
 * Base of the current version's screens: error layouts, the common request parameters, the
 * user cache, dialling, the share pop and the refresh header.
 */
public class BaseActivity extends FragmentActivity {
	/** The product that a product screen shows; fragments read it through their activity. */
	public Product currentProduct;

	/**
	 * Holds only the most recently opened share pop; each call to openSharePop replaces it, and
	 * closeSharePop acts on it.
	 */
	private PopupWindow sharePopup;

	/** Page name for statistics; "" when a screen gives none. */
	protected String getPageName() {
		// getPageTitle falls back to this, so a screen that overrides only the page name also gets
		// it as its title.
		return "";
	}

	/**
	 * All three context getters return the activity itself, so a subclass can override one without
	 * changing the others.
	 */
	protected Context getPageContext() {
		return this;
	}

	protected Context getContext() {
		return this;
	}

	protected Context getActivityContext() {
		return this;
	}

	protected String getPageTitle() {
		return getPageName();
	}

	/**
	 * Fills container (errorImageView, detailTextView, errorTextView) for the error code: 0 server
	 * error, 1 no search result, 2 unstable network, 3 no network, 4 no content, 5 no collection,
	 * 6 nothing more, 7 never browsed, 8 no product, 9 not subscribed, 10-13 empty lists. A tap on
	 * the container calls retry, when given.
	 */
	public void showErrorLayout(View container, View.OnClickListener retry, int code) {
		// A code outside 0 to 13 matches no case and leaves the container untouched, so it keeps
		// whatever visibility and content it had.
		switch (code) {
		case 0:
			// Only codes 0, 2 and 3 carry a tap hint; the others pass "", so showErrorLayoutNew
			// hides the hint line for them.
			showErrorLayoutNew(container, retry, R.drawable.no_server_error, "服务器开小差了，请稍后再试", "点击屏幕刷新");
			break;
		case 1:
			showErrorLayoutNew(container, retry, R.drawable.no_data_error, "抱歉，没有相关搜索结果", "");
			break;
		case 2:
			showErrorLayoutNew(container, retry, R.drawable.no_network_instability_error, "网络不给力，请稍后重试", "点击屏幕刷新");
			break;
		case 3:
			showErrorLayoutNew(container, retry, R.drawable.no_network_error, "没有连接网络", "请连接之后，点击屏幕刷新");
			break;
		// Codes 4, 5, 6 and 11 share the collect picture; the other codes use the no-data, server
		// or network pictures.
		case 4:
			showErrorLayoutNew(container, retry, R.drawable.no_collect_error, "无相关内容展示", "");
			break;
		case 5:
			showErrorLayoutNew(container, retry, R.drawable.no_collect_error, "您尚未收藏内容", "");
			break;
		case 6:
			showErrorLayoutNew(container, retry, R.drawable.no_collect_error, "无法查看更多相关信息", "");
			break;
		case 7:
			showErrorLayoutNew(container, retry, R.drawable.no_data_error, "您尚未浏览过资讯", "");
			break;
		case 8:
			showErrorLayoutNew(container, retry, R.drawable.no_data_error, "您还没有添加产品", "");
			break;
		case 9:
			showErrorLayoutNew(container, retry, R.drawable.no_data_error, "您尚未订阅产品", "");
			break;
		case 10:
			showErrorLayoutNew(container, retry, R.drawable.no_data_error, "暂无资讯", "");
			break;
		case 11:
			showErrorLayoutNew(container, retry, R.drawable.no_collect_error, "暂无可编辑的内容", "");
			break;
		case 12:
			showErrorLayoutNew(container, retry, R.drawable.no_data_error, "您还没有设置提醒", "");
			break;
		case 13:
			showErrorLayoutNew(container, retry, R.drawable.no_data_error, "您尚未开通权限", "");
			break;
		}
	}

	/**
	 * Makes container visible and fills it. The three child views must exist in the container's
	 * layout, otherwise findViewById returns null and the first call on that view throws.
	 */
	public void showErrorLayoutNew(View container, View.OnClickListener retry, int drawableRes, String detail,
			String hint) {
		container.setVisibility(View.VISIBLE);
		((ImageView) container.findViewById(R.id.errorImageView)).setImageResource(drawableRes);
		((TextView) container.findViewById(R.id.detailTextView)).setText(detail);
		TextView hintView = (TextView) container.findViewById(R.id.errorTextView);
		hintView.setText(hint);
		// An empty or null hint hides the hint view, e.g. code 1 shows only the picture and the
		// detail text.
		hintView.setVisibility(TextUtils.isEmpty(hint) ? View.GONE : View.VISIBLE);
		// retry may be null (NewsResponseListener passes null for code 4); the container is made
		// clickable either way.
		container.setOnClickListener(retry);
		container.setClickable(true);
	}

	/** A new map holding the parameters that every request of the app sends. */
	public HashMap<String, String> getNetworkRequestHashMap() {
		// A fresh map is made on each call, so a caller can add its own keys (address_id,
		// page_count) without touching the map of another request.
		HashMap<String, String> params = new HashMap<String, String>();
		// With no stored user, user_id and access_token are still sent, as empty strings.
		params.put("user_id", PrefsUtil.getString(this, "USER_PRIVATE_DATA", "USER_ID_KEY", ""));
		params.put("access_token", PrefsUtil.getString(this, "USER_PRIVATE_DATA", "ACCESS_TOKEN_KEY", ""));
		params.put("product_type", "8");
		params.put("version", InitApp.APP_VERSION);
		params.put("device_type", "0");
		return params;
	}

	/** Forgets the logged-in user. */
	public void clearUserCache(Context context) {
		// Each user field is reset to "" rather than removed, so a read that defaults to "" cannot
		// tell a cleared user from one that never logged in.
		PrefsUtil.putString(context, "USER_PRIVATE_DATA", "PREF_CONTACT_TEL_KEY", "");
		PrefsUtil.putString(context, "USER_PRIVATE_DATA", "PREF_CONTACT_NAME_KEY", "");
		PrefsUtil.putString(context, "USER_PRIVATE_DATA", "USER_ID_KEY", "");
		PrefsUtil.putString(context, "USER_PRIVATE_DATA", "USER_NAME_KEY", "");
		PrefsUtil.putString(context, "USER_PRIVATE_DATA", "ACCESS_TOKEN_KEY", "");
		PrefsUtil.putString(context, "USER_PRIVATE_DATA", "USER_PERMISSION_KEY3", "");
		// Unlike the keys above, which are emptied, IS_LAUNCHER_KEY is set back to true.
		PrefsUtil.putBoolean(context, "USER_PRIVATE_DATA", "IS_LAUNCHER_KEY", true);
	}

	public boolean getUserLogin() {
		// The login state comes from the application object, not from the preferences that
		// clearUserCache empties.
		return ((InitApp) getApplication()).isLoggedIn();
	}

	/** Opens the dialler on telUri ("tel:...", or a bare number as the account tab passes). */
	public void call(String telUri) {
		// A number without the tel: scheme gets it as a prefix, e.g. "12345" becomes "tel:12345";
		// a null telUri throws at startsWith.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(telUri.startsWith("tel:") ? telUri : "tel:" + telUri));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	public void callPhone(String telUri) {
		call(telUri);
	}

	public void hiddenSoftInput(View view) {
		((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public void hiddenSoftInput() {
		// When no view has focus there is no window to take the keyboard from, so the overload is
		// called only with a real view.
		View focus = getCurrentFocus();
		if (focus != null) {
			hiddenSoftInput(focus);
		}
	}

	/** The customer-manager line: the stored contact, else the hotline. */
	public String getAccountManagerPhone() {
		String name = PrefsUtil.getString(this, "USER_PRIVATE_DATA", "PREF_CONTACT_NAME_KEY", "");
		String tel = PrefsUtil.getString(this, "USER_PRIVATE_DATA", "PREF_CONTACT_TEL_KEY", "");
		// Falls back to the hotline when either stored field is empty, or when the stored number
		// contains the digits 400 anywhere in it.
		if (TextUtils.isEmpty(name) || TextUtils.isEmpty(tel) || tel.contains("400")) {
			return InitApp.HOTLINE_HTML;
		}
		// The result is HTML, with the number wrapped in a font tag, so callers must render it as
		// HTML for the colour to show.
		return "致电客户经理(" + name + "):<font color=\"#3aa55f\">" + tel + "</font>";
	}

	/** The query parameters of url, decoded as given. */
	public HashMap<String, String> getUrlParams(String url) {
		HashMap<String, String> params = new HashMap<String, String>();
		Uri uri = Uri.parse(url);
		// Only query parameters are read; for a key that repeats in the query, getQueryParameter
		// gives its first value.
		for (String key : uri.getQueryParameterNames()) {
			params.put(key, uri.getQueryParameter(key));
		}
		return params;
	}

	public void integralUseDefaultHeader(PtrFrameLayout ptrFrame, LoadMoreListViewContainer loadMoreContainer) {
		// The classic header is both set as the header view and added as a UI handler, so that it
		// is shown and also receives the pull state changes.
		PtrClassicDefaultHeader header = new PtrClassicDefaultHeader(this);
		ptrFrame.setHeaderView(header);
		ptrFrame.addPtrUIHandler(header);
		// The load-more container gets the library's default view as well, so one call sets up
		// both ends of the list.
		loadMoreContainer.useDefaultHeader();
	}

	/**
	 * Nothing is prepared here; openSharePop builds a new pop on each call.
	 */
	public void initSharePop() {
	}

	/** The share pop over parent: WeChat friends or moments, then closes. */
	public void openSharePop(View parent, final String shareTitle, final String description, final String url,
			final String imgUrl, final String sourceType, final String infoId) {
		// The layout is inflated without a parent, and the PopupWindow below sizes it to fill the
		// screen in both directions.
		View shareView = LayoutInflater.from(this).inflate(R.layout.survey_layout_share_window, null);
		sharePopup = new PopupWindow(shareView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		// Colour 0 is fully transparent, so only the pop's own layout draws over the screen.
		sharePopup.setBackgroundDrawable(new ColorDrawable(0));
		shareView.findViewById(R.id.weixinFriendLL).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// imgUrl goes into the shareUrl slot and url into targetUrl, matching the
				// parameter order of shareContent; the pop closes right after the hand-off.
				shareContent(0, shareTitle, description, imgUrl, url, sourceType, infoId);
				closeSharePop();
			}
		});
		shareView.findViewById(R.id.weixinCircleLL).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareContent(1, shareTitle, description, imgUrl, url, sourceType, infoId);
				closeSharePop();
			}
		});
		shareView.findViewById(R.id.closeIV).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeSharePop();
			}
		});
		// Shown at the bottom of parent's window with no offset; parent only locates that window.
		sharePopup.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}

	public void closeSharePop() {
		// Does nothing when no pop has been opened yet or the last one is already dismissed.
		if (sharePopup != null && sharePopup.isShowing()) {
			sharePopup.dismiss();
		}
	}

	/** Shares to WeChat (platform 0 friends, 1 moments) through the share module. */
	public void shareContent(int platform, String title, String text, String shareUrl, String targetUrl,
			String shareType, String newsId) {
		// Only platform, title, text and targetUrl are passed on, with the launcher icon;
		// shareUrl, shareType and newsId are not passed.
		com.umeng.a.a_2.a(platform, title, text, targetUrl, R.mipmap.ic_launcher, null);
	}

	/** Asks for the phone binding that ordering needs (server code 1071). */
	public void bindPhone(Activity activity) {
		new BindPhoneDialog(activity).show();
	}

	/** The dialog that leads to the push settings. */
	public void getPushDialog() {
		new PushSettingDialog(this).show();
	}

	/** A link followed inside a web page opens in a new web screen. */
	public void initBaseWebView(String url) {
		Intent intent = new Intent(this, WebviewBaseActivity.class);
		intent.putExtra("url", url);
		startActivity(intent);
	}

	/** A link of the agreement page: the web view stops loading it. */
	public void initWebViewAgreement(WebView webView, String url, Dialog dialog) {
		webView.stopLoading();
	}

	public void showNoPermissionDialog() {
		// Offers the stored contact number, or the fixed default when none is stored.
		final String tel = PrefsUtil.getString(this, "USER_PRIVATE_DATA", "PREF_CONTACT_TEL_KEY", "4000000000");
		InitApp.showConfirmDialogWithNegative(this, "您尚未开通权限,开通请致电:\n" + tel, "拨打电话", "不，谢谢",
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						InitApp.dismissDialog();
						// tel is a bare number here, so call sees the tel: prefix already in place
						// and leaves the uri as it is.
						call("tel:" + tel);
					}
				}, null);
	}

	/**
	 * Asks the server for the newest version; a newer one offers its download page, and a manual
	 * check that finds none says so.
	 */
	public void checkUpdate(final Activity activity, final boolean manual, LinearLayout root) {
		// The version request is built from the same fresh parameter map as every other request.
		HashMap<String, String> params = getNetworkRequestHashMap();
		String url = InitApp.buildSignedUrl(ApiUrls.VERSION_URL + "?", params, true);
		InitApp.instance.addDefaultRequest(new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					// A reply without an info object throws into the catch below, which only logs,
					// so a malformed reply shows nothing, even on a manual check.
					JSONObject info = new JSONObject(response).getJSONObject("info");
					// A missing versioncode reads as 0, e.g. against a build version code of 5 the
					// check falls through to the manual branch.
					if (info.optInt("versioncode") > BuildConfig.VERSION_CODE) {
						// Kept in a final local so that the update button's listener can open it
						// later.
						final String link = info.optString("url");
						InitApp.showConfirmDialogWithNegative(activity, "发现新版本 " + info.optString("versionname")
								+ "\n" + info.optString("content"), "立即更新", "以后再说", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								InitApp.dismissDialog();
								// The download page is started from this activity, even when the
								// dialog was shown on the activity argument.
								startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
							}
						}, null);
					} else if (manual) {
						Toast.makeText(activity, "当前已是最新版本", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A network error likewise shows a toast only on a manual check.
				if (manual) {
					Toast.makeText(activity, "网络不给力，请稍后重试", Toast.LENGTH_SHORT).show();
				}
			}
		}));
	}

	/**
	 * Offers to show a contact's phone for price coins; once paid, the list on screen (type 0 the
	 * research contacts, 1 the collected contacts) shows it.
	 */
	public void getMailPop(final Activity activity, final String id, String price, final int type) {
		// price only appears in the message; exchangeAddress sends id alone.
		InitApp.showConfirmDialogWithNegative(activity, "查看联系方式需要消耗" + price + "金币", "确定", "取消",
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						InitApp.dismissDialog();
						exchangeAddress(activity, id, type);
					}
				}, null);
	}

	/**
	 * Spends coins on address id. On code "0" it pushes the returned tel and name into the list on
	 * screen; any other code shows the server's msg.
	 */
	private void exchangeAddress(final Activity activity, final String id, final int type) {
		HashMap<String, String> params = getNetworkRequestHashMap();
		params.put("address_id", id);
		// trim removes whitespace around the configured URL before it is signed.
		String url = InitApp.buildSignedUrl(ApiUrls.EXCHANGE_ADDRESS_BY_COIN_URL.trim(), params, true);
		InitApp.instance.addDefaultRequest(new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject json = new JSONObject(response);
					if (!"0".equals(json.optString("code"))) {
						Toast.makeText(activity, json.optString("msg"), Toast.LENGTH_SHORT).show();
						return;
					}
					JSONObject info = json.getJSONObject("info");
					// id must be a decimal integer; otherwise parseInt throws after a successful
					// reply and the catch only logs, so no list is updated.
					int addressId = Integer.parseInt(id);
					// Type 0 updates only a ResearchBaseListView; any other type, or type 0 on
					// another screen, falls through to the CollectionAcitvity check, e.g. type 0
					// on CollectionAcitvity still updates its contacts.
					if (type == 0 && activity instanceof ResearchBaseListView) {
						((ResearchBaseListView) activity).updateAddress(addressId, info.optString("tel"),
								info.optString("name"));
					} else if (activity instanceof CollectionAcitvity) {
						// Each attached ContactsFragment gets the update; getFragments may hold
						// null entries, and instanceof skips them.
						for (Fragment fragment : ((CollectionAcitvity) activity).getSupportFragmentManager().getFragments()) {
							if (fragment instanceof ContactsFragment) {
								((ContactsFragment) fragment).updateContact(addressId, info.optString("tel"),
										info.optString("name"));
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Unlike checkUpdate, this method has no manual flag, so every failure shows a
				// toast.
				Toast.makeText(activity, "网络不给力，请稍后重试", Toast.LENGTH_SHORT).show();
			}
		}));
	}
}
