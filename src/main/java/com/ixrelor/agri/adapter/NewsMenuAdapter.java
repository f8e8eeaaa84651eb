/*
 * Expandable list of sites, each with exactly one child row holding a grid of product chips. The
 * grid is rebuilt on every bind. A site's products come from the map by site id. A chip is marked
 * when its class name equals the current trimmed text of productNameView. A tap dismisses the
 * popup, reports the product and redraws, so the marks are worked out again from that view.
 */
package com.ixrelor.agri.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixrelor.agri.R;
import com.ixrelor.agri.db.DensityUtil;
import com.ixrelor.agri.model.ProductInfo;
import com.ixrelor.agri.model.SiteInfo;
import com.ixrelor.agri.view.MyGridLayout;

import java.util.HashMap;
import java.util.List;

/**
 * The old news screen's product menu: one group per site (name and arrow, as in
 * SiteExpandableAdapter2) whose single child row is a grid of the site's products, keyed by
 * site id. The product named in productNameView is marked; a tap on a product closes the popup
 * and reports it. Sites and products are the screen's own collections, filtered in place.
 */
public class NewsMenuAdapter extends BaseExpandableListAdapter {

    public interface ProductSelectListener {
        void onProductSelected(ProductInfo product);
    }

    public int selectedGroupPosition = -1;
    public int selectedChildPosition = -1;

    private final Activity activity;
    private final List<SiteInfo> sites;
    private final HashMap<String, List<ProductInfo>> productsBySite;
    private final TextView productNameView;
    private final PopupWindow popup;
    private final ProductSelectListener listener;

    public NewsMenuAdapter(Activity activity, List<SiteInfo> sites, HashMap<String, List<ProductInfo>> productsBySite,
            TextView productNameView, PopupWindow popup, ProductSelectListener listener) {
        this.activity = activity;
        this.sites = sites;
        this.productsBySite = productsBySite;
        this.productNameView = productNameView;
        this.popup = popup;
        this.listener = listener;
    }

    private List<ProductInfo> products(int groupPosition) {
        // Gives null when the map has no entry for the site's id; an index past the sites still
        // throws here.
        return productsBySite.get(sites.get(groupPosition).getSiteId());
    }

    /** The product at this place of the site's grid, or null. */
    public ProductInfo getProduct(int groupPosition, int childPosition) {
        // Bounds are checked so that out-of-range places give null instead of throwing. For
        // example, with 3 sites, groupPosition 3 returns null. Negative positions are not guarded.
        List<ProductInfo> products = groupPosition < sites.size() ? products(groupPosition) : null;
        return products == null || childPosition >= products.size() ? null : products.get(childPosition);
    }

    @Override
    public int getGroupCount() {
        return sites.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every site has one child even with no products; its view is then an empty grid.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return sites.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // The child is the site's whole product list, not one product; childPosition is ignored.
        return products(groupPosition);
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
        // Ids are positions over lists filtered in place, so they cannot be stable.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.site_list_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.site_title)).setText(sites.get(groupPosition).getSiteName());
        ((ImageView) convertView.findViewById(R.id.priceArrowI))
                .setImageResource(isExpanded ? R.drawable.ic_xiajiantou : R.drawable.ic_youjiantou);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.news_child_item, parent, false);
        }
        MyGridLayout grid = (MyGridLayout) convertView.findViewById(R.id.newsGrid);
        // A recycled row may still hold another site's chips, so they are cleared before any early
        // return.
        grid.removeAllViews();
        List<ProductInfo> products = products(groupPosition);
        if (products == null) {
            return convertView;
        }
        // One 15 dp step sets both the grid spacing and the padding. If it converts to 30 px, the
        // chip padding is 15 px left and right and 10 px top and bottom.
        int gap = DensityUtil.dip2px(activity, 15);
        // Without a name view, chosen is "", so only a product whose class name is empty would be
        // marked.
        String chosen = productNameView == null ? "" : productNameView.getText().toString().trim();
        for (int i = 0; i < products.size(); i++) {
            final ProductInfo product = products.get(i);
            TextView chip = new TextView(activity);
            chip.setLayoutParams(new MyGridLayout.GridLayoutParams(gap, gap));
            chip.setGravity(Gravity.CENTER);
            chip.setSingleLine(true);
            chip.setEllipsize(TextUtils.TruncateAt.END);
            chip.setTextSize(16);
            chip.setPadding(gap / 2, gap / 3, gap / 2, gap / 3);
            chip.setTextColor(Color.parseColor("#666666"));
            chip.setText(product.getClassName());
            // The match is exact text equality, so every product sharing the chosen class name is
            // marked.
            chip.setBackgroundResource(chosen.equals(product.getClassName())
                    ? R.drawable.ic_bg_order_check_view : R.drawable.ic_bg_order_uncheck_view);
            chip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup is dismissed only while it is showing, so a tap after it closes
                    // still reports the product.
                    if (popup != null && popup.isShowing()) {
                        popup.dismiss();
                    }
                    if (listener != null) {
                        listener.onProductSelected(product);
                    }
                    // Redrawing rebuilds every grid, so the mark follows whatever productNameView
                    // holds after the listener ran.
                    notifyDataSetChanged();
                }
            });
            grid.addView(chip);
        }
        return convertView;
    }
}
