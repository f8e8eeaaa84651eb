package com.ixrelor.agri.activity.business;

import com.android.volley.Response;

/** Reply of the area right: the screen reads its products and areas. */
class AreaPowerSuccessListener implements Response.Listener<String> {
	private final PublishBusinessNewsActivity act;

	AreaPowerSuccessListener(PublishBusinessNewsActivity act) {
		this.act = act;
	}

	@Override
	public void onResponse(String response) {
		act.parseProductList(response);
	}
}
