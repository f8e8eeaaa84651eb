/*
 * Abstract base for screens that offer a share popup. initSharePop builds a full-screen, focusable
 * PopupWindow and must run before openSharePop, which reads shareView and sharePopup. openSharePop
 * wires the friend, moments and close buttons, then shows the popup. Each share button records a
 * statistics event, passes the content to shareToPlatform with a platform code, and closes the
 * popup. When an image URL was given, a completed share by a stored user triggers
 * reportShareSuccess, which queues a signed GET request. Each instance also listens on the default
 * EventBus and finishes when a FinishEvent arrives.
 */
package com.ixrelor.agri.activity;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.Toast;

import de.greenrobot.event.EventBus;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.mobstat.StatService;
import com.ixrelor.agri.InitApp;
import com.ixrelor.agri.R;
import com.ixrelor.agri.event.FinishEvent;
import com.ixrelor.agri.db.NetworkUtil;
import com.ixrelor.agri.db.PrefsUtil;
import com.umeng.socialize.UMShareListener;

import java.util.HashMap;

import org.json.JSONObject;

/**
 *  提供分享弹窗和分享成功上报的公共父类
 *
 */
public abstract class ShareActivity extends BaseActivity {

	private View shareView = null;
	private PopupWindow sharePopup = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Pairs with the unregister in onDestroy; a subclass that skips super.onDestroy leaves
		// this instance on the bus.
		EventBus.getDefault().register(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * EventBus calls this for every FinishEvent posted, so one post closes every registered screen
	 * of this kind.
	 */
	public void onEvent(FinishEvent event) {
		finish();
	}

	@Override
	public void initSharePop() {
		shareView = LayoutInflater.from(this).inflate(
				R.layout.survey_layout_share_window, null);
		sharePopup = new PopupWindow(shareView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		sharePopup.setFocusable(true);
		// A non-null background lets the focusable popup be dismissed by an outside touch or the
		// back key.
		sharePopup.setBackgroundDrawable(new BitmapDrawable());
	}

	@Override
	public void openSharePop(View parent, final String shareTitle,
			final String description, final String url, final String imgUrl,
			final String sourceType, final String infoId) {

		// Listeners are set again on every call so they capture this call's share arguments;
		// shareView must already exist from initSharePop.
		shareView.findViewById(R.id.weixinFriendLL).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if ("".equals(sourceType)) {
							StatService.onEvent(ShareActivity.this,
									"", "");
						} else if ("".equals(sourceType)) {
							StatService.onEvent(ShareActivity.this,
									"", "调研发起-分享-微信好友");
						} else if ("".equals(sourceType)) {
							StatService.onEvent(ShareActivity.this,
									"", "");
						}
						// Code 0 selects the friend share; reportShareSuccess maps it to
						// share_type "1".
						shareToPlatform(0, shareTitle,
								description, url, imgUrl, sourceType,infoId);
						closeSharePop();
					}
				});

