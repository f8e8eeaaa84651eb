/*
 * Turns a tap on a catalogue row into a start of CatalogueProductListActivity, passing the row's
 * site id and class id.
 */
package com.ixrelor.agri;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.ixrelor.agri.list.CatalogueProductListActivity;
import com.ixrelor.agri.model.BigClass;

/** A big class of the catalogue: the product list of its site opens. */
class CatalogueItemClickListener implements AdapterView.OnItemClickListener {
    private final ProductCatalogueActivity act;

    CatalogueItemClickListener(ProductCatalogueActivity act) {
        this.act = act;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions outside act.items, and rows holding anything other than a BigClass, are
        // ignored, so such taps start nothing.
        if (position < 0 || position >= act.items.size() || !(act.items.get(position) instanceof BigClass)) {
            return;
        }
        BigClass bigClass = (BigClass) act.items.get(position);
        Intent intent = new Intent(act, CatalogueProductListActivity.class);
        intent.putExtra("siteId", bigClass.getSiteId());
        intent.putExtra("name", bigClass.getId());
        intent.putExtra("classid", bigClass.getId());
        act.startActivity(intent);
    }
}
