package com.ixrelor.agri;

import android.view.View;

/** Title bar return button: closes the push settings. */
class BackClickListener implements View.OnClickListener {
    private final NotificationSettingsActivity act;

    BackClickListener(NotificationSettingsActivity act) {
        this.act = act;
    }

    @Override
    public void onClick(View v) {
        act.finish();
    }
}
