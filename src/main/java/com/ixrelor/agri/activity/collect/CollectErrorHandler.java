package com.ixrelor.agri.activity.collect;

import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixrelor.agri.R;

/** The collection page could not be loaded: the refresh ends and the error layout offers a retry. */
class CollectErrorHandler implements Response.ErrorListener {
	private final MyCollectActivity activity;

	CollectErrorHandler(MyCollectActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		activity.ptrContainer.refreshComplete();
		activity.loadMoreContainer.loadMoreFinish(activity.collectList.isEmpty(), false);
		View container = activity.findViewById(R.id.errorContainer);
		container.setVisibility(View.VISIBLE);
		activity.showErrorLayout(container, new CollectRetryListener(activity), 2);
	}
}
