/*
 * Handles callbacks from the Getui push SDK (`GTIntentService`). Pass-through messages are
 * acknowledged to Getui, decoded as UTF-8 JSON and posted as a system notification whose tap
 * target depends on the payload's infotype. A new client id is stored in preferences and then
 * reported to the usersign endpoint, unless the Huawei channel is active. The report's `getParams`
 * reads the client id back from preferences, so the store must come before `postUserSign`. The
 * shared `random` field supplies both PendingIntent request codes and notification ids.
 */
package com.ixrelor.agri.getui;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.VolleyError;
import com.ixrelor.agri.InitApp;
import com.ixrelor.agri.activity.message.DeadlinesNoteActivity;
import com.ixrelor.agri.activity.message.MessageActivity;
import com.ixrelor.agri.activity.news.DetailPushActivity;
import com.ixrelor.agri.activity.web.NotificationWebviewActivity;
import com.ixrelor.agri.db.LogUtil;
import com.ixrelor.agri.db.NetworkUtil;
import com.ixrelor.agri.db.PrefsUtil;
import com.ixrelor.agri.db.ChannelUtil;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

/**
 * 继承 GTIntentService 接收来自个推的消息<br>
 * onReceiveMessageData 处理透传消息<br>
 * onReceiveClientId 接收 cid <br>
 * onReceiveOnlineState cid 离线上线通知 <br>
 * onReceiveCommandResult 各种事件处理回执 <br>
 */


public class PushIntentService extends GTIntentService {
	LocalBroadcastManager broadcastManager;

	/**
	 * Seeded with the current time; each draw gives a fresh request code or id, so notifications
	 * do not collide with earlier ones.
	 */
	private final Random random = new Random(System.currentTimeMillis()); // 随机数用于控制通知跳转界面唯一性


	/**
	 * 个推 service 进程 pid 回调
	 */
	@Override
	public void onReceiveServicePid(Context context, int pid) {

		LogUtil.e("11111", "onReceiveServicePid -> " + pid);
	}

	/**
	 * SDK收到透传消息回调
	 */
	@Override
	public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
		String appid = msg.getAppid();
		String taskid = msg.getTaskId();
		String messageid = msg.getMessageId();
		byte[] payload = msg.getPayload();
		String pkg = msg.getPkgName();
		String cid = msg.getClientId();

		// 发送回执消息
		boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
		// The receipt result is only logged; a failed receipt does not stop the payload from being
		// shown.
		LogUtil.e("11111", "call sendFeedbackMessage = " + (result ? "success" : "failed"));

		LogUtil.e("11111", "onReceiveMessageData -> " + "appid = " + appid + "\ntaskid = " + taskid + "\nmessageid = " + messageid + "\npkg = " + pkg
				+ "\ncid = " + cid);

		LogUtil.e("11111", "----------------------------------------------------------------------------------------------");

