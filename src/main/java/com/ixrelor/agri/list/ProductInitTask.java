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
 * Loads the product's channels: GET listUrl (mobile2.ashx) with type=1, siteid=5 and the tab's
 * product as lbid1; the reply {"Info":[{"id","name"},..]} becomes the channel radios and one news
 * page per channel (rows in listsA, adapters in listsB). The channel given as "classid" is
 * selected, else the first.
 */
class ProductInitTask extends AsyncTask<Void, Void, String> {
	private final ProductListActivity act;
	private String lbid;

	ProductInitTask(ProductListActivity act) {
		this.act = act;
	}

	@Override
	protected void onPreExecute() {
		act.tabGroup = (RadioGroup) act.findViewById(R.id.product_list_top_group);
		act.tabGroup.setOnCheckedChangeListener(act);
		lbid = ListSupport.extra(act, "lbid1");
	}

	@Override
	protected String doInBackground(Void... nothing) {
		Map params = new HashMap();
		params.put("type", 1);
		params.put("siteid", 5);
		params.put("lbid1", lbid);
		return ListSupport.get(act.listUrl, params);
	}

	@Override
	protected void onPostExecute(String reply) {
		JSONObject json = reply == null ? null : act.parseObject(reply);
		JSONArray info = json == null ? null : json.optJSONArray("Info");
		if (info != null) {
			act.tabList = ChannelNewsPage.addChannels(act, act.tabGroup, info, act.listUrl, lbid,
					act.pageViews, act.listsA, act.listsB);
			act.pagerAdapter.notifyDataSetChanged();
			if (!act.tabList.isEmpty()) {
				int index = ChannelNewsPage.indexOf(act.tabList, ListSupport.extra(act, "classid"));
				((RadioButton) act.tabGroup.getChildAt(index)).setChecked(true);
				ChannelNewsPage.select(act.tabGroup, act.topScrollView, act.pageViews, index);
				ProductPageChangeListener.updateIgnoredViews(act, act.slidePager.getCurrentItem());
			}
		} else {
			Toast.makeText(act, R.string.disp_netWorkInfo, Toast.LENGTH_SHORT).show();
		}
		act.findViewById(R.id.progress_composite).setVisibility(View.GONE);
	}
}
