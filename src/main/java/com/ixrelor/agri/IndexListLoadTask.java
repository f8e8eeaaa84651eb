package com.ixrelor.agri;

import android.os.AsyncTask;
import android.widget.Toast;

import com.ixrelor.data.NetworkUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the price indexes: GET index.ashx?siteid=5 gives {"Info": [{"name": group, "items": [{"name",
 * "value", "time"}, ...]}, ...]}. The groups (their names) and each group's items are put in place into
 * the screen's groups and childMap, which the adapter holds.
 */
@SuppressWarnings("unchecked")
class IndexListLoadTask extends AsyncTask<Void, Void, JSONArray> {
	static final String INDEX_URL = "http://wap.meltalia.com/channel/1.2.3/index.ashx?siteid=5";

	private final IndexListActivity act;

	IndexListLoadTask(IndexListActivity act) {
		this.act = act;
	}

	@Override
	protected JSONArray doInBackground(Void... nothing) {
		try {
			JSONObject json = act.parseJson(NetworkUtils.httpGet(INDEX_URL));
			return json == null ? null : json.optJSONArray("Info");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(JSONArray info) {
		if (info == null) {
			Toast.makeText(act, "指数加载失败，请检查网络", Toast.LENGTH_SHORT).show();
			return;
		}
		act.groups.clear();
		act.childMap.clear();
		for (int i = 0; i < info.length(); i++) {
			JSONObject group = info.optJSONObject(i);
			if (group == null) {
				continue;
			}
			String name = group.optString("name", group.optString("title", ""));
			JSONArray items = group.optJSONArray("items");
			List children = new ArrayList();
			for (int j = 0; items != null && j < items.length(); j++) {
				if (items.optJSONObject(j) != null) {
					children.add(items.optJSONObject(j));
				}
			}
			act.groups.add(name);
			act.childMap.put(name, children);
		}
		act.adapter.notifyDataSetChanged();
		if (act.groups.isEmpty()) {
			Toast.makeText(act, "暂无指数数据", Toast.LENGTH_SHORT).show();
		}
	}
}
