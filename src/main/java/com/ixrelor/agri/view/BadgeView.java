/*
 * A TextView styled in code as a red rounded badge with white 11 sp text, which places itself over
 * a target when constructed. show() and hide() set the visibility and a flag together, and
 * isShown() returns that flag.
 */
package com.ixrelor.agri.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * A round count badge drawn over the top-right corner of a target view. It starts hidden;
 * isShown() tells whether show() or hide() was called last.
 */
public class BadgeView extends TextView {

    private boolean shown;

    /**
     * With a null target the badge is built but added nowhere.
     */
    public BadgeView(Context context, View target) {
        super(context);
        float dp = getResources().getDisplayMetrics().density;
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        setGravity(Gravity.CENTER);
        setMinWidth((int) (18 * dp));
        setMinHeight((int) (18 * dp));
        setPadding((int) (5 * dp), 0, (int) (5 * dp), 0);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.parseColor("#E8453C"));
        // This is half the 18 dp minimum height, so a short count is drawn as a circle and a
        // longer one as a pill.
        background.setCornerRadius(9 * dp);
        setBackgroundDrawable(background);
        setVisibility(GONE);
        if (target != null) {
            attach(context, target);
        }
    }

    /** A RelativeLayout or FrameLayout target holds the badge itself; any other view is wrapped. */
    private void attach(Context context, View target) {
        int wrap = ViewGroup.LayoutParams.WRAP_CONTENT;
        if (target instanceof RelativeLayout) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(wrap, wrap);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            ((RelativeLayout) target).addView(this, params);
        } else if (target instanceof FrameLayout) {
            ((FrameLayout) target).addView(this, new FrameLayout.LayoutParams(wrap, wrap, Gravity.TOP | Gravity.RIGHT));
        } else if (target.getParent() instanceof ViewGroup) {
            // Any other view with a parent group is swapped for a FrameLayout at its index with
            // its layout params, holding the target and then the badge on top; without such a
            // parent nothing is attached.
            ViewGroup parent = (ViewGroup) target.getParent();
            int index = parent.indexOfChild(target);
            ViewGroup.LayoutParams targetParams = target.getLayoutParams();
            // The target is removed first because a view already in a parent cannot be added to
            // the container.
            parent.removeView(target);
            FrameLayout container = new FrameLayout(context);
            parent.addView(container, index, targetParams);
            container.addView(target);
            container.addView(this, new FrameLayout.LayoutParams(wrap, wrap, Gravity.TOP | Gravity.RIGHT));
        }
    }

    public void show() {
        shown = true;
        setVisibility(VISIBLE);
    }

    public void hide() {
        shown = false;
        setVisibility(GONE);
    }

    /**
     * Replaces the framework check, which also looks at ancestors, with the result of the last
     * show() or hide() call.
     */
    @Override
    public boolean isShown() {
        return shown;
    }
}
