package com.ixrelor.agri.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixrelor.agri.R;
import com.ixrelor.agri.activity.business.PublishBusinessNewsActivity;

import java.util.List;

/**
 * The choices of the publish screen's product or area dialog, one of them marked as chosen.
 * An item is a name or "name--id"; the row shows the name.
 */
public class ProductListAdapter extends BaseAdapter {

    private final PublishBusinessNewsActivity activity;
    private final List<String> items;
    private String selectedItem;

    public ProductListAdapter(PublishBusinessNewsActivity activity, List<String> items) {
        this.activity = activity;
        this.items = items;
    }

    /** The chosen item, given as the full item or its name. */
    public void setSelectedItem(String selectedItem) {
        this.selectedItem = selectedItem;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_product_list, parent, false);
        }
        String item = items.get(position);
        String name = item.split("--")[0];
        boolean chosen = selectedItem != null && (selectedItem.equals(item) || selectedItem.equals(name));
        TextView nameView = (TextView) convertView.findViewById(R.id.productListName);
        nameView.setText(name);
        nameView.setSelected(chosen);
        convertView.findViewById(R.id.productListCheck).setVisibility(chosen ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }
}
