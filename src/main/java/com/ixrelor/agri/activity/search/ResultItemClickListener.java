/*
 * Opens BusinessNewsContentActivity for a tapped search result, passing its key and ids as string
 * extras. List positions are shifted by one for the header, and taps outside the results are
 * ignored.
 */
package com.ixrelor.agri.activity.search;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.ixrelor.agri.R;
import com.ixrelor.agri.activity.business.BusinessNewsContentActivity;
import com.ixrelor.agri.model.News;

/** Tap on a business search result (the list header takes position 0): opens the 商讯. */
class ResultItemClickListener implements AdapterView.OnItemClickListener {
	private final BusinessNewsSearchActivity act;

	ResultItemClickListener(BusinessNewsSearchActivity act) {
		this.act = act;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Example: position 1 maps to searchResults[0]. The header at position 0 gives -1, and any
		// position past the last result gives an index of at least the size; both cases return
		// without opening anything.
		int index = position - 1;
		if (index < 0 || index >= act.searchResults.size()) {
			return;
		}
		News news = act.searchResults.get(index);
		Intent intent = new Intent(act, BusinessNewsContentActivity.class);
		intent.putExtra("newsKey", news.getNewsKey());
		intent.putExtra("newsType", news.getInfoType() + "");
		intent.putExtra("classId", news.getClassId() + "");
		intent.putExtra("sccId", news.getSccid() + "");
		intent.putExtra("homeType", "1");
		act.startActivity(intent);
		act.overridePendingTransition(R.anim.in_from_right, R.anim.stay_screen);
	}
}
