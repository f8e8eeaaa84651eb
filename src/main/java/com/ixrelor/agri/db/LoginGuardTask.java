package com.ixrelor.agri.db;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.ixrelor.agri.R;
import com.ixrelor.agri.activity.login.LoginActivity;

/**
 * Login gate over a view: while logged out, a tap on the view calls toLogin(); once logged in
 * that tap goes. Screens extend checkLogin for what else depends on the login.
 */
public class LoginGuardTask {
    private final Context context;
    private final View view;

    public LoginGuardTask(Context context, View view) {
        this.context = context;
        this.view = view;
    }

    public void checkLogin(boolean isLogined) {
        if (view == null) {
            return;
        }
        if (!isLogined) {
            View.OnClickListener toLogin = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toLogin();
                }
            };
            view.setTag(R.id.login_guard, toLogin);
            view.setOnClickListener(toLogin);
        } else if (view.getTag(R.id.login_guard) != null) {
            view.setTag(R.id.login_guard, null);
            view.setOnClickListener(null);
            view.setClickable(false);
        }
    }

    public void toLogin() {
        context.startActivity(new Intent(context, LoginActivity.class));
    }
}
