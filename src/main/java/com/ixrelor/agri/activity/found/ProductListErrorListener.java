package com.ixrelor.agri.activity.found;

import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixrelor.agri.R;

/** The product list could not be loaded: the error layout takes the list's place and offers a retry. */
class ProductListErrorListener implements Response.ErrorListener {
	private final FoundAndOrderActivity activity;

	ProductListErrorListener(FoundAndOrderActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		activity.errorLayout.setVisibility(View.VISIBLE);
		activity.productList.setVisibility(View.GONE);
		activity.errorImage.setImageResource(R.drawable.no_network_instability_error);
		activity.detailText.setText("网络不给力，请稍后重试");
		activity.errorText.setText("点击屏幕刷新");
	}
}
