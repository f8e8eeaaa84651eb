package com.ixrelor.agri.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrelor.agri.InitApp;
import com.ixrelor.agri.R;
import com.ixrelor.agri.activity.found.FoundAndOrderActivity;
import com.ixrelor.agri.model.ProductGroup;
import com.ixrelor.agri.view.BadgeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * The product list of the find-and-order screen: one group per ProductGroup (its name) with a
 * row per product. A tap on a row puts "group--product" into the cart selection or takes it out;
 * the badge on the cart button shows the count, a copy of the product's name flies to the cart,
 * and the cart drawer shows its login, product or empty panel. A product is a ProductItem (its
 * pid is the id) or its id as a String.
 */
public class ProductAdapter extends ProductGroupAdapter {

    private final BadgeView badge;
    private final View orderView;
    private final RelativeLayout contentLayout;
    private final RelativeLayout productPanel, cartPanel, emptyPanel, loginPanel;
    private final Set<Integer> expandedGroups = new HashSet<Integer>();

    public ProductAdapter(FoundAndOrderActivity activity, ArrayList<ProductGroup> groups, BadgeView badge, View orderView,
            RelativeLayout contentLayout, RelativeLayout productPanel, RelativeLayout cartPanel,
            RelativeLayout emptyPanel, RelativeLayout loginPanel) {
        super(activity, groups);
        this.badge = badge;
        this.orderView = orderView;
        this.contentLayout = contentLayout;
        this.productPanel = productPanel;
        this.cartPanel = cartPanel;
        this.emptyPanel = emptyPanel;
        this.loginPanel = loginPanel;
    }

    public void setSelectedIds(ArrayList<String> selectedIds) {
        check(selectedIds);
    }

    public ArrayList<String> getSelectedIds() {
        return checkedIds;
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

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    void bindGroup(View row, boolean isExpanded) {
        ((ImageView) row.findViewById(R.id.arrowI))
                .setImageResource(isExpanded ? R.drawable.ic_found_on : R.drawable.ic_found_under);
    }

    @Override
    void bindChild(View row, final String id) {
        final TextView nameView = (TextView) row.findViewById(R.id.foundProductName);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkedIds.remove(id)) {
                    selectionChanged();
                } else {
                    checkedIds.add(id);
                    selectionChanged();
                    flyToCart(nameView);
                }
                notifyDataSetChanged();
            }
        });
    }

    private void selectionChanged() {
        if (checkedIds.isEmpty()) {
            badge.hide();
        } else {
            badge.setText("" + checkedIds.size());
            badge.show();
        }
        boolean login = !((InitApp) activity.getApplication()).isLogin();
        loginPanel.setVisibility(login ? View.VISIBLE : View.GONE);
        productPanel.setVisibility(!login && !checkedIds.isEmpty() ? View.VISIBLE : View.GONE);
        emptyPanel.setVisibility(!login && checkedIds.isEmpty() ? View.VISIBLE : View.GONE);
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
