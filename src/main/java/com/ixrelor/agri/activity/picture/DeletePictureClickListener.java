package com.ixrelor.agri.activity.picture;

import android.content.Intent;
import android.view.View;

/**
 * "删除": drops the shown picture and reports the pictures left to the publishing screen
 * (result 1001 with "pic1" and "pic2", "" for none); the screen closes when none is left.
 */
class DeletePictureClickListener implements View.OnClickListener {
	static final int RESULT_PREVIEW_CHANGED = 1001;

	private final DelectPictureActivity activity;

	DeletePictureClickListener(DelectPictureActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (activity.picturePaths.isEmpty()) {
			activity.finish();
			return;
		}
		int current = activity.viewPager.getCurrentItem();
		activity.picturePaths.remove(Math.min(current, activity.picturePaths.size() - 1));
		Intent data = new Intent();
		data.putExtra("pic1", activity.picturePaths.size() > 0 ? activity.picturePaths.get(0) : "");
		data.putExtra("pic2", activity.picturePaths.size() > 1 ? activity.picturePaths.get(1) : "");
		activity.setResult(RESULT_PREVIEW_CHANGED, data);
		if (activity.picturePaths.isEmpty()) {
			activity.finish();
			return;
		}
		// A fresh adapter drops the deleted page; the pager then shows the picture now at its place.
		activity.viewPager.setAdapter(activity.new PictureAdapter());
		int shown = Math.min(current, activity.picturePaths.size() - 1);
		activity.viewPager.setCurrentItem(shown);
		activity.numberTextView.setText((shown + 1) + "/" + activity.picturePaths.size());
	}
}
