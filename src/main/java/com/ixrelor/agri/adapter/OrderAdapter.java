package com.ixrelor.agri.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrelor.agri.R;
import com.ixrelor.agri.activity.found.FoundAndOrderActivity;
import com.ixrelor.agri.model.ProductGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * The cart of the find-and-order screen: one group per ProductGroup (its name) with a row per
 * product id. In mode 1 (edit) every row has a check mark and a tap checks or unchecks
 * "group--product"; in mode 0 rows are plain. The screen's edit button label is its own mode
 * flag, so the adapter only follows setMode.
 */
public class OrderAdapter extends BaseExpandableListAdapter {

    public static final int MODE_NORMAL = 0, MODE_EDIT = 1;

    private final FoundAndOrderActivity activity;
    private ArrayList<ProductGroup> groups;
    private int mode = MODE_NORMAL;
    private ArrayList<String> checkedIds = new ArrayList<String>();

    public OrderAdapter(FoundAndOrderActivity activity, ArrayList<ProductGroup> groups, TextView editButton) {
        this.activity = activity;
        this.groups = groups;
    }

    public void setMode(int mode) {
        this.mode = mode;
        notifyDataSetChanged();
    }

    public void setCheckedIds(ArrayList<String> checkedIds) {
        this.checkedIds = checkedIds == null ? new ArrayList<String>() : checkedIds;
        notifyDataSetChanged();
    }

    public ArrayList<String> getCheckedIds() {
        return checkedIds;
    }

    public void setGroups(ArrayList<ProductGroup> groups) {
        this.groups = groups;
        notifyDataSetChanged();
    }

    private List<?> products(int groupPosition) {
        List<?> products = groups.get(groupPosition).getProducts();
        return products == null ? new ArrayList<Object>() : products;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return products(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition).getName();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return products(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return mode == MODE_EDIT;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.found_order_item1, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.textView)).setText((String) getGroup(groupPosition));
        convertView.findViewById(R.id.arrowI).setVisibility(View.GONE);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_found_product, parent, false);
        }
        Object product = getChild(groupPosition, childPosition);
        final String id = groups.get(groupPosition).getName() + "--" + ProductAdapter.productId(product);
        ((TextView) convertView.findViewById(R.id.foundProductName)).setText(ProductAdapter.productName(product));
        ImageView check = (ImageView) convertView.findViewById(R.id.foundProductCheck);
        check.setVisibility(mode == MODE_EDIT ? View.VISIBLE : View.GONE);
        check.setImageResource(checkedIds.contains(id) ? R.drawable.ic_product_checked_l : R.drawable.ic_product_uncheck_l);
        convertView.setOnClickListener(mode != MODE_EDIT ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!checkedIds.remove(id)) {
                    checkedIds.add(id);
                }
                notifyDataSetChanged();
            }
        });
        convertView.setClickable(mode == MODE_EDIT);
        return convertView;
    }
}
