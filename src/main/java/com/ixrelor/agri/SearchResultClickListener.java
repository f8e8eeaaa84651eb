/*
 * Opens the article of a tapped search result by passing that row's id to the detail screen.
 */
package com.ixrelor.agri;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.ixrelor.agri.list.HistoryAdapter;

/** A search result: its article opens. */
class SearchResultClickListener implements AdapterView.OnItemClickListener {
    private final SearchHotActivity act;

    SearchResultClickListener(SearchHotActivity act) {
        this.act = act;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The next-page footer sits after the rows.
        if (position < 0 || position >= act.history.size()) {
            return;
        }
        Intent intent = new Intent(act, InfoDetailActivity.class);
        // The check above keeps position inside the history list, so it indexes the list directly;
        // the id comes from the row's JSON, not from the adapter's id argument.
        intent.putExtra("id", HistoryAdapter.field(act.history.get(position), "id"));
        act.startActivity(intent);
    }
}
