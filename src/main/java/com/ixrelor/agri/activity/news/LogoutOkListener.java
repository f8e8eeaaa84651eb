/*
 * Click handler for the confirm button of NewsActivity's logout dialog. The dialog is closed
 * through InitApp's static dismissDialog.
 */
package com.ixrelor.agri.activity.news;

import android.content.Intent;
import android.view.View;

import com.ixrelor.agri.InitApp;
import com.ixrelor.agri.R;
import com.ixrelor.agri.activity.login.LoginActivity;

/** "重新登录" in NewsActivity's logout dialog: closes it and opens the login. */
class LogoutOkListener implements View.OnClickListener {
    private final NewsActivity act;

    LogoutOkListener(NewsActivity act) {
        this.act = act;
    }

    @Override
    public void onClick(View v) {
        InitApp.dismissDialog();
        act.startActivity(new Intent(act, LoginActivity.class));
        // NewsActivity is not finished, so it stays below the login screen, which slides in from
        // the right.
        act.overridePendingTransition(R.anim.in_from_right, R.anim.stay_screen);
    }
}
