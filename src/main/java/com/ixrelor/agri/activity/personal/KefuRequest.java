package com.ixrelor.agri.activity.personal;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

/** GET of the customer-service contact; the url already carries userid and producttype. */
class KefuRequest extends StringRequest {

	KefuRequest(PersonalActivity activity, int method, String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		super(method, url, listener, errorListener);
	}
}
