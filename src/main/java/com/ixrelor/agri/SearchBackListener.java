package com.ixrelor.agri;

import android.view.View;

/** Title bar return button: closes the search screen. */
class SearchBackListener implements View.OnClickListener {
    private final SearchHotActivity act;

    SearchBackListener(SearchHotActivity act) {
        this.act = act;
    }

    @Override
    public void onClick(View v) {
        act.finish();
    }
}
