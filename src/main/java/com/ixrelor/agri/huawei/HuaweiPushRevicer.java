/*
 * Receives callbacks from the Huawei HMS push service. A new token is stored as the client id
 * under the same preference key the Getui service uses, then reported to the usersign endpoint
 * with the token passed in directly. Pass-through messages are only logged. Push connection state
 * is wrapped in an Intent and passed to listeners kept in a static list guarded by `LOCK`.
 */
package com.ixrelor.agri.huawei;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.VolleyError;
import com.ixrelor.agri.InitApp;
import com.ixrelor.agri.db.LogUtil;
import com.ixrelor.agri.db.NetworkUtil;
import com.ixrelor.agri.db.PrefsUtil;
import com.ixrelor.agri.db.ChannelUtil;
import com.huawei.hms.support.api.push.PushReceiver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class HuaweiPushRevicer extends PushReceiver {
	public static final String ACTION_UPDATE_UI = "action.updateUI";

	public static final String ACTION_UPDATE_TOKEN = "action.updateToken";

	public static final String TAG = "HuaweiPushRevicer";


	/**
	 * Static, so registrations are shared by every receiver instance; all access goes through
	 * `LOCK`. Duplicates are allowed, and `remove` drops only the first match.
	 */
	private static List<PushListener> listeners = new ArrayList<PushListener>();
	private static final Object LOCK = new Object();

	LocalBroadcastManager broadcastManager;

	private final Random random = new Random(System.currentTimeMillis()); // 随机数用于控制通知跳转界面唯一性
	public static void addListener(PushListener listener) {
		synchronized (LOCK) {
			listeners.add(listener);
		}
	}

	public static void removeListener(PushListener listener) {
		synchronized (LOCK) {
			listeners.remove(listener);
		}
	}

	public interface PushListener {
		/**
		 * 关于Push的回调响应，包括push连接状态
		 */
		void onPushIntent(Intent intent);
	}


	@Override
	public void onToken(Context context, String token, Bundle extras) {
		String belongId = extras.getString("belongId");
		// Only a non-empty token on the Huawei channel is stored, mirroring the Getui side, so one
		// provider writes `PREF_CLIENT_ID` per channel.
		if (ChannelUtil.isHuawei() && !TextUtils.isEmpty(token)){
			PrefsUtil.putString(context,"APP_STATIC_PREF","PREF_CLIENT_ID",token);
			postUserSign(context,token);
		}
		String content = "belongId is:" + belongId + " Token is:" + token;
		LogUtil.e("huawei",content);
	}

	@Override
	public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
		try {
			// 打印透传消息内容
			String content = new String(msg, "UTF-8");
			Log.e("hhhh",content);
		} catch (Exception e) {
		}
		// The message content is only logged, and a decoding failure is ignored.
		return false;
	}

	@Override
	public void onEvent(Context context, Event event, Bundle extras) {
		LogUtil.e("huawei",extras.getString("pushMsg"));
		// The event is logged, and `super` still runs the base handling.
		super.onEvent(context, event, extras);
	}

	@Override
	public void onPushState(Context context, boolean pushState) {
		// The Intent is never broadcast; it only reaches registered listeners, e.g. pushState true
		// yields log "The Push connection status is:true".
		Intent intent = new Intent();
		intent.setAction(ACTION_UPDATE_UI);
		intent.putExtra("log", "The Push connection status is:" + pushState);
		notifyListeners(intent);
	}
	private static void notifyListeners(Intent intent) {
		synchronized (LOCK) {
			// Listeners run while `LOCK` is held. A listener that adds or removes a listener from
			// inside `onPushIntent` would change the list during this loop and cause
			// `ConcurrentModificationException`. Null entries are skipped.
			for (PushListener listener : listeners) {
				if (null != listener) {
					listener.onPushIntent(intent);
				}
			}
		}
	}

	public String getAppName(Context context) {
		PackageManager packageManager = null;
		ApplicationInfo applicationInfo = null;
		try {
			packageManager = context.getPackageManager();
			applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			applicationInfo = null;
		}
		String applicationName =
				(String) packageManager.getApplicationLabel(applicationInfo);
		return applicationName;
	}

	// 上报用户标签
	private void postUserSign(final Context context,String clientId) {
		String userId = PrefsUtil.getString(context, "USER_PRIVATE_DATA", "USER_ID_KEY", "");
		if ("".equals(userId))
			return;
		if (!NetworkUtil.isNetworkAvailable(context)) {
			return;
		}

		StringRequest signReq = new StringRequest(Request.Method.POST, "https://mapi.agri-service.example/agri/5.0/usersign",
				new com.android.volley.Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							LogUtil.e("signsign1", response);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new com.android.volley.Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						arg0.printStackTrace();
					}
				}) {

			@Override
			protected Map<String, String> getParams() {

				String userName = PrefsUtil.getString(context, "USER_PRIVATE_DATA",
						"USER_NAME_KEY", "");
				String userId = PrefsUtil.getString(context, "USER_PRIVATE_DATA",
						"USER_ID_KEY", "");
				String accessToken = PrefsUtil.getString(context, "USER_PRIVATE_DATA",
						"ACCESS_TOKEN_KEY", "");

				Map<String, String> params = new HashMap<String, String>();

				if (TextUtils.isEmpty(userId)) {
					params.put("user_id", "0");
				} else {
					params.put("user_id", userId);
				}
				if (!TextUtils.isEmpty(userName)) {
					params.put("user_name", userName);
				}
				if (!TextUtils.isEmpty(accessToken)) {
					params.put("access_token", accessToken);
				}

				params.put("device_token", InitApp.deviceToken);
				params.put("product_type", "8");
				params.put("device_type", "0");
				params.put("version", InitApp.APP_VERSION);
				// Unlike the Getui version, the client id comes from the token argument rather
				// than from preferences.
				params.put("client_id", clientId);
				if (ChannelUtil.isHuawei())
					params.put("vender", "1");
				else
					params.put("vender", "0");

				params.put("phone_sys_version",ChannelUtil.getSystemVersion());
				// This replaces the `InitApp.deviceToken` value put above, so the stored
				// preference is what gets sent.
				params.put("device_token",PrefsUtil.getString(context, "APP_STATIC_PREF",
						"PREF_DEVICE_TOKEN_KEY", ""));
				params.put("device_info",Build.MODEL + ";" + Build.VERSION.SDK_INT +";"+ Build.VERSION.RELEASE);
				// The signature covers every entry put so far and not "sign" itself, so new
				// parameters must be added before this call.
				String sign = ((InitApp)context.getApplicationContext()).signParams(params);
				params.put("sign", sign);
				return params;
			}
		};
		((InitApp) context.getApplicationContext()).addToRequestQueue(signReq);
	}
}