		shareView.findViewById(R.id.weixinCircleLL).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if ("".equals(sourceType)) {
							StatService.onEvent(ShareActivity.this,
									"jihua_pengyouquan", "");
						} else if ("".equals(sourceType)) {
							StatService.onEvent(ShareActivity.this,
									"faqi_pengyouquan", "调研发起-分享-微信朋友圈");
						} else if ("".equals(sourceType)) {
							StatService.onEvent(ShareActivity.this,
									"jingcai_pengyouquan", "");
						}
						// Code 1 selects moments sharing, which is reported as share_type "2".
						shareToPlatform(1,
								shareTitle, description, url, imgUrl,
								sourceType,infoId);
						closeSharePop();
					}
				});

		shareView.findViewById(R.id.closeIV).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						closeSharePop();
					}
				});
		// Shown at the bottom of the parent's window with no offset; with MATCH_PARENT in both
		// directions it covers the whole window.
		sharePopup.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}

	@Override
	public void closeSharePop() {
		// Does nothing when the popup was never built or is already hidden, so the buttons and
		// subclasses can call it at any time.
		if (sharePopup != null && sharePopup.isShowing()) {
			sharePopup.dismiss();
		}
	}

	// share_MEDIA: 0 为微信好友，1 为微信朋友圈
	private void shareToPlatform(final int share_MEDIA, String name,
			String description, String url, final String imgUrl, final String sourceType,final String infoId) {
		com.umeng.a.a_2.a(this, "", "", "",
				"", "", "");
		// A result listener is passed only when imgUrl is non-empty; otherwise null is passed, so
		// no toast appears and no success report is sent.
		com.umeng.a.a_2.a(share_MEDIA, name, description, url,
				R.mipmap.ic_launcher, !TextUtils.isEmpty(imgUrl)?new UMShareListener() {
			@Override
			public void onResult(com.umeng.socialize.bean.SHARE_MEDIA media) {
				Toast.makeText(ShareActivity.this, "",
						Toast.LENGTH_SHORT).show();
				// Success is reported only for a logged-in user, meaning one with a non-empty
				// USER_ID_KEY in the USER_PRIVATE_DATA preferences.
				if (!TextUtils.isEmpty(PrefsUtil.getString(ShareActivity.this, "USER_PRIVATE_DATA",
						"USER_ID_KEY", ""))) {
					reportShareSuccess(imgUrl, sourceType, infoId,
							share_MEDIA);
				}
			}

			@Override
			public void onError(com.umeng.socialize.bean.SHARE_MEDIA media, Throwable error) {
			}

			@Override
			public void onCancel(com.umeng.socialize.bean.SHARE_MEDIA media) {
			}
		}:null);
	}

	private void reportShareSuccess(String imgUrl, String sourceType,
			String resId, int share_MEDIA) {
		// With no network the report is dropped, not retried.
		if (NetworkUtil.isNetworkAvailable((Context) ShareActivity.this)) {
			HashMap<String, String> successParams = new HashMap<String, String>();
			successParams.put("product_type", "8");
			successParams.put("device_type", "0");
			successParams.put("version", InitApp.APP_VERSION);
			successParams.put("info_id", resId);
			successParams.put("user_id", PrefsUtil.getString(
					ShareActivity.this, "USER_PRIVATE_DATA",
					"USER_ID_KEY", ""));
			// Platform code 0 gives "1"; any other value, such as 1, gives "2".
			successParams.put("share_type", share_MEDIA == 0
					? "1"
					: "2");
			String infoType = "";
			if ("".equals(sourceType)) {
				infoType = "1";
			} else if ("".equals(sourceType)) {
				infoType = "2";
			} else if ("".equals(sourceType)) {
				infoType = "3";
			}
			successParams.put("info_type", infoType);
			// The parameter map is handed to InitApp.buildSignedUrl together with a base address
			// that already ends in the query separator.
			String successUrl = InitApp.buildSignedUrl(
					"http://mapi.example/research/1.0/share/success?",
					successParams, true);
			Log.e("successurl", successUrl);
			StringRequest request = new StringRequest(Request.Method.GET,
					successUrl, new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							try {
								Log.e(this.getClass().getSimpleName(), response
										+ "------------------------");
								JSONObject baseModel = new JSONObject(response);
								// optInt reads a missing code as 0, so the failure toast shows
								// only for an explicit nonzero code; malformed JSON is caught and
								// only printed.
								if (baseModel.optInt("code") != 0) {
									Toast.makeText(ShareActivity.this,
											"", Toast.LENGTH_SHORT)
											.show();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {
						// Network errors are ignored, because the share itself has already
						// completed.
						@Override
						public void onErrorResponse(VolleyError error) {
						}
					});
			((InitApp) getApplication()).addDefaultRequest(request);
		}
	}

	/**
	 * Checks only length and first character: "13800000000" passes and "23800000000" fails. The
	 * short-circuit && returns false for a short string before substring is reached.
	 */
	public boolean isValidPhone(String phone) {
		return phone.length() == 11 && "1".equals(phone.substring(0, 1));
	}
}
