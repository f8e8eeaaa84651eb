/*
 * Feeds a list view from a shared list of favourite items, each drawn into the item_text_row
 * layout with a title, an optional detail line and a check box. Title and detail come from
 * HistoryAdapter.field with the key lists given to the constructor, so a subclass can reuse the
 * same rows with other keys. Delete mode is read from the activity's top_delete_btn each time a
 * row is drawn. The checked rows are those found in the list handed to setSelectedItems.
 */
package com.ixrelor.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.ixrelor.agri.FavChannelActivity;
import com.ixrelor.agri.R;
import com.ixrelor.agri.list.HistoryAdapter;

import java.util.LinkedList;
import java.util.List;

/**
 * The favourite channels: a row per channel with its name and product. While the screen's
 * delete box (R.id.top_delete_btn) is checked every row shows a check box, checked for the
 * items in the selection given to setSelectedItems (the screen's favItems).
 */
public class FavChannelAdapter extends BaseAdapter {

    private final Activity activity;
    private final List items;
    private final String[] titleKeys;
    private final String[] detailKeys;
    /**
     * Null until setSelectedItems is called; while it is null no row is shown checked.
     */
    private List selectedItems;

    public FavChannelAdapter(FavChannelActivity activity, LinkedList items) {
        this(activity, items, new String[] {"className", "classname", "name", "title"}, new String[] {"product"});
    }

    protected FavChannelAdapter(Activity activity, List items, String[] titleKeys, String[] detailKeys) {
        this.activity = activity;
        this.items = items;
        this.titleKeys = titleKeys;
        this.detailKeys = detailKeys;
    }

    /** The list of selected items, shared with the screen. */
    public void setSelectedItems(List selectedItems) {
        this.selectedItems = selectedItems;
        // Redraws at once so the visible rows pick up the new selection.
        notifyDataSetChanged();
    }

    private boolean inDeleteMode() {
        // Looked up on each call, so a box that is missing or is not a CompoundButton simply means
        // no delete mode.
        View box = activity.findViewById(R.id.top_delete_btn);
        return box instanceof CompoundButton && ((CompoundButton) box).isChecked();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id stops naming the same item once the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so every view state below is set again on each call and nothing
        // carries over from the row's previous item.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_text_row, parent, false);
        }
        Object item = items.get(position);
        // An empty title falls back to HistoryAdapter.title(item).
        String title = HistoryAdapter.field(item, titleKeys);
        ((TextView) convertView.findViewById(R.id.textRowTitle)).setText(title.length() > 0 ? title : HistoryAdapter.title(item));
        String detail = HistoryAdapter.field(item, detailKeys);
        TextView detailView = (TextView) convertView.findViewById(R.id.textRowDetail);
        detailView.setText(detail);
        // An empty detail is hidden with GONE so the row leaves no blank line for it.
        detailView.setVisibility(detail.length() > 0 ? View.VISIBLE : View.GONE);
        CheckBox check = (CheckBox) convertView.findViewById(R.id.textRowCheck);
        check.setVisibility(inDeleteMode() ? View.VISIBLE : View.GONE);
        check.setChecked(selectedItems != null && selectedItems.contains(item));
        return convertView;
    }
}
