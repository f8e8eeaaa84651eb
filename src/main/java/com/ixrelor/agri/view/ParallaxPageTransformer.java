/*
 * Moves pages vertically: for position p, X shifts by -p times width, cancelling the horizontal
 * slide, and Y shifts by p times height.
 */
package com.ixrelor.agri.view;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.nineoldandroids.view.ViewHelper;

public class ParallaxPageTransformer implements ViewPager.PageTransformer {
    @Override
    public void transformPage(View view, float position) {

        //根据position移动View，即自定义动画效果
        position = -position;
        ViewHelper.setTranslationX(view, view.getWidth() * position);
        ViewHelper.setTranslationY(view, view.getHeight() * -position);

    }
}
