/*
 * Volley success callback for FoundAndOrderActivity's product list. It parses the reply into the
 * activity's productGroups list, refreshes the expandable list's adapter, and then either shows
 * the list and returns early, or falls through to one error block at the end. That block is
 * reached on a non-zero code, an empty result or any exception.
 */
package com.ixrelor.agri.activity.found;

import android.view.View;
import android.widget.BaseExpandableListAdapter;

import com.android.volley.Response;
import com.ixrelor.agri.R;
import com.ixrelor.agri.model.ProductGroup;
import com.ixrelor.agri.model.ProductItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The product list: {code, msg, info: [{site_name, products: [{pid, pname}]}]}. Code 0 fills the
 * groups and opens them all; an empty list or another code shows the error layout.
 */
class ProductListResponseListener implements Response.Listener<String> {
	private final FoundAndOrderActivity activity;

	ProductListResponseListener(FoundAndOrderActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResponse(String response) {
		// Default text for the error layout. It stays when parsing throws, or when a non-zero
		// reply carries no msg.
		String message = "服务器开小差了，请稍后再试";
		try {
			JSONObject json = new JSONObject(response);
			if ("0".equals(json.getString("code"))) {
				JSONArray info = json.optJSONArray("info");
				// The list is cleared only after code 0 is seen, so a non-zero reply leaves the
				// groups already held by the adapter untouched.
				activity.productGroups.clear();
				// A missing info or products array counts as empty instead of failing. A missing
				// site_name, pid or pname throws and lands on the error layout.
				for (int i = 0; info != null && i < info.length(); i++) {
					JSONObject site = info.getJSONObject(i);
					ProductGroup group = new ProductGroup();
					group.setName(site.getString("site_name"));
					List<ProductItem> items = new ArrayList<ProductItem>();
					JSONArray products = site.optJSONArray("products");
					for (int k = 0; products != null && k < products.length(); k++) {
						ProductItem item = new ProductItem();
						item.setPid(products.getJSONObject(k).getInt("pid"));
						item.setName(products.getJSONObject(k).getString("pname"));
						items.add(item);
					}
					group.setProducts(items);
					activity.productGroups.add(group);
				}
				((BaseExpandableListAdapter) activity.productList.getExpandableListAdapter()).notifyDataSetChanged();
				// Groups are expanded after the adapter is notified, so each index from 0 to
				// size-1 exists in the list view.
				for (int i = 0; i < activity.productGroups.size(); i++) {
					activity.productList.expandGroup(i);
				}
				// Zero groups falls through with the no-products message instead of returning.
				if (!activity.productGroups.isEmpty()) {
					activity.errorLayout.setVisibility(View.GONE);
					activity.productList.setVisibility(View.VISIBLE);
					return;
				}
				message = "暂无可订阅的产品";
			} else {
				// The server's msg replaces the default only when present.
				message = json.optString("msg", message);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		activity.errorLayout.setVisibility(View.VISIBLE);
		activity.productList.setVisibility(View.GONE);
		activity.errorImage.setImageResource(R.drawable.no_data_error);
		activity.detailText.setText(message);
		activity.errorText.setText("点击屏幕刷新");
	}
}
