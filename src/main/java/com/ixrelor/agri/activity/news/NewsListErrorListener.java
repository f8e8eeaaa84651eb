package com.ixrelor.agri.activity.news;

import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.ixrelor.agri.R;

/** Failed news list request of ChoiceNewsListActivity: error layout 2 (timeout) or 0, whose tap reloads. */
class NewsListErrorListener implements Response.ErrorListener {
	private final ChoiceNewsListActivity act;

	NewsListErrorListener(ChoiceNewsListActivity act) {
		this.act = act;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		act.pullRefreshContainer.refreshComplete();
		act.showErrorLayout(act.findViewById(R.id.errorContainer), new ErrorRetryListener(act),
				error instanceof TimeoutError ? 2 : 0);
	}
}
