/*
 * Updates the counter each time the pager settles on a page, showing the 1-based position over the
 * current number of paths.
 */
package com.ixrelor.agri.activity.picture;

import android.support.v4.view.ViewPager;

/** Keeps the "i/n" counter on the shown page. */
class PicturePageChangeListener extends ViewPager.SimpleOnPageChangeListener {
	private final DelectPictureActivity activity;

	PicturePageChangeListener(DelectPictureActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageSelected(int position) {
		// Example: position 0 of three paths reads 1/3.
		activity.numberTextView.setText((position + 1) + "/" + activity.picturePaths.size());
	}
}
