package com.ixrelor.agri.activity.news;

import android.view.View;

import com.ixrelor.agri.InitApp;

/** "取消" in NewsActivity's logout dialog: just closes it. */
class LogoutCancelListener implements View.OnClickListener {
    LogoutCancelListener(NewsActivity act) {
    }

    @Override
    public void onClick(View v) {
        InitApp.dismissDialog();
    }
}
