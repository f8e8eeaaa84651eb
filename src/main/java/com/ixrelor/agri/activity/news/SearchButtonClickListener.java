package com.ixrelor.agri.activity.news;

import android.text.TextUtils;
import android.view.View;

import com.ixrelor.agri.R;
import com.ixrelor.agri.model.ProductInfo;
import com.ixrelor.agri.model.SiteInfo;

import java.util.ArrayList;
import java.util.List;

/** "搜索" in NewsActivity's product menu: keeps the products whose name holds the text. */
class SearchButtonClickListener implements View.OnClickListener {
    private final NewsActivity act;
    private final View menuContentView;

    SearchButtonClickListener(NewsActivity act, View menuContentView) {
        this.act = act;
        this.menuContentView = menuContentView;
    }

    @Override
    public void onClick(View v) {
        filter(act, menuContentView);
    }

    /**
     * Rebuilds sites / productsBySite from the full copies with the products whose class name
     * contains the search text; no match shows "no result" (1) in the menu's error container.
     * An empty text changes nothing.
     */
    static void filter(NewsActivity act, View menuContentView) {
        String search = act.searchEdit.getText().toString().trim();
        if (TextUtils.isEmpty(search)) {
            return;
        }
        act.hiddenSoftInput(act.searchButton);
        act.sites.clear();
        act.productsBySite.clear();
        for (SiteInfo site : act.sitesCopy) {
            List<ProductInfo> products = act.productsBySiteCopy.get(site.getSiteId());
            List<ProductInfo> matches = new ArrayList<ProductInfo>();
            for (int i = 0; products != null && i < products.size(); i++) {
                String name = products.get(i).getClassName();
                if (name != null && name.contains(search)) {
                    matches.add(products.get(i));
                }
            }
            if (!matches.isEmpty()) {
                act.sites.add(site);
                act.productsBySite.put(site.getSiteId(), matches);
            }
        }
        act.menuAdapter.notifyDataSetChanged();
        View errorContainer = menuContentView.findViewById(R.id.errorContainer);
        if (act.sites.isEmpty()) {
            act.actualView.setVisibility(View.GONE);
            act.showErrorLayout(errorContainer, null, 1);
        } else {
            act.actualView.setVisibility(View.VISIBLE);
            errorContainer.setVisibility(View.GONE);
            for (int i = 0; i < act.sites.size(); i++) {
                act.actualView.expandGroup(i);
            }
        }
    }
}
