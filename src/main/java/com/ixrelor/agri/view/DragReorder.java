package com.ixrelor.agri.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.AdapterView;

/**
 * The long-press reordering that DragGrid and DragListView share. A press on item 0 ("全部") or
 * without a reorderable adapter does nothing; a press elsewhere that stays within the touch slop
 * for the long-press timeout lifts the item: a picture of it follows the finger while the adapter
 * keeps its place empty, passing over another item (not item 0) moves it there, and on release or
 * cancel it drops. The widget forgets the press on lifting, so no click follows the drag. The
 * widget passes its touches and drawing here and says, in the hooks, what its adapter does.
 */
abstract class DragReorder {

    private final AbsListView view;
    private final int touchSlop;
    private final Paint dragPaint = new Paint();
    private float downX;
    private float downY;
    private int downPosition = AdapterView.INVALID_POSITION;
    private int dragPosition = AdapterView.INVALID_POSITION;
    private int startPosition;
    private Bitmap dragBitmap;
    private float dragX;
    private float dragY;
    private float offsetX;
    private float offsetY;

    private final Runnable longPress = new Runnable() {
        @Override
        public void run() {
            startDrag();
        }
    };

    DragReorder(AbsListView view) {
        this.view = view;
        touchSlop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
        dragPaint.setAlpha(200);
    }

    /** Whether the widget's adapter is one that can reorder its items. */
    abstract boolean hasReorderAdapter();

    /** The widget's own touch handling (its superclass's dispatchTouchEvent). */
    abstract boolean superDispatchTouchEvent(MotionEvent ev);

    /** The item at position is lifted: the adapter leaves its place empty. */
    abstract void lift(int position);

    /** The lifted item is carried from one position to another. */
    abstract void move(int from, int to);

    /** The lifted item is dropped; moved tells whether it ended elsewhere than it was lifted from. */
    abstract void drop(boolean moved);

    /** Where the finger points the carried item at: x. */
    float carriedX(MotionEvent ev) {
        return ev.getX();
    }

    /** Where the finger points the carried item at: y. */
    float carriedY(MotionEvent ev) {
        return ev.getY();
    }

    /** Called after each move of the finger while an item is carried, before the widget redraws. */
    void carried(float x, float y) {
    }

    /** The left edge of the carried item's picture, where the finger points at x from offset into the item. */
    float pictureLeft(float x, float offset) {
        return x - offset;
    }

    boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                downPosition = view.pointToPosition((int) downX, (int) downY);
                if (downPosition > 0 && hasReorderAdapter()) {
                    view.postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragPosition == AdapterView.INVALID_POSITION
                        && Math.hypot(ev.getX() - downX, ev.getY() - downY) > touchSlop) {
                    view.removeCallbacks(longPress);
                }
                break;
            default:
                view.removeCallbacks(longPress);
                break;
        }
        if (dragPosition != AdapterView.INVALID_POSITION) {
            drag(ev);
            return true;
        }
        return superDispatchTouchEvent(ev);
    }

    private void startDrag() {
        View item = view.getChildAt(downPosition - view.getFirstVisiblePosition());
        if (item == null || item.getWidth() == 0 || item.getHeight() == 0) {
            return;
        }
        dragBitmap = Bitmap.createBitmap(item.getWidth(), item.getHeight(), Bitmap.Config.ARGB_8888);
        item.draw(new Canvas(dragBitmap));
        offsetX = downX - item.getLeft();
        offsetY = downY - item.getTop();
        dragX = downX;
        dragY = downY;
        dragPosition = startPosition = downPosition;
        // The widget forgets the press, so no click follows the drag.
        MotionEvent cancel = MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, downX, downY, 0);
        superDispatchTouchEvent(cancel);
        cancel.recycle();
        view.getParent().requestDisallowInterceptTouchEvent(true);
        lift(dragPosition);
    }

    private void drag(MotionEvent ev) {
        boolean reorderable = hasReorderAdapter();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                dragX = carriedX(ev);
                dragY = carriedY(ev);
                int target = view.pointToPosition((int) dragX, (int) dragY);
                if (target > 0 && target != dragPosition && reorderable) {
                    move(dragPosition, target);
                    dragPosition = target;
                }
                carried(dragX, dragY);
                view.invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean moved = dragPosition != startPosition;
                dragPosition = AdapterView.INVALID_POSITION;
                dragBitmap = null;
                if (reorderable) {
                    drop(moved);
                }
                view.invalidate();
                break;
            default:
                break;
        }
    }

    /** Draws the carried item's picture over the widget; the widget calls it after drawing its children. */
    void dispatchDraw(Canvas canvas) {
        if (dragBitmap != null) {
            canvas.drawBitmap(dragBitmap, pictureLeft(dragX, offsetX), dragY - offsetY, dragPaint);
        }
    }
}
