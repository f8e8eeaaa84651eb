package com.ixrelor.agri.list;

import android.os.AsyncTask;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.ixrelor.agri.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the catalogue product's channels: GET listUrl (mobile2.ashx) with type=1, the screen's
 * siteid, the product's name and its class id (extra "classid", when given) as lbid1; the reply
 * {"Info":[{"id","name"},..]} becomes the channel radios and one news page per channel (rows in
 * pageListsA, adapters in pageListsB). The first channel is selected.
 */
class CatalogueLoadTask extends AsyncTask<Void, Void, String> {
	private final CatalogueProductListActivity act;
	private String lbid;
	private String name;

	CatalogueLoadTask(CatalogueProductListActivity act) {
		this.act = act;
	}

	@Override
	protected void onPreExecute() {
		act.tabGroup = (RadioGroup) act.findViewById(R.id.product_list_top_group);
		act.tabGroup.setOnCheckedChangeListener(act);
		lbid = ListSupport.extra(act, "classid");
		name = act.getIntent().getStringExtra("name");
	}

	@Override
	protected String doInBackground(Void... nothing) {
		Map params = new HashMap();
		params.put("type", 1);
		params.put("siteid", act.siteId);
		params.put("name", name);
		params.put("lbid1", lbid);
		return ListSupport.get(act.listUrl, params);
	}

	@Override
	protected void onPostExecute(String reply) {
		JSONObject json = reply == null ? null : act.parseObject(reply);
		JSONArray info = json == null ? null : json.optJSONArray("Info");
		if (info != null) {
			act.tabList = ChannelNewsPage.addChannels(act, act.tabGroup, info, act.listUrl, lbid,
					act.pageViews, act.pageListsA, act.pageListsB);
			act.pagerAdapter.notifyDataSetChanged();
			if (!act.tabList.isEmpty()) {
				((RadioButton) act.tabGroup.getChildAt(0)).setChecked(true);
				ChannelNewsPage.select(act.tabGroup, act.topScrollView, act.pageViews, 0);
			}
		} else {
			Toast.makeText(act, R.string.disp_netWorkInfo, Toast.LENGTH_SHORT).show();
		}
		act.findViewById(R.id.progress_composite).setVisibility(View.GONE);
	}
}
