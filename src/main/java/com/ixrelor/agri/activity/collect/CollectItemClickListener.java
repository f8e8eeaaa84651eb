package com.ixrelor.agri.activity.collect;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.ixrelor.agri.R;
import com.ixrelor.agri.activity.business.BusinessNewsContentActivity;
import com.ixrelor.agri.activity.news.DetailActivity;
import com.ixrelor.agri.entity.News;

/**
 * A tap on a collected item: in edit mode it selects or unselects the item (by its collection id)
 * and counts the selection on the delete button; otherwise it opens the item, an information in
 * the news detail, a business item in the business detail.
 */
class CollectItemClickListener implements AdapterView.OnItemClickListener {
	private final MyCollectActivity activity;

	CollectItemClickListener(MyCollectActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		position -= ((android.widget.ListView) parent).getHeaderViewsCount();
		if (position < 0 || position >= activity.collectList.size()) {
			return;
		}
		News news = activity.collectList.get(position);
		if (activity.editMode) {
			String key = "" + news.getId();
			if (!activity.selectedItems.remove(key)) {
				activity.selectedItems.add(key);
			}
			activity.setEditButtonText(String.format("删除(%d)", activity.selectedItems.size()));
			activity.collectAdapter.setData(activity.collectList, activity.editMode, activity.selectedItems);
			return;
		}
		Intent intent;
		if (activity.type == MyCollectActivity.TYPE_BUSINESS) {
			intent = new Intent(activity, BusinessNewsContentActivity.class);
			intent.putExtra("newsKey", "" + news.getNewsId());
			intent.putExtra("newsType", news.getInfoType() + "");
			intent.putExtra("classId", news.getClassId() + "");
			intent.putExtra("sccId", news.getSccid() + "");
			intent.putExtra("homeType", "1");
		} else {
			intent = new Intent(activity, DetailActivity.class);
			intent.putExtra("title", news.getTitle());
			intent.putExtra("pubTime", news.getPubTime());
			intent.putExtra("newsKey", "" + news.getNewsId());
			intent.putExtra("type", 6);
		}
		// 10000 is the screen's REQUEST_CODE_DETAIL: a changed collection reloads the list.
		activity.startActivityForResult(intent, 10000);
		activity.overridePendingTransition(R.anim.in_from_right, R.anim.stay_screen);
	}
}
