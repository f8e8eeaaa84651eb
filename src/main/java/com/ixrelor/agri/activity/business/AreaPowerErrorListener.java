package com.ixrelor.agri.activity.business;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixrelor.agri.db.LogUtil;

/** Failed area right: the product and area buttons stay empty. */
class AreaPowerErrorListener implements Response.ErrorListener {
	AreaPowerErrorListener(PublishBusinessNewsActivity act) {
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		LogUtil.e("AreaPowerErrorListener", String.valueOf(error));
	}
}
