package com.ixrelor.agri.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrelor.agri.InitApp;
import com.ixrelor.agri.R;
import com.ixrelor.agri.activity.found.FoundAndOrderActivity;
import com.ixrelor.agri.model.ProductGroup;
import com.ixrelor.agri.model.ProductItem;
import com.ixrelor.agri.view.BadgeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The product list of the find-and-order screen: one group per ProductGroup (its name) with a
 * row per product. A tap on a row puts "group--product" into the cart selection or takes it out;
 * the badge on the cart button shows the count, a copy of the product's name flies to the cart,
 * and the cart drawer shows its login, product or empty panel. A product is a ProductItem (its
 * pid is the id) or its id as a String.
 */
public class ProductAdapter extends BaseExpandableListAdapter {

    private final FoundAndOrderActivity activity;
    private final ArrayList<ProductGroup> groups;
    private final BadgeView badge;
    private final View orderView;
    private final RelativeLayout contentLayout;
    private final RelativeLayout productPanel, cartPanel, emptyPanel, loginPanel;
    private ArrayList<String> selectedIds = new ArrayList<String>();
    private final Set<Integer> expandedGroups = new HashSet<Integer>();

    public ProductAdapter(FoundAndOrderActivity activity, ArrayList<ProductGroup> groups, BadgeView badge, View orderView,
            RelativeLayout contentLayout, RelativeLayout productPanel, RelativeLayout cartPanel,
            RelativeLayout emptyPanel, RelativeLayout loginPanel) {
        this.activity = activity;
        this.groups = groups;
        this.badge = badge;
        this.orderView = orderView;
        this.contentLayout = contentLayout;
        this.productPanel = productPanel;
        this.cartPanel = cartPanel;
        this.emptyPanel = emptyPanel;
        this.loginPanel = loginPanel;
    }

    public void setSelectedIds(ArrayList<String> selectedIds) {
        this.selectedIds = selectedIds == null ? new ArrayList<String>() : selectedIds;
        notifyDataSetChanged();
    }

    public ArrayList<String> getSelectedIds() {
        return selectedIds;
    }

    /** Whether each group (by position) is expanded; one entry per group. */
    public HashMap<Integer, Boolean> getExpandedStates() {
        HashMap<Integer, Boolean> states = new HashMap<Integer, Boolean>();
        for (int i = 0; i < groups.size(); i++) {
            states.put(i, expandedGroups.contains(i));
        }
        return states;
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        expandedGroups.add(groupPosition);
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        expandedGroups.remove(groupPosition);
    }

    static String productId(Object product) {
        return product instanceof ProductItem ? String.valueOf(((ProductItem) product).getPid()) : String.valueOf(product);
    }

    static String productName(Object product) {
        return product instanceof ProductItem ? ((ProductItem) product).getName() : String.valueOf(product);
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
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.found_order_item1, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.textView)).setText((String) getGroup(groupPosition));
        ((ImageView) convertView.findViewById(R.id.arrowI))
                .setImageResource(isExpanded ? R.drawable.ic_found_on : R.drawable.ic_found_under);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_found_product, parent, false);
        }
        Object product = getChild(groupPosition, childPosition);
        final String id = groups.get(groupPosition).getName() + "--" + productId(product);
        final TextView nameView = (TextView) convertView.findViewById(R.id.foundProductName);
        nameView.setText(productName(product));
        ((ImageView) convertView.findViewById(R.id.foundProductCheck)).setImageResource(
                selectedIds.contains(id) ? R.drawable.ic_product_checked_l : R.drawable.ic_product_uncheck_l);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedIds.remove(id)) {
                    selectionChanged();
                } else {
                    selectedIds.add(id);
                    selectionChanged();
                    flyToCart(nameView);
                }
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    private void selectionChanged() {
        if (selectedIds.isEmpty()) {
            badge.hide();
        } else {
            badge.setText("" + selectedIds.size());
            badge.show();
        }
        boolean login = !((InitApp) activity.getApplication()).isLogin();
        loginPanel.setVisibility(login ? View.VISIBLE : View.GONE);
        productPanel.setVisibility(!login && !selectedIds.isEmpty() ? View.VISIBLE : View.GONE);
        emptyPanel.setVisibility(!login && selectedIds.isEmpty() ? View.VISIBLE : View.GONE);
        cartPanel.setVisibility(View.GONE);
    }

    /** A copy of the name moves from the row to the cart button over the content layout. */
    private void flyToCart(TextView from) {
        if (contentLayout == null || orderView == null) {
            return;
        }
        int[] content = new int[2], start = new int[2], end = new int[2];
        contentLayout.getLocationInWindow(content);
        from.getLocationInWindow(start);
        orderView.getLocationInWindow(end);
        final TextView copy = new TextView(activity);
        copy.setText(from.getText());
        copy.setTextColor(from.getCurrentTextColor());
        copy.setX(start[0] - content[0]);
        copy.setY(start[1] - content[1]);
        contentLayout.addView(copy);
        copy.animate().x(end[0] - content[0]).y(end[1] - content[1]).alpha(0.2f).setDuration(500)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        contentLayout.removeView(copy);
                    }
                });
    }
}
