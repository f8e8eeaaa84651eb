/*
 * Text watcher for NewsActivity's product menu search box. Any text only restyles the search
 * button; filtering waits for the button or Enter. An emptied box undoes any filter by copying
 * sitesCopy and productsBySiteCopy back into the lists the menu adapter shows.
 */
package com.ixrelor.agri.activity.news;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.ixrelor.agri.R;

/**
 * Text of NewsActivity's product menu search: the button turns active while there is text; an
 * emptied box brings back every site and product, all unfolded.
 */
class SearchTextWatcher implements TextWatcher {
    private final NewsActivity act;
    private final View menuContentView;

    SearchTextWatcher(NewsActivity act, View menuContentView) {
        this.act = act;
        this.menuContentView = menuContentView;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (s.length() > 0) {
            // This returns without filtering, so typing alone never changes the product list.
            act.searchButton.setTextColor(Color.parseColor("#E04B49"));
            act.searchButton.setBackgroundResource(R.drawable.ic_bg_search_button_view);
            return;
        }
        act.searchButton.setTextColor(Color.parseColor("#BEBEBE"));
        act.searchButton.setBackgroundResource(R.drawable.ic_bg_search_myproduct_view);
        // The restore runs on every change that leaves the box empty, even when no search was
        // made.
        act.sites.clear();
        act.sites.addAll(act.sitesCopy);
        act.productsBySite.clear();
        act.productsBySite.putAll(act.productsBySiteCopy);
        act.menuAdapter.notifyDataSetChanged();
        // The list is shown and the no-result error hidden again, because a failed search swaps
        // them.
        act.actualView.setVisibility(View.VISIBLE);
        menuContentView.findViewById(R.id.errorContainer).setVisibility(View.GONE);
        // Groups are expanded after the adapter is notified, so each restored site index exists.
        for (int i = 0; i < act.sites.size(); i++) {
            act.actualView.expandGroup(i);
        }
    }
}
