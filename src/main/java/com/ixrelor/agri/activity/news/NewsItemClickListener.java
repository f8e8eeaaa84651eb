/*
 * Item click handler for ChoiceNewsListActivity that opens the tapped news entry in
 * DetailActivity.
 */
package com.ixrelor.agri.activity.news;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.ixrelor.agri.R;
import com.ixrelor.agri.model.News;

/** Opens the tapped news of ChoiceNewsListActivity in DetailActivity (type "1", a news list item). */
class NewsItemClickListener implements AdapterView.OnItemClickListener {
	private final ChoiceNewsListActivity act;

	NewsItemClickListener(ChoiceNewsListActivity act) {
		this.act = act;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions outside newsItems are ignored, so a tap that maps to no loaded item does
		// nothing.
		if (position < 0 || position >= act.newsItems.size()) {
			return;
		}
		News news = act.newsItems.get(position);
		Intent intent = new Intent(act, DetailActivity.class);
		intent.putExtra("title", news.getTitle());
		intent.putExtra("pubTime", news.getPubTime());
		// newsKey is sent as a string, so 1024 becomes "1024". pubTime stays a long.
		intent.putExtra("newsKey", news.getNewsKey() + "");
		intent.putExtra("type", "1");
		act.startActivity(intent);
		act.overridePendingTransition(R.anim.in_from_right, R.anim.stay_screen);
	}
}
