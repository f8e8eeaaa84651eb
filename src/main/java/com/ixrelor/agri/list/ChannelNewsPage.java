package com.ixrelor.agri.list;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.ixrelor.agri.R;
import com.ixrelor.agri.model.ChannelInfo;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One channel page of the product screens (ProductListActivity, CatalogueProductListActivity):
 * a pull-to-refresh list of the channel's news, GET url (mobile2.ashx) with type=2, classid (the
 * channel), lbid1 (the product) and page, reply {"Info":[{"id","title","time"},..]}. The page
 * loads when first shown; a row opens its article. The list view's tag is this page.
 */
class ChannelNewsPage implements PullToRefreshListView.OnRefreshListener, PullToRefreshListView.OnNextPageListener,
		AdapterView.OnItemClickListener, View.OnClickListener {
	private final Activity act;
	private final String url;
	private final ChannelInfo channel;
	private final String lbid;
	private final List rows;
	private final HistoryAdapter adapter;
	private final PullToRefreshListView listView;
	private boolean loading;

	ChannelNewsPage(Activity act, String url, ChannelInfo channel, String lbid) {
		this.act = act;
		this.url = url;
		this.channel = channel;
		this.lbid = lbid;
		rows = new LinkedList();
		adapter = new HistoryAdapter(act, rows);
		listView = new PullToRefreshListView(act);
		listView.setDivider(new ColorDrawable(0xffdcdcdc));
		listView.setDividerHeight(2);
		listView.setFooterDividersEnabled(false);
		listView.setCacheColorHint(Color.TRANSPARENT);
		View footer = act.getLayoutInflater().inflate(R.layout.next_page_footer, null);
		listView.addFooterView(footer);
		footer.findViewById(R.id.next_page_refresh_text).setOnClickListener(this);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(this);
		listView.setOnNextPage(this);
		listView.setOnItemClickListener(this);
		listView.setTag(this);
	}

	/**
	 * Fills group with one radio per channel of info ([{"id","name"},..]) tagged with its
	 * ChannelInfo, and adds each channel's page: its view to pageViews, its rows to rowLists and
	 * its adapter to adapters. Returns the channels.
	 */
	static LinkedList addChannels(Activity act, RadioGroup group, JSONArray info, String url, String lbid,
			List pageViews, List rowLists, List adapters) {
		LinkedList channels = new LinkedList();
		for (int i = 0; i < info.length(); i++) {
			JSONObject item = info.optJSONObject(i);
			if (item == null) {
				continue;
			}
			ChannelInfo channel = new ChannelInfo(item.optInt("id"), item.optString("name"));
			channels.add(channel);
			RadioButton radio = new RadioButton(act);
			radio.setId(View.generateViewId());
			radio.setButtonDrawable((Drawable) null);
			radio.setBackgroundResource(R.drawable.product_list_top_btn_bg);
			radio.setPadding(24, 0, 24, 0);
			radio.setGravity(Gravity.CENTER);
			radio.setText(channel.getName());
			radio.setTag(channel);
			group.addView(radio, new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			ChannelNewsPage page = new ChannelNewsPage(act, url, channel, lbid);
			pageViews.add(page.listView);
			rowLists.add(page.rows);
			adapters.add(page.adapter);
		}
		return channels;
	}

	/**
	 * Page position came into view: its radio in group is checked (the screen's onCheckedChanged
	 * keeps the pager in step), scrolled to the middle of scroll, and the page loads if empty.
	 */
	static void select(RadioGroup group, HorizontalScrollView scroll, List pageViews, int position) {
		View radio = group == null ? null : group.getChildAt(position);
		if (radio instanceof RadioButton) {
			if (!((RadioButton) radio).isChecked()) {
				((RadioButton) radio).setChecked(true);
			}
			if (scroll != null) {
				scroll.smoothScrollTo(Math.max(0, radio.getLeft() - (scroll.getWidth() - radio.getWidth()) / 2), 0);
			}
		}
		ChannelNewsPage page = position < pageViews.size() ? of(pageViews.get(position)) : null;
		if (page != null) {
			page.loadIfEmpty();
		}
	}

	/** The index of the channel whose id is classId in channels, 0 when none is. */
	static int indexOf(List channels, String classId) {
		for (int i = 0; classId != null && i < channels.size(); i++) {
			if (classId.trim().equals(String.valueOf(((ChannelInfo) channels.get(i)).getChannelId()))) {
				return i;
			}
		}
		return 0;
	}

	/** The page whose list view is pageView, or null. */
	static ChannelNewsPage of(Object pageView) {
		Object tag = pageView instanceof View ? ((View) pageView).getTag() : null;
		return tag instanceof ChannelNewsPage ? (ChannelNewsPage) tag : null;
	}

	/** Loads page 1 when nothing is shown yet. */
	void loadIfEmpty() {
		if (rows.isEmpty()) {
			load(1);
		}
	}

	@Override
	public void onRefresh() {
		load(1);
	}

	@Override
	public void onNextPage() {
		if (ListSupport.hasMore(rows)) {
			load(ListSupport.nextPage(rows));
		}
	}

	/** The footer button: the next page, or page 1 again when empty. */
	@Override
	public void onClick(View v) {
		load(ListSupport.nextPage(rows));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ListSupport.openDetail(act, parent.getItemAtPosition(position));
	}

	void load(final int page) {
		if (loading) {
			return;
		}
		loading = true;
		final Map params = new HashMap();
		params.put("type", 2);
		params.put("classid", channel.getChannelId());
		params.put("lbid1", lbid);
		params.put("page", page);
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... nothing) {
				return ListSupport.get(url, params);
			}

			@Override
			protected void onPostExecute(String reply) {
				loading = false;
				JSONArray info = null;
				try {
					info = reply == null ? null : new JSONObject(reply).optJSONArray("Info");
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (info != null) {
					ListSupport.fill(rows, info, page);
					adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(act, R.string.disp_netWorkInfo, Toast.LENGTH_SHORT).show();
				}
				listView.onRefreshComplete();
			}
		}.execute();
	}
}
