package com.ixrelor.agri.activity.news;

import android.view.View;

/** The contact line of NewsActivity's no-permission layer: dials the account manager. */
class NoPermissionClickListener implements View.OnClickListener {
    private final NewsActivity act;

    NoPermissionClickListener(NewsActivity act) {
        this.act = act;
    }

    @Override
    public void onClick(View v) {
        TelephoneClickListener.dial(act);
    }
}