		// With a null payload nothing is shown, although the receipt above has already been sent.
		if (payload != null) {
			String data;
			try {
				data = new String(payload, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				// Fallback to the platform default charset; UTF-8 is a charset every Java platform
				// must support, so this branch is not expected to run.
				data = new String(payload);
				e.printStackTrace();
			}


			LogUtil.e("GTIntentService","Got Payload:" + data);

			try {
				// `getString` throws `JSONException` when a key is missing, so each of id, title,
				// infotype and pushDate must be present, or no notification is posted.
				JSONObject jsonObject = new JSONObject(data);
				String pushId = jsonObject.getString("id");
				String APPName = getAppName(context);
				String title = jsonObject.getString("title");
				String infoType = jsonObject.getString("infotype");
				String pushDate = jsonObject.getString("pushDate");

				/** 通知栏点击后跳转相应页面 */
				broadcastManager = LocalBroadcastManager.getInstance(context); // 初始化广播管理者

				// The branch is picked by string match on infotype: "31" opens MessageActivity
				// with int type 2, "30" opens DeadlinesNoteActivity, "100" opens the web view, and
				// any other value, e.g. "5", opens DetailPushActivity with "5" passed as the type
				// extra.
				PendingIntent activityPendingIntent = null;
				// 点击执行的意图
				if ("31".equalsIgnoreCase(infoType)) {
					// 跳转消息界面
					Intent resultIntent = new Intent(context, MessageActivity.class);
					resultIntent.putExtra("type", 2);
					// `FLAG_ACTIVITY_NEW_TASK` is needed because the activity is launched from a
					// service context, not from an activity.
					resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// A random request code keeps this PendingIntent separate; reusing a code with
					// an equal intent would make `FLAG_UPDATE_CURRENT` overwrite the extras of an
					// earlier, still-visible notification.
					activityPendingIntent = PendingIntent.getActivity(context, random.nextInt(), resultIntent,
							PendingIntent.FLAG_UPDATE_CURRENT);
				} else if("30".equalsIgnoreCase(infoType)){
					Intent resultIntent = new Intent(context, DeadlinesNoteActivity.class);
					resultIntent.putExtra("id", pushId);
					resultIntent.putExtra("type", "deadlines");
					resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					activityPendingIntent = PendingIntent.getActivity(context, random.nextInt(), resultIntent,
							PendingIntent.FLAG_UPDATE_CURRENT);
				}else if("100".equalsIgnoreCase(infoType)){
					Intent resultIntent = new Intent(context, NotificationWebviewActivity.class);
					// This branch also requires the three mtd_ keys; if any is missing, the whole
					// message is dropped in the catch below.
					String url = jsonObject.getString("mtd_action_redirect_url");
					resultIntent.putExtra("mtd_action_redirect_url", url);
					String titlea = jsonObject.getString("mtd_action_title");
					resultIntent.putExtra("mtd_action_title", titlea);
					String showtitle = jsonObject.getString("is_show_action_title");
					resultIntent.putExtra("is_show_action_title", showtitle);
					resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					activityPendingIntent = PendingIntent.getActivity(context, random.nextInt(), resultIntent,
							PendingIntent.FLAG_UPDATE_CURRENT);
				} else {
					// 跳转详情界面
					Intent resultIntent = new Intent(context, DetailPushActivity.class);
					resultIntent.putExtra("newsKey", pushId);
					resultIntent.putExtra("title", title);
					resultIntent.putExtra("pubTime", pushDate);
					resultIntent.putExtra("type", infoType);
					resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					activityPendingIntent = PendingIntent.getActivity(context, random.nextInt(), resultIntent,
							PendingIntent.FLAG_UPDATE_CURRENT);
				}
				NotificationManager nm = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);
				// The id is seconds since the epoch cast to int plus a random int, e.g. 100 + 7 =
				// 107; overflow wraps silently, and the sum only needs to differ between posts.
				int tag = (int)(System.currentTimeMillis()/1000) + random.nextInt();

				Notification notification = null;
				// The shrunk d(16) is setPriority: the Builder's fourth one-int setter (setSmallIcon,
				// setNumber, setDefaults, setPriority); 16, beyond PRIORITY_MAX, is the app's own value.
				notification = new NotificationCompat.Builder(context)
						.setWhen(new Date().getTime())
						.setSmallIcon(context.getApplicationInfo().icon)
						.setPriority(16).setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
						.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/2131230720"))
						.setContentTitle(APPName)
						.setContentText(title).setTicker(title).setAutoCancel(true).setContentIntent(activityPendingIntent).build();

				// A distinct id makes each message add a new notification instead of replacing the
				// last one; `setAutoCancel` removes it when tapped.
				nm.notify(tag, notification);

			} catch (Exception e) {
				// Any failure, whether a JSON error or a missing key, drops the message and leaves
				// only a stack trace.
				e.printStackTrace();
			}
		}
	}


	/**
	 * Online state, command results and SDK-shown notification events are received but
	 * deliberately ignored.
	 */
	@Override
	public void onReceiveOnlineState(Context context, boolean online) {
	}

	@Override
	public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
	}

	@Override
	public void onNotificationMessageArrived(Context context, GTNotificationMessage msg) {
	}

	@Override
	public void onNotificationMessageClicked(Context context, GTNotificationMessage msg) {
	}

	@Override
	public void onReceiveClientId(Context context, String clientid) {
		LogUtil.e("11111", "onReceiveClientId -> " + "clientid = " + clientid);
		// On the Huawei channel, `HuaweiPushRevicer.onToken` owns the same `PREF_CLIENT_ID` key,
		// so skipping here keeps the Getui cid from overwriting the Huawei token.
		if (!ChannelUtil.isHuawei()) {
			// Stored first because `postUserSign`'s `getParams` reads the client id from
			// preferences, not from an argument.
			PrefsUtil.putString(getApplicationContext(), "APP_STATIC_PREF", "PREF_CLIENT_ID",
					clientid);
			postUserSign();
		}
	}


	// 上报用户标签
	private void postUserSign() {
		// With no stored user id, or no network, nothing is reported and no retry is scheduled
		// here.
		String userId = PrefsUtil.getString(this, "USER_PRIVATE_DATA", "USER_ID_KEY", "");
		if ("".equals(userId))
			return;
		if (!NetworkUtil.isNetworkAvailable(this)) {
			return;
		}

		StringRequest signReq = new StringRequest(Request.Method.POST, "https://mapi.agri-service.example/agri/5.0/usersign",
				new com.android.volley.Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							LogUtil.e("signsign2", response);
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
				String clientId = PrefsUtil.getString(getApplicationContext(), "APP_STATIC_PREF",
						"PREF_CLIENT_ID", "");
				String userName = PrefsUtil.getString(getApplicationContext(), "USER_PRIVATE_DATA",
						"USER_NAME_KEY", "");
				String userId = PrefsUtil.getString(getApplicationContext(), "USER_PRIVATE_DATA",
						"USER_ID_KEY", "");
				String accessToken = PrefsUtil.getString(getApplicationContext(), "USER_PRIVATE_DATA",
						"ACCESS_TOKEN_KEY", "");

				Map<String, String> params = new HashMap<String, String>();

				// The user id may have been cleared between queueing and sending; an empty value
				// is then sent as "0".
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
				params.put("client_id", clientId);
				if (ChannelUtil.isHuawei())
					params.put("vender", "1");
				else
					params.put("vender", "0");

				params.put("phone_sys_version", ChannelUtil.getSystemVersion());
				// `HashMap.put` replaces the `device_token` set earlier, so the value from
				// `APP_STATIC_PREF` is the one sent.
				params.put("device_token", PrefsUtil.getString(getApplicationContext(), "APP_STATIC_PREF",
						"PREF_DEVICE_TOKEN_KEY", ""));
				params.put("device_info", Build.MODEL + ";" + Build.VERSION.SDK_INT + ";" + Build.VERSION.RELEASE);
				// The signature covers every entry put so far and not "sign" itself; any parameter
				// added after this line would be sent unsigned.
				String sign = ((InitApp) getApplication()).signParams(params);
				params.put("sign", sign);
				return params;
			}
		};
		((InitApp) getApplication()).addDefaultRequest(signReq);
	}

	/**
	 * 获取应用名称
	 */
	public String getAppName(Context context) {
		// The label from the package manager becomes the notification title, and the payload title
		// becomes the notification text.
		PackageManager packageManager = null;
		ApplicationInfo applicationInfo = null;
		try {
			packageManager = context.getApplicationContext().getPackageManager();
			applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			applicationInfo = null;
		}
		String applicationName =
				(String) packageManager.getApplicationLabel(applicationInfo);
		return applicationName;
	}
}
