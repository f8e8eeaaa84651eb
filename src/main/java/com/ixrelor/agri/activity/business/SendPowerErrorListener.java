package com.ixrelor.agri.activity.business;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixrelor.agri.db.LogUtil;

/** Failed sending right: the count stays as it was. */
class SendPowerErrorListener implements Response.ErrorListener {
	SendPowerErrorListener(PublishBusinessNewsActivity act) {
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		LogUtil.e("SendPowerErrorListener", String.valueOf(error));
	}
}
