package com.ixrelor.agri.activity.found;

import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.ixrelor.agri.InitApp;

/** An opened cart drawer is rebuilt from the product selection; logged out, it keeps the login panel. */
class OrderDrawerListener extends DrawerLayout.SimpleDrawerListener {
	private final FoundAndOrderActivity activity;

	OrderDrawerListener(FoundAndOrderActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDrawerOpened(View drawerView) {
		activity.refreshViews();
		if (!((InitApp) activity.getApplication()).isLogin()) {
			activity.productPanel.setVisibility(View.GONE);
			activity.cartPanel.setVisibility(View.GONE);
			activity.emptyPanel.setVisibility(View.GONE);
			activity.loginPanel.setVisibility(View.VISIBLE);
		}
	}
}
