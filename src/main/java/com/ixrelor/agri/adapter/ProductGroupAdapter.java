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
import com.ixrelor.agri.model.ProductItem;

import java.util.ArrayList;
import java.util.List;

/**
 * What the two lists of the find-and-order screen (ProductAdapter, OrderAdapter) share: one group
 * per ProductGroup, its name in a found_order_item1 row, with a row per product
 * (item_found_product): the product's name and a check mark that shows whether
 * "group--product" is among checkedIds. A product is a ProductItem (its pid is the id) or its id
 * as a String. Each list adds its group arrow and what a row does.
 */
abstract class ProductGroupAdapter extends BaseExpandableListAdapter {

    final FoundAndOrderActivity activity;
    ArrayList<ProductGroup> groups;
    /** The ids whose rows show the check mark: the products list's cart selection, the cart's checked rows. */
    ArrayList<String> checkedIds = new ArrayList<String>();

    ProductGroupAdapter(FoundAndOrderActivity activity, ArrayList<ProductGroup> groups) {
        this.activity = activity;
        this.groups = groups;
    }

    /** Takes ids (none for null) as the checked ones and shows them. */
    void check(ArrayList<String> ids) {
        this.checkedIds = ids == null ? new ArrayList<String>() : ids;
        notifyDataSetChanged();
    }

    static String productId(Object product) {
        return product instanceof ProductItem ? String.valueOf(((ProductItem) product).getPid()) : String.valueOf(product);
    }

    /** A ProductItem's name; for an id (a cart row), the name of the screen's product of that id. */
    String productName(Object product) {
        if (product instanceof ProductItem) {
            return ((ProductItem) product).getName();
        }
        for (ProductGroup group : activity.productGroups) {
            for (ProductItem item : group.getProducts()) {
                if (productId(item).equals(product)) {
                    return item.getName();
                }
            }
        }
        return String.valueOf(product);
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

    /** The group's name. */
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
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.found_order_item1, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.textView)).setText((String) getGroup(groupPosition));
        bindGroup(convertView, isExpanded);
        return convertView;
    }

    /** The group row's arrow (R.id.arrowI). */
    abstract void bindGroup(View row, boolean isExpanded);

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_found_product, parent, false);
        }
        Object product = getChild(groupPosition, childPosition);
        String id = groups.get(groupPosition).getName() + "--" + productId(product);
        ((TextView) convertView.findViewById(R.id.foundProductName)).setText(productName(product));
        ((ImageView) convertView.findViewById(R.id.foundProductCheck)).setImageResource(
                checkedIds.contains(id) ? R.drawable.ic_product_checked_l : R.drawable.ic_product_uncheck_l);
        bindChild(convertView, id);
        return convertView;
    }

    /** What the product row of id shows besides its name and check mark, and what a tap on it does. */
    abstract void bindChild(View row, String id);
}
