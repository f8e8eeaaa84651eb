package com.ixrelor.agri.list;

import android.os.AsyncTask;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.ixrelor.agri.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * Loads a page of a message box: GET pushUrl (pushbox.ashx) with type (2 hot, 1 public), siteid
 * and page; the reply, a JSON array of {"id","title","time"}, goes into the box's page (index 0
 * hot, 1 public) in its place.
 */
class NotifyLoadTask extends AsyncTask<Map, Void, String> {
	static final int HOT_TYPE = 2;
	static final int PUBLIC_TYPE = 1;

	private final NotificationListActivity act;
	private int index;
	private int page = 1;

	NotifyLoadTask(NotificationListActivity act) {
		this.act = act;
	}

	/** The query for page of the box shown on page index. */
	static Map params(int index, int page) {
		Map params = new HashMap();
		params.put("type", index == 0 ? HOT_TYPE : PUBLIC_TYPE);
		params.put("siteid", 5);
		params.put("page", page);
		return params;
	}

	@Override
	protected String doInBackground(Map... maps) {
		Map params = new HashMap(maps[0]);
		index = String.valueOf(HOT_TYPE).equals(String.valueOf(params.get("type"))) ? 0 : 1;
		page = ListSupport.page(params);
		params.put("page", page);
		return ListSupport.get(act.pushUrl, params);
	}

	@Override
	protected void onPostExecute(String reply) {
		JSONArray rows = reply == null ? null : act.parseArray(reply);
		if (rows != null) {
			ListSupport.fill((List) act.dataLists.get(index), rows, page);
			((BaseAdapter) act.listAdapters.get(index)).notifyDataSetChanged();
		} else {
			Toast.makeText(act, R.string.disp_netWorkInfo, Toast.LENGTH_SHORT).show();
		}
		((PullToRefreshListView) act.pageViews.get(index)).onRefreshComplete();
		act.findViewById(R.id.progress_composite).setVisibility(View.GONE);
	}
}
