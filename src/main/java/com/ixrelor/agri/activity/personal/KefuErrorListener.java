package com.ixrelor.agri.activity.personal;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/** kefutel failed: the fallback number is shown, and nothing is stored so the next visit asks again. */
class KefuErrorListener implements Response.ErrorListener {
	private final PersonalActivity activity;

	KefuErrorListener(PersonalActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		activity.behalfPhoneTextView.setText("4000000000");
	}
}
