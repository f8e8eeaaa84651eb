package com.ixrelor.agri.activity.found;

import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.BaseExpandableListAdapter;
import android.widget.Toast;

import com.android.volley.Response;
import com.ixrelor.agri.R;
import com.ixrelor.agri.db.PrefsUtil;

import org.json.JSONObject;

/**
 * Reply of the subscription: on code 0 the cart is emptied (selection, stored history, badge),
 * the user is told and the drawer closes; 1011/1012 forget the user; other codes show msg.
 */
class SubscribeResponseListener implements Response.Listener<String> {
	private final FoundAndOrderActivity activity;

	SubscribeResponseListener(FoundAndOrderActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResponse(String response) {
		try {
			JSONObject json = new JSONObject(response);
			String code = json.getString("code");
			if ("0".equals(code)) {
				// The product adapter shares this list since the submit, so its checks go too.
				activity.selectedIds.clear();
				PrefsUtil.putString(activity, "PRODUCT_HISTORY_DATA", "PRODUCT_HISTORY_LIST", "");
				activity.cartBadge.hide();
				((BaseExpandableListAdapter) activity.productList.getExpandableListAdapter()).notifyDataSetChanged();
				activity.productPanel.setVisibility(View.GONE);
				activity.cartPanel.setVisibility(View.GONE);
				activity.emptyPanel.setVisibility(View.VISIBLE);
				activity.loginPanel.setVisibility(View.GONE);
				Toast.makeText(activity, "订阅提交成功，您的专属客服会尽快为您开通试用权限", Toast.LENGTH_LONG).show();
				((DrawerLayout) activity.findViewById(R.id.drawerLayout)).closeDrawer(Gravity.END);
			} else {
				if ("1011".equals(code) || "1012".equals(code)) {
					activity.clearUserCache(activity);
				}
				Toast.makeText(activity, json.optString("msg", "订阅提交失败"), Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(activity, "订阅提交失败", Toast.LENGTH_SHORT).show();
		}
	}
}
