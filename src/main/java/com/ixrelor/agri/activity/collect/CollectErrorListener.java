package com.ixrelor.agri.activity.collect;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixrelor.agri.R;
import com.ixrelor.agri.view.DialogUtil;

/** The cancel request failed to reach the server: the user is told to try again. */
class CollectErrorListener implements Response.ErrorListener {
	private final MyCollectActivity activity;

	CollectErrorListener(MyCollectActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		DialogUtil.showMessage(activity, "网络不给力，请稍后重试", R.drawable.no_network_instability_error);
	}
}
