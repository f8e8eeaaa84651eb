package com.ixrelor.agri.activity.business;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

/** POST of the user's 商讯 sending right (how many may still be sent): the user's params, signed. */
class SendPowerRequest extends StringRequest {
	private final PublishBusinessNewsActivity act;

	SendPowerRequest(PublishBusinessNewsActivity act, int method, String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		super(method, url, listener, errorListener);
		this.act = act;
	}

	@Override
	protected Map<String, String> getParams() {
		return AreaPowerRequest.userParams(act);
	}
}
