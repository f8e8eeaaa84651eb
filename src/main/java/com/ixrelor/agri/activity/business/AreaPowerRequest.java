package com.ixrelor.agri.activity.business;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.ixrelor.agri.InitApp;
import com.ixrelor.agri.db.PrefsUtil;

import java.util.HashMap;
import java.util.Map;

/** POST of the products and areas the user may send 商讯 to: the user's params, signed. */
class AreaPowerRequest extends StringRequest {
	private final PublishBusinessNewsActivity act;

	AreaPowerRequest(PublishBusinessNewsActivity act, int method, String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		super(method, url, listener, errorListener);
		this.act = act;
	}

	@Override
	protected Map<String, String> getParams() {
		return userParams(act);
	}

	/** userid, producttype 8 and Access_Token, as the 商讯 publish sends them, plus sign. */
	static Map<String, String> userParams(PublishBusinessNewsActivity act) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userid", PrefsUtil.getString(act, "USER_PRIVATE_DATA", "USER_ID_KEY", ""));
		params.put("producttype", "8");
		params.put("Access_Token", PrefsUtil.getString(act, "USER_PRIVATE_DATA", "ACCESS_TOKEN_KEY", ""));
		params.put("sign", ((InitApp) act.getApplication()).signParams(params));
		return params;
	}
}
