/*
 * A menu click handler that launches the catalogue screen through the activity it was built with.
 */
package com.ixrelor.agri.tabnav;

import android.content.Intent;
import android.view.View;

import com.ixrelor.agri.ProductCatalogueActivity;

/** Menu "more products": opens the product catalogue of the site. */
class MoreButtonClickListener implements View.OnClickListener {
	private final MainTabActivity act;

	MoreButtonClickListener(MainTabActivity act) {
		this.act = act;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(act, ProductCatalogueActivity.class);
		// The site id goes as the string "5", not as an int extra.
		intent.putExtra("siteId", "5");
		act.startActivity(intent);
	}
}
