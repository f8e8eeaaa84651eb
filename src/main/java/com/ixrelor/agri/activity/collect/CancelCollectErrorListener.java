package com.ixrelor.agri.activity.collect;

import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.ixrelor.agri.R;
import com.ixrelor.agri.entity.News;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * The reply of the cancel request (its success slot, despite the name): on code 0 the cancelled
 * items leave the list and edit mode ends; otherwise the server's msg is shown.
 */
class CancelCollectErrorListener implements Response.Listener<String> {
	private final MyCollectActivity activity;

	CancelCollectErrorListener(MyCollectActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResponse(String response) {
		try {
			JSONObject json = new JSONObject(response);
			String code = json.getString("code");
			if ("0".equals(code)) {
				for (Iterator<News> it = activity.collectList.iterator(); it.hasNext();) {
					if (activity.selectedItems.contains("" + it.next().getId())) {
						it.remove();
					}
				}
				activity.toggleEditMode();
				Toast.makeText(activity, "取消收藏成功", Toast.LENGTH_SHORT).show();
				if (activity.collectList.isEmpty()) {
					View container = activity.findViewById(R.id.errorContainer);
					container.setVisibility(View.VISIBLE);
					activity.showErrorLayout(container, null, 5);
				}
			} else {
				if ("1011".equals(code) || "1012".equals(code)) {
					activity.clearUserCache(activity);
				}
				Toast.makeText(activity, json.optString("msg", "取消收藏失败"), Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(activity, "取消收藏失败", Toast.LENGTH_SHORT).show();
		}
	}
}
