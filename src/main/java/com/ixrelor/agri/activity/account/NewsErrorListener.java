/*
 * Stops the pull-to-refresh for a failed push news request and shows the error layout: the
 * unstable-network picture for a timeout, the server-error picture for any other error.
 */
package com.ixrelor.agri.activity.account;

import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.ixrelor.agri.R;

/** Failed push news request: error layout 2 (timeout) or 0, whose tap reloads. */
class NewsErrorListener implements Response.ErrorListener {
	private final PublicNewsListActivity act;

	NewsErrorListener(PublicNewsListActivity act) {
		this.act = act;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		act.ptrContainer.refreshComplete();
		act.showErrorLayout(act.findViewById(R.id.errorContainer), new NewsErrorRetryListener(act),
				error instanceof TimeoutError ? 2 : 0);
	}
}
