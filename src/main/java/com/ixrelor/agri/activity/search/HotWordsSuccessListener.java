/*
 * Turns the hot-word reply into tappable views in hotGrid, switching the area between three
 * states: grid, no-data and server-error. A non-zero code or a parse failure goes to
 * HotWordsErrorListener.showServerError. A code 0 reply with no usable words shows the no-data
 * layout.
 */
package com.ixrelor.agri.activity.search;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.ixrelor.agri.R;
import com.ixrelor.agri.view.MyGridLayout;

import org.json.JSONArray;
import org.json.JSONObject;

/** Reply of the business hot words: info[] (strings) fill hotGrid, each word searchable by a tap. */
class HotWordsSuccessListener implements Response.Listener<String> {
	private final BusinessNewsSearchActivity act;

	HotWordsSuccessListener(BusinessNewsSearchActivity act) {
		this.act = act;
	}

	@Override
	public void onResponse(String response) {
		try {
			JSONObject object = new JSONObject(response);
			if (!"0".equals(object.optString("code"))) {
				HotWordsErrorListener.showServerError(act);
				return;
			}
			JSONArray array = object.optJSONArray("info");
			// The grid is cleared first, so a retry replaces the words instead of adding to them.
			// A missing info array is treated as empty by the loop condition.
			act.hotGrid.removeAllViews();
			for (int i = 0; array != null && i < array.length(); i++) {
				String word = array.optString(i);
				if (!TextUtils.isEmpty(word)) {
					act.hotGrid.addView(wordView(word));
				}
			}
			// Deciding by child count rather than by array length means an array holding only
			// empty strings also counts as no data.
			if (act.hotGrid.getChildCount() > 0) {
				act.hotErrorLayout.setVisibility(View.GONE);
				act.hotGrid.setVisibility(View.VISIBLE);
			} else {
				act.hotErrorLayout.setVisibility(View.VISIBLE);
				act.hotErrorImage.setImageResource(R.drawable.no_data_error);
				act.hotErrorDetail.setText("抱歉,没有相关搜索结果");
				// INVISIBLE rather than GONE hides the retry text but keeps its space in the
				// layout.
				act.hotErrorText.setVisibility(View.INVISIBLE);
				act.hotGrid.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			HotWordsErrorListener.showServerError(act);
		}
	}

	/** A hot word in the style the screen gives its words. */
	private TextView wordView(String word) {
		TextView tv = new TextView(act);
		tv.setTextSize(18);
		tv.setTextColor(Color.parseColor("#E85349"));
		tv.setSingleLine(true);
		tv.setEllipsize(TextUtils.TruncateAt.END);
		tv.setLayoutParams(new MyGridLayout.GridLayoutParams(15, 15));
		tv.setBackgroundResource(R.drawable.search_hot_word_bg);
		tv.setText(word);
		tv.setOnClickListener(new WordClickListener(act));
		return tv;
	}
}
