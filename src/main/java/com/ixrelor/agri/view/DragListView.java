package com.ixrelor.agri.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ixrelor.agri.adapter.DragChannelAdapter;

/**
 * The column-order list. A long press on a row (not row 0, "全部") lifts it: a picture of the
 * row follows the finger while its place stays empty, and passing over another row moves the
 * column there (DragChannelAdapter.moveItemAndRefresh). On release the row drops into place and,
 * when the order changed, the adapter tells the screen to save it (sendRefreshMessage).
 */
public class DragListView extends ListView {

    private final int touchSlop;
    private final Paint dragPaint = new Paint();
    private float downX;
    private float downY;
    private int downPosition = INVALID_POSITION;
    private int dragPosition = INVALID_POSITION;
    private int startPosition;
    private Bitmap dragBitmap;
    private float dragY;
    private float offsetInRow;

    private final Runnable longPress = new Runnable() {
        @Override
        public void run() {
            startDrag();
        }
    };

    public DragListView(Context context) {
        this(context, null);
    }

    public DragListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        dragPaint.setAlpha(200);
    }

    private DragChannelAdapter dragAdapter() {
        ListAdapter adapter = getAdapter();
        return adapter instanceof DragChannelAdapter ? (DragChannelAdapter) adapter : null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                downPosition = pointToPosition((int) downX, (int) downY);
                if (downPosition > 0 && dragAdapter() != null) {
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
        View row = getChildAt(downPosition - getFirstVisiblePosition());
        if (row == null || row.getWidth() == 0 || row.getHeight() == 0) {
            return;
        }
        dragBitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
        row.draw(new Canvas(dragBitmap));
        offsetInRow = downY - row.getTop();
        dragY = downY;
        dragPosition = startPosition = downPosition;
        // The list forgets the press, so no click follows the drag.
        MotionEvent cancel = MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, downX, downY, 0);
        super.dispatchTouchEvent(cancel);
        cancel.recycle();
        getParent().requestDisallowInterceptTouchEvent(true);
        DragChannelAdapter adapter = dragAdapter();
        adapter.setDragging(false);
        adapter.setDragPosition(dragPosition);
        adapter.notifyDataSetChanged();
    }

    private void drag(MotionEvent ev) {
        DragChannelAdapter adapter = dragAdapter();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                dragY = Math.max(0, Math.min(ev.getY(), getHeight()));
                int target = pointToPosition(getWidth() / 2, (int) dragY);
                if (target > 0 && target != dragPosition && adapter != null) {
                    adapter.moveItemAndRefresh(dragPosition, target);
                    dragPosition = target;
                    adapter.setDragPosition(target);
                }
                // Near an edge the list scrolls on, so a row can be carried past the screen.
                int edge = getHeight() / 8;
                if (dragY < edge) {
                    smoothScrollBy(-edge / 2, 50);
                } else if (dragY > getHeight() - edge) {
                    smoothScrollBy(edge / 2, 50);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean moved = dragPosition != startPosition;
                dragPosition = INVALID_POSITION;
                dragBitmap = null;
                if (adapter != null) {
                    adapter.setDragPosition(INVALID_POSITION);
                    adapter.notifyDataSetChanged();
                    if (moved) {
                        adapter.sendRefreshMessage();
                    }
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
            canvas.drawBitmap(dragBitmap, 0, dragY - offsetInRow, dragPaint);
        }
    }
}
