package com.ixrelor.agri.activity.found;

import android.view.View;

/** A tap on the error text hides the error and asks for the product list again. */
class RetryClickListener implements View.OnClickListener {
	private final FoundAndOrderActivity activity;

	RetryClickListener(FoundAndOrderActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.errorLayout.setVisibility(View.GONE);
		activity.productList.setVisibility(View.VISIBLE);
		activity.requestProductList();
	}
}
