package com.ixrelor.agri.activity.found;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/** The subscription failed to reach the server: the cart stays and the user is told to try again. */
class SubscribeErrorListener implements Response.ErrorListener {
	private final FoundAndOrderActivity activity;

	SubscribeErrorListener(FoundAndOrderActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		Toast.makeText(activity, "网络不给力，请稍后重试", Toast.LENGTH_SHORT).show();
	}
}
