/*
 * Lists info items, each with a toggle image showing whether the user is subscribed (state 1) or
 * not (any other value). Tapping the toggle opens a CommonDialog, and confirming calls
 * updateSubscription with the opposite set type. That method sends a signed GET through the
 * application's request queue and stores the new state on the item only when the response code is
 * "0". Both the no-network path and the response path end in setItems(items), which redraws the
 * list from the items' current states.
 */
package com.ixrelor.agri.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixrelor.agri.InitApp;
import com.ixrelor.agri.PriorityRequest;
import com.ixrelor.agri.R;
import com.ixrelor.agri.activity.BaseActivity;
import com.ixrelor.agri.model.InfoItem;
import com.ixrelor.agri.db.LogUtil;
import com.ixrelor.agri.db.NetworkUtil;
import com.ixrelor.agri.db.PrefsUtil;
import com.ixrelor.agri.view.CommonDialog;
import com.ixrelor.agri.view.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PushSettingAdapter extends BaseAdapter {

	private static final String TAG = " PushSettingAdapter"; // log tag

	private List<InfoItem> items = new ArrayList<InfoItem>();
	/**
	 * A single shared field that is overwritten on each toggle tap just before its dialog is
	 * built.
	 */
	private String tipMessage; // dialog的内容

	private Context context = null;

	public PushSettingAdapter(Context context, List<InfoItem> items) {
		this.items = items;
		this.context = context;
	}

	@Override
	public int getCount() {
		return items.size();
	}
	@Override
	public Object getItem(int position) {
		return items.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.item_push_setting,null);
		}
		TextView name = (TextView) convertView.findViewById(R.id.pushNameTextView);
		ImageView settingBtn = (ImageView) convertView.findViewById(R.id.pushSettingBtn);
		name.setText(items.get(position).getName());
		// Only state 1 shows the done image; any other value shows the plain one.
		if(items.get(position).getSubscribeState() == 1){
			settingBtn.setImageResource(R.drawable.btn_remind_done);
		}else{
			settingBtn.setImageResource(R.drawable.btn_remind);
		}
		
		settingBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The message reflects the state at tap time: subscribed items are warned that
				// reminders will stop, and others that reminders will start.
				if (items.get(position).getSubscribeState() == 1) {
					tipMessage = "您将停止此类信息更新提醒";
				} else {
					tipMessage = "您将开启此类信息更新提醒";
				}
				
				final CommonDialog dialog = new CommonDialog(context);
				dialog.setHideButtons(true).setMessage(tipMessage).setListener(new CommonDialog.OnDialogButtonClickListener() {
					
					@Override
					public void onPositiveClick() {
						// For state 2 the context is cast to BaseActivity to show its push dialog
						// before the request is sent, so in that case the context must be a
						// BaseActivity.
						if(items.get(position).getSubscribeState() == 2){
							((BaseActivity)context).getPushDialog();
						}
						// The set type flips the state: 1 sends 2 (unsubscribe), and any other
						// state sends 1 (subscribe), so an item in state 2 becomes 1 on success.
						updateSubscription("" + items.get(position).getClassId(), "" + items.get(position).getInfoItemId(),
								(items.get(position).getSubscribeState() == 1) ? 2 : 1, items.get(position));
						dialog.dismiss();
					}
					
					@Override
					public void onNegativeClick() {
					}
				}).show();
			}
		});
		return convertView;
	}

	// 设置适配器中的集合数据
	public void setItems(List<InfoItem> items) {
		// Calling this with the same list only forces a redraw, which the request paths use to
		// refresh the toggles.
		this.items = items;
		notifyDataSetChanged();
	}

	/**
	 * 添加或者取消订阅
	 */
	private void updateSubscription(String infoClassId, String infoItemId, final int setType, final InfoItem infoItem) {
		// Without a network the item state is left untouched and no request is made; the redraw
		// keeps the toggle where it was.
		if (!NetworkUtil.isNetworkAvailable(context)) {
			ToastUtil.show(context, "当前无网络连接，请稍后重试", R.drawable.no_network_error);
			setItems(items);
			return;
		}

		Map<String, String> params = new HashMap<String, String>();
		// Fixed values are sent as-is, and the user id and access token come from the
		// USER_PRIVATE_DATA preferences, defaulting to empty strings.
		params.put("product_type", "8");
		params.put("user_id", PrefsUtil.getString(context, "USER_PRIVATE_DATA", "USER_ID_KEY", "")); // 登录用户的id
		params.put("class_id", infoClassId); // 	资讯类别id
		params.put("device_type", "0");
		params.put("device_token", InitApp.deviceToken); // 消息推送token 
		params.put("version", InitApp.APP_VERSION);
		params.put("info_item_id", infoItemId); // 	资讯项编号
		params.put("set_type", setType + ""); // 设置类型1：订阅,2:取消订阅

		String accessToken = PrefsUtil.getString(context, "USER_PRIVATE_DATA", "ACCESS_TOKEN_KEY", "");
		params.put("access_token", accessToken);
		InitApp initApp = (InitApp)context.getApplicationContext();
		String baseUrl = "https://api.example/agri/5.0/infoitem/set_infoitem_subscribe?";
		// The parameters, the access token among them, are folded into the URL by
		// InitApp.buildSignedUrl.
		String url = InitApp.buildSignedUrl(baseUrl, params, true);
		
		// 只记录不含访问令牌的地址
		LogUtil.e(TAG, "关注请求url:" + baseUrl);
		// A response with code "0" commits setType to the item; otherwise the server's msg is
		// toasted. A parse failure is only printed, and the finally block redraws in every
		// response case. The request is queued through addDefaultRequest, which requires the
		// context to be an Activity.
		PriorityRequest request = new PriorityRequest(Request.Method.GET, url, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							LogUtil.e(TAG, "关注请求结果:" + response);
							JSONObject json = new JSONObject(response);
							if (json.getString("code").equals("0")) {
								infoItem.setSubscribeState(setType);
							}else{
								Toast.makeText(context, json.getString("msg"), Toast.LENGTH_SHORT).show();
							}
						} catch (Exception exception) {
							exception.printStackTrace();
						}finally{
							setItems(items);
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						
					}
				});
		((InitApp) ((Activity) context).getApplication()).addDefaultRequest(request);
	}
}
