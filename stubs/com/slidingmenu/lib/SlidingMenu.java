package com.slidingmenu.lib;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in for jfeinstein10's SlidingMenu (pre-rename package com.slidingmenu.lib, not served by
 * any registry), with the members the app calls: a menu that slides in from the right over the
 * content (dimming it, a shadow on its left edge), opened by toggle() or by dragging the content
 * leftwards, closed by toggle(), by dragging rightwards or by tapping the dimmed content.
 */
public class SlidingMenu extends FrameLayout {
    public static final int SLIDING_WINDOW = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;

    /** Told when the right menu has finished opening. */
    public interface OnRightOpenListener {
        void onRightOpen();
    }

    private final FrameLayout menu;
    private final View dim;
    private final GradientDrawable shadow = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
            new int[] {Color.TRANSPARENT, 0x66000000});
    private final Set<View> ignoredViews = new LinkedHashSet<>();
    private final int touchSlop;
    private int touchModeAbove = TOUCHMODE_FULLSCREEN, shadowWidth;
    private float fadeDegree, openFraction;
    private boolean showing, tracking, dragging;
    private float downX, downY, downFraction;
    private OnRightOpenListener rightOpenListener;
    private ValueAnimator animator;

    public SlidingMenu(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        dim = new View(context);
        dim.setBackgroundColor(Color.BLACK);
        dim.setOnClickListener(v -> toggle(true));
        addView(dim, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        menu = new FrameLayout(context);
        menu.setClickable(true); // taps on the menu's empty parts stay in the menu
        addView(menu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        apply();
    }

    /** The menu is always on the right (the app passes RIGHT, 1). */
    public void setMode(int mode) {
    }

    /** TOUCHMODE_FULLSCREEN: a drag anywhere on the content moves the menu; other modes: no drag. */
    public void setTouchModeAbove(int mode) {
        touchModeAbove = mode;
    }

    public void setShadowWidthRes(int resId) {
        shadowWidth = getResources().getDimensionPixelSize(resId);
        invalidate();
    }

    /** How much of the content stays visible on the left while the menu is open. */
    public void setBehindOffsetRes(int resId) {
        ((LayoutParams) menu.getLayoutParams()).leftMargin = getResources().getDimensionPixelSize(resId);
        menu.requestLayout();
    }

    /** How dark the content gets under the open menu (0 none, 1 black). */
    public void setFadeDegree(float degree) {
        fadeDegree = degree;
        apply();
    }

    /** SLIDING_WINDOW (the only style): wraps the window's decor content, so the menu covers the window. */
    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View content = decor.getChildAt(0);
        decor.removeView(content);
        addView(content, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        decor.addView(this, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Inflates the menu from a layout. */
    public void setMenu(int layoutRes) {
        menu.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutRes, menu, true);
    }

    /** Touches that start on an ignored view never drag the menu. */
    public void addIgnoredView(View v) {
        if (v != null) {
            ignoredViews.add(v);
        }
    }

    public void removeIgnoredView(View v) {
        ignoredViews.remove(v);
    }

    public void clearIgnoredViews() {
        ignoredViews.clear();
    }

    public boolean isMenuShowing() {
        return showing;
    }

    public void setOnRightOpenListener(OnRightOpenListener listener) {
        rightOpenListener = listener;
    }

    /** Opens the menu if it is closed, else closes it. */
    public void toggle(boolean animate) {
        settle(!showing, animate);
    }

    private void settle(boolean open, boolean animate) {
        if (animator != null) {
            animator.cancel();
        }
        final boolean opening = open && !showing;
        showing = open;
        animator = ValueAnimator.ofFloat(openFraction, open ? 1f : 0f);
        animator.setDuration(animate ? 250 : 0);
        animator.addUpdateListener(a -> setOpenFraction((Float) a.getAnimatedValue()));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator a) {
                if (opening && openFraction == 1f && rightOpenListener != null) {
                    rightOpenListener.onRightOpen();
                }
            }
        });
        animator.start();
    }

    private void setOpenFraction(float fraction) {
        openFraction = Math.max(0f, Math.min(1f, fraction));
        apply();
    }

    private void apply() {
        menu.setTranslationX((1f - openFraction) * menu.getWidth());
        menu.setVisibility(openFraction > 0f ? VISIBLE : INVISIBLE);
        dim.setVisibility(openFraction > 0f ? VISIBLE : GONE);
        dim.setAlpha(fadeDegree * openFraction);
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (openFraction > 0f && shadowWidth > 0) { // the shadow, left of the menu
            int left = (int) (menu.getLeft() + menu.getTranslationX());
            shadow.setBounds(left - shadowWidth, 0, left, getHeight());
            shadow.draw(canvas);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        apply();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return track(ev) && dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return track(ev) || super.onTouchEvent(ev);
    }

    /** Follows a drag; returns whether this gesture may move the menu. */
    private boolean track(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                tracking = touchModeAbove == TOUCHMODE_FULLSCREEN && !onIgnoredView(ev);
                dragging = false;
                downX = ev.getX();
                downY = ev.getY();
                downFraction = openFraction;
                return tracking;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                if (tracking && !dragging && Math.abs(dx) > touchSlop
                        && Math.abs(dx) > Math.abs(ev.getY() - downY) && (showing ? dx > 0 : dx < 0)) {
                    dragging = true;
                    if (animator != null) {
                        animator.cancel();
                    }
                }
                if (dragging && menu.getWidth() > 0) {
                    setOpenFraction(downFraction - dx / menu.getWidth());
                }
                return tracking;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean wasDragging = dragging;
                tracking = dragging = false;
                if (wasDragging) {
                    settle(openFraction > 0.5f, true);
                }
                return wasDragging;
            default:
                return tracking;
        }
    }

    private boolean onIgnoredView(MotionEvent ev) {
        Rect rect = new Rect();
        for (View v : ignoredViews) {
            if (v.isShown() && v.getGlobalVisibleRect(rect) && rect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                return true;
            }
        }
        return false;
    }
}
