package com.ixrelor.agri.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.ixrelor.agri.adapter.ChannelGridAdapter;

/**
 * The column-order grid. A long press on a cell (not cell 0, "全部") lifts it: a picture of the
 * cell follows the finger while its place stays empty, and passing over another cell moves the
 * column there (ChannelGridAdapter.moveItem), so the adapter's list is always in the shown
 * order. On release the cell drops into its place.
 */
public class DragGrid extends GridView {

    private final int touchSlop;
    private final Paint dragPaint = new Paint();
    private float downX;
    private float downY;
    private int downPosition = INVALID_POSITION;
    private int dragPosition = INVALID_POSITION;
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

    public DragGrid(Context context) {
        this(context, null);
    }

    public DragGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        dragPaint.setAlpha(200);
    }

    private ChannelGridAdapter gridAdapter() {
        ListAdapter adapter = getAdapter();
        return adapter instanceof ChannelGridAdapter ? (ChannelGridAdapter) adapter : null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                downPosition = pointToPosition((int) downX, (int) downY);
                if (downPosition > 0 && gridAdapter() != null) {
                    postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragPosition == INVALID_POSITION
                        && Math.hypot(ev.getX() - downX, ev.getY() - downY) > touchSlop) {
                    removeCallbacks(longPress);
                }
                break;
            default:
                removeCallbacks(longPress);
                break;
        }
        if (dragPosition != INVALID_POSITION) {
            drag(ev);
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void startDrag() {
        View cell = getChildAt(downPosition - getFirstVisiblePosition());
        if (cell == null || cell.getWidth() == 0 || cell.getHeight() == 0) {
            return;
        }
        dragBitmap = Bitmap.createBitmap(cell.getWidth(), cell.getHeight(), Bitmap.Config.ARGB_8888);
        cell.draw(new Canvas(dragBitmap));
        offsetX = downX - cell.getLeft();
        offsetY = downY - cell.getTop();
        dragX = downX;
        dragY = downY;
        dragPosition = downPosition;
        // The grid forgets the press, so no click follows the drag.
        MotionEvent cancel = MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, downX, downY, 0);
        super.dispatchTouchEvent(cancel);
        cancel.recycle();
        getParent().requestDisallowInterceptTouchEvent(true);
        gridAdapter().setHidePosition(dragPosition);
    }

    private void drag(MotionEvent ev) {
        ChannelGridAdapter adapter = gridAdapter();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                dragX = ev.getX();
                dragY = ev.getY();
                int target = pointToPosition((int) dragX, (int) dragY);
                if (target > 0 && target != dragPosition && adapter != null) {
                    adapter.moveItem(dragPosition, target);
                    dragPosition = target;
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragPosition = INVALID_POSITION;
                dragBitmap = null;
                if (adapter != null) {
                    adapter.setHidePosition(INVALID_POSITION);
                }
                invalidate();
                break;
            default:
                break;
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (dragBitmap != null) {
            canvas.drawBitmap(dragBitmap, dragX - offsetX, dragY - offsetY, dragPaint);
        }
    }
}
