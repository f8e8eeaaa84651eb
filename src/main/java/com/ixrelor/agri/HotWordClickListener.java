/*
 * Fills the screen's search box with the tapped hot word, then runs the screen's own search-button
 * listener with the button view, as if that button had been tapped.
 */
package com.ixrelor.agri;

import android.view.View;
import android.widget.AdapterView;

/** A hot word: it goes into the search box and is searched. */
class HotWordClickListener implements AdapterView.OnItemClickListener {
    private final SearchHotActivity act;

    HotWordClickListener(SearchHotActivity act) {
        this.act = act;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object word = parent.getItemAtPosition(position);
        // A null item leaves both the box and the search untouched.
        if (word == null) {
            return;
        }
        act.searchInput.setText(word.toString());
        act.searchInput.setSelection(act.searchInput.length());
        act.clickListener.onClick(act.findViewById(R.id.btnSearch));
    }
}
