/*
 * A TabHost that can slide tab contents when the selected tab changes. Outgoing views leave toward
 * the side opposite the new tab, and incoming views enter from the new tab's side. The four
 * animations are loaded once here and reused on every switch. Animation only happens after
 * setOpenAnimation(true).
 */
package com.ixrelor.agri.tabnav;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TabHost;

import com.ixrelor.agri.R;

public class AnimationTabHost extends TabHost {
	private Animation fromRightIn;
	private Animation toLeftOut;
	private Animation fromLeftIn;
	private Animation toRightOut;
	private boolean isAnimationEnbled;

	public AnimationTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
		fromLeftIn = AnimationUtils.loadAnimation(context, R.anim.in_from_left);
		toLeftOut = AnimationUtils.loadAnimation(context, R.anim.out_to_left);
		fromRightIn = AnimationUtils
				.loadAnimation(context, R.anim.in_from_right);
		toRightOut = AnimationUtils.loadAnimation(context, R.anim.out_to_right);
		// Tabs switch without animation until setOpenAnimation(true) is called.
		isAnimationEnbled = false;
	}

	@Override
	public void setCurrentTab(int index) {
		// The old index is captured first because super.setCurrentTab changes getCurrentTab(). For
		// example, going from 1 to 3 slides the old view out left and the new one in from the
		// right. The same index plays nothing.
		final int oldTabIndex = getCurrentTab();

		// The null check covers the first call, before any tab view exists.
		if (getCurrentView() != null && isAnimationEnbled) {
			if (index > this.getCurrentTab()) {
				getCurrentView().startAnimation(toLeftOut);
			} else if (index < this.getCurrentTab()) {
				getCurrentView().startAnimation(toRightOut);
			}
		}

		super.setCurrentTab(index);
		if(isAnimationEnbled){
			if (index > oldTabIndex) {
				getCurrentView().startAnimation(fromRightIn);
			} else if (index < oldTabIndex) {
				getCurrentView().startAnimation(fromLeftIn);
			}
		}
	}

	public void setOpenAnimation(boolean isEnbled) {
		isAnimationEnbled = isEnbled;
	}
}
