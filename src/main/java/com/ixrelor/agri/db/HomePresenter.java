package com.ixrelor.agri.db;

import android.content.Context;

/** Keeps the home chart in step with the login: a user change while away marks it for reload. */
public class HomePresenter {

    /** The home screen's chart. */
    public interface ChartView {
        void markPendingRefresh();

        void onDataEmpty();
    }

    private final Context context;
    private ChartView view;
    private String pausedUser;

    public HomePresenter(Context context) {
        this.context = context;
    }

    public void attachView(ChartView view) {
        this.view = view;
    }

    /** Marks the chart for reload when another user (or none) is logged in than at pause(). */
    public void resume() {
        if (view != null && pausedUser != null && !pausedUser.equals(currentUser())) {
            view.markPendingRefresh();
        }
        pausedUser = null;
    }

    public void pause() {
        pausedUser = currentUser();
    }

    private String currentUser() {
        return PrefsUtil.getString(context, "USER_PRIVATE_DATA", "USER_ID_KEY", "");
    }
}
