/*
 * Builds one TextView tab per channel and draws the selection line itself after its children, so
 * the line sits over the tabs. setTitles, setCurrentTab and scroll share currentTab and
 * lineOffset. A tap or setCurrentTab recolours the tabs and puts the line under a whole tab, while
 * scroll moves it by fractions during a page drag. The line is the view's width divided by
 * tabCount, so it keeps step with the equal-weight tabs.
 */
package com.ixrelor.agri.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrelor.agri.fragments.news.IndicatorListener;
import com.ixrelor.agri.model.ChannelInfo;

import java.util.List;

/**
 * The home screen's tab strip: one equal-width tab per module, with a line under the current
 * tab that follows the pager's scrolling. A tap on a tab is reported to the listener.
 */
public class SimpleViewPagerIndicator extends LinearLayout {

    private static final int COLOR_NORMAL = Color.parseColor("#666666");
    private static final int COLOR_SELECTED = Color.parseColor("#2E9E4F");

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private IndicatorListener listener;
    private int tabCount;
    private int currentTab;
    private float lineOffset;

    public SimpleViewPagerIndicator(Context context) {
        this(context, null);
    }

    public SimpleViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
        linePaint.setColor(COLOR_SELECTED);
    }

    public void setViewPagerListener(IndicatorListener listener) {
        this.listener = listener;
    }

    public void setTitles(List<ChannelInfo> channels) {
        removeAllViews();
        tabCount = channels == null ? 0 : channels.size();
        for (int i = 0; i < tabCount; i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(channels.get(i).getName());
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(16);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentTab(position);
                    if (listener != null) {
                        listener.onSelected(position);
                    }
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // Keeps the old tab while it still exists, or else moves to the last one, and to 0 with no
        // channels; e.g. currentTab 4 with 3 channels gives 2.
        setCurrentTab(Math.min(currentTab, Math.max(tabCount - 1, 0)));
    }

    public void setCurrentTab(int position) {
        currentTab = position;
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(i == position ? COLOR_SELECTED : COLOR_NORMAL);
        }
        scroll(position, 0);
    }

    /** Moves the line to position + offset tabs (offset 0..1 while the pager scrolls). */
    public void scroll(int position, float offset) {
        // This only moves the line and does not recolour the tabs, so during a drag they keep the
        // colours the last setCurrentTab gave them.
        lineOffset = position + offset;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (tabCount == 0) {
            return;
        }
        // E.g. a width of 1080 with 4 tabs gives 270 px a tab, so a lineOffset of 1.5 draws the
        // line from 405 to 675.
        float tabWidth = getWidth() / (float) tabCount;
        // Two density-independent pixels, drawn along the bottom edge.
        float lineHeight = 2 * getResources().getDisplayMetrics().density;
        canvas.drawRect(lineOffset * tabWidth, getHeight() - lineHeight, (lineOffset + 1) * tabWidth, getHeight(), linePaint);
    }
}
