/*
 * Turns a tap on a push news row into a DetailActivity launch, passing the row's title, push time
 * and news key as extras, and slides the new screen in from the right.
 */
package com.ixrelor.agri.activity.account;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.ixrelor.agri.R;
import com.ixrelor.agri.activity.news.DetailActivity;
import com.ixrelor.agri.entity.News;

/** Opens the tapped push news in DetailActivity (type "7", as the push list does). */
class NewsItemClickListener implements AdapterView.OnItemClickListener {
	private final PublicNewsListActivity act;

	NewsItemClickListener(PublicNewsListActivity act) {
		this.act = act;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes newsList directly; a position outside the list is ignored instead of
		// throwing.
		if (position < 0 || position >= act.newsList.size()) {
			return;
		}
		News news = act.newsList.get(position);
		Intent intent = new Intent(act, DetailActivity.class);
		intent.putExtra("title", news.getTitle());
		intent.putExtra("pubTime", news.getPushTime());
		// Adding "" turns the int key into a String extra.
		intent.putExtra("newsKey", news.getNewsKey() + "");
		intent.putExtra("type", "7");
		act.startActivity(intent);
		act.overridePendingTransition(R.anim.in_from_right, R.anim.stay_screen);
	}
}
