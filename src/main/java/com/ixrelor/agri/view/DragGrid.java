package com.ixrelor.agri.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.ixrelor.agri.adapter.ChannelGridAdapter;

/**
 * The column-order grid. A long press on a cell (not cell 0, "全部") lifts it: a picture of the
 * cell follows the finger while its place stays empty, and passing over another cell moves the
 * column there (ChannelGridAdapter.moveItem), so the adapter's list is always in the shown
 * order. On release the cell drops into its place. The lifting and carrying is DragReorder's.
 */
public class DragGrid extends GridView {

    private final DragReorder reorder = new DragReorder(this) {
        @Override
        boolean hasReorderAdapter() {
            return gridAdapter() != null;
        }

        @Override
        boolean superDispatchTouchEvent(MotionEvent ev) {
            return DragGrid.super.dispatchTouchEvent(ev);
        }

        @Override
        void lift(int position) {
            gridAdapter().setHidePosition(position);
        }

        @Override
        void move(int from, int to) {
            gridAdapter().moveItem(from, to);
        }

        @Override
        void drop(boolean moved) {
            gridAdapter().setHidePosition(INVALID_POSITION);
        }
    };

    public DragGrid(Context context) {
        this(context, null);
    }

    public DragGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private ChannelGridAdapter gridAdapter() {
        ListAdapter adapter = getAdapter();
        return adapter instanceof ChannelGridAdapter ? (ChannelGridAdapter) adapter : null;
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
