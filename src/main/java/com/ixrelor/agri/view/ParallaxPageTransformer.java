package com.ixrelor.agri.view;

import android.support.v4.view.ViewPager;
import android.view.View;

public class ParallaxPageTransformer implements ViewPager.PageTransformer {
    @Override
    public void transformPage(View view, float position) {

        //根据position移动View，即自定义动画效果
        position = -position;
        com.f.c.a_2.i(view, view.getWidth() * position);
        com.f.c.a_2.j(view, view.getHeight() * -position);

    }
}
