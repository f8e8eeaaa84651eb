package com.ixrelor.agri.list;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.ixrelor.agri.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Loads a page of the favourite channel's news: GET listUrl (mobile2.ashx) with type=2, the
 * channel's classid, its product as lbid1 and page; the reply {"Info":[{"id","title","time"},..]}
 * replaces (page 1) or extends the screen's items.
 */
class FavLoadTask extends AsyncTask<Map, Void, String> {
	private final FavChannelListActivity act;
	private int page = 1;

	FavLoadTask(FavChannelListActivity act) {
		this.act = act;
	}

	/** The query for page of the channel the screen was opened with. */
	static Map params(FavChannelListActivity act, int page) {
		Map params = new HashMap();
		params.put("classid", act.getIntent().getStringExtra("classid"));
		params.put("lbid1", act.getIntent().getIntExtra("productid", 0));
		params.put("page", page);
		return params;
	}

	@Override
	protected String doInBackground(Map... maps) {
		Map params = new HashMap(maps[0]);
		if (!params.containsKey("type")) {
			params.put("type", 2);
		}
		page = ListSupport.page(params);
		params.put("page", page);
		return ListSupport.get(act.listUrl, params);
	}

	@Override
	protected void onPostExecute(String reply) {
		JSONObject json = reply == null ? null : act.parseObject(reply);
		if (json != null) {
			ListSupport.fill(act.items, json.optJSONArray("Info"), page);
			act.listAdapter.notifyDataSetChanged();
		} else {
			Toast.makeText(act, R.string.disp_netWorkInfo, Toast.LENGTH_SHORT).show();
		}
		act.listView.onRefreshComplete();
		act.findViewById(R.id.progress_composite).setVisibility(View.GONE);
	}
}
