package com.ixrelor.agri.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ixrelor.agri.adapter.DragChannelAdapter;

/**
 * The column-order list. A long press on a row (not row 0, "全部") lifts it: a picture of the
 * row follows the finger while its place stays empty, and passing over another row moves the
 * column there (DragChannelAdapter.moveItemAndRefresh). On release the row drops into place and,
 * when the order changed, the adapter tells the screen to save it (sendRefreshMessage). The
 * lifting and carrying is DragReorder's; here a row is carried up and down only, its picture
 * at the list's left edge and the finger kept within the list, which scrolls near its edges.
 */
public class DragListView extends ListView {

    private final DragReorder reorder = new DragReorder(this) {
        @Override
        boolean hasReorderAdapter() {
            return dragAdapter() != null;
        }

        @Override
        boolean superDispatchTouchEvent(MotionEvent ev) {
            return DragListView.super.dispatchTouchEvent(ev);
        }

        @Override
        void lift(int position) {
            DragChannelAdapter adapter = dragAdapter();
            adapter.setDragging(false);
            adapter.setDragPosition(position);
            adapter.notifyDataSetChanged();
        }

        @Override
        void move(int from, int to) {
            DragChannelAdapter adapter = dragAdapter();
            adapter.moveItemAndRefresh(from, to);
            adapter.setDragPosition(to);
        }

        @Override
        void drop(boolean moved) {
            DragChannelAdapter adapter = dragAdapter();
            adapter.setDragPosition(INVALID_POSITION);
            adapter.notifyDataSetChanged();
            if (moved) {
                adapter.sendRefreshMessage();
            }
        }

        @Override
        float carriedX(MotionEvent ev) {
            return getWidth() / 2;
        }

        @Override
        float carriedY(MotionEvent ev) {
            return Math.max(0, Math.min(ev.getY(), getHeight()));
        }

        @Override
        void carried(float x, float y) {
            // Near an edge the list scrolls on, so a row can be carried past the screen.
            int edge = getHeight() / 8;
            if (y < edge) {
                smoothScrollBy(-edge / 2, 50);
            } else if (y > getHeight() - edge) {
                smoothScrollBy(edge / 2, 50);
            }
        }

        @Override
        float pictureLeft(float x, float offset) {
            return 0;
        }
    };

    public DragListView(Context context) {
        this(context, null);
    }

    public DragListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private DragChannelAdapter dragAdapter() {
        ListAdapter adapter = getAdapter();
        return adapter instanceof DragChannelAdapter ? (DragChannelAdapter) adapter : null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return reorder.dispatchTouchEvent(ev);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        reorder.dispatchDraw(canvas);
    }
}
