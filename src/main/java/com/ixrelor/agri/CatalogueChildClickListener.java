/*
 * Opens CatalogueProductListActivity with the news list of one catalogue product, whose name and
 * id are fixed when the listener is built.
 */
package com.ixrelor.agri;

import android.content.Intent;
import android.view.View;

import com.ixrelor.agri.list.CatalogueProductListActivity;

/** A product of the catalogue: its news list opens (site, product name and class id). */
class CatalogueChildClickListener implements View.OnClickListener {
    private final ProductCatalogueActivity act;
    private final String childName;
    private final int childId;

    CatalogueChildClickListener(ProductCatalogueActivity act, String childName, int childId) {
        this.act = act;
        this.childName = childName;
        this.childId = childId;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(act, CatalogueProductListActivity.class);
        // siteId is read from the activity at click time, so it follows the site that is current
        // when the row is tapped, not when the listener was made.
        intent.putExtra("siteId", act.siteId);
        intent.putExtra("name", childName);
        // The class id is sent as a String.
        intent.putExtra("classid", String.valueOf(childId));
        act.startActivity(intent);
    }
}
