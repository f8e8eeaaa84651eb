package com.ixrelor.agri.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView that asks its adapter, when the adapter is an ItemEnabledListener, whether a row
 * takes clicks.
 */
public class CustomListView extends ListView {

    /** Implemented by adapters whose rows can refuse clicks. */
    public interface ItemEnabledListener {
        boolean isItemEnabled(int position);
    }

    public CustomListView(Context context) {
        super(context);
    }

    public CustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean performItemClick(View view, int position, long id) {
        ListAdapter adapter = getAdapter();
        int row = position - getHeaderViewsCount();
        if (adapter instanceof android.widget.HeaderViewListAdapter) {
            adapter = ((android.widget.HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        if (adapter instanceof ItemEnabledListener && row >= 0 && row < adapter.getCount()
                && !((ItemEnabledListener) adapter).isItemEnabled(row)) {
            return false;
        }
        return super.performItemClick(view, position, id);
    }
}
