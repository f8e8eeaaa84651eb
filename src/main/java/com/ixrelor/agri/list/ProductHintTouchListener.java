package com.ixrelor.agri.list;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.ixrelor.agri.R;
import com.ixrelor.agri.tabnav.MainTabActivity;

/**
 * A touch on the product slide hint hides it for good (as the screen's own hideSlideHint does) and
 * passes on, so the hint's touch delegate still hands the swipe to the pager.
 */
class ProductHintTouchListener implements View.OnTouchListener {
	private final ProductListActivity act;

	ProductHintTouchListener(ProductListActivity act) {
		this.act = act;
	}

	/** Hides hint, marks IS_PRODUCT_HINT_VIEWED and resets the menu's ignored views. */
	static void hide(ProductListActivity act, View hint) {
		hint.setAnimation(AnimationUtils.loadAnimation(act, android.R.anim.fade_out));
		hint.setVisibility(View.GONE);
		act.getSharedPreferences("HINT_PREFERENCE", Context.MODE_PRIVATE).edit()
				.putBoolean("IS_PRODUCT_HINT_VIEWED", true).commit();
		if (act.getParent() instanceof MainTabActivity) {
			MainTabActivity parent = (MainTabActivity) act.getParent();
			parent.slidingMenu.clearIgnoredViews();
			parent.ignoreBottomProductBar();
			parent.slidingMenu.addIgnoredView(act.findViewById(R.id.channel_composite));
			ProductPageChangeListener.updateIgnoredViews(act, act.slidePager.getCurrentItem());
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN && v.getVisibility() == View.VISIBLE) {
			hide(act, v);
		}
		return false;
	}
}
