/*
 * Binds BindLoginActivity's four view fields and routes clicks on the login button and the phone
 * text to its onClick; unbind undoes all of it. The constructor looks up each id in the source
 * view and fails if a view is missing or has the wrong type. unbind clears the fields and
 * listeners and can succeed only once.
 */
package com.ixrelor.agri.activity.login;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixrelor.agri.R;
import com.ixrelor.agri.view.ClearEditText;

public class BindLoginActivity_ViewBinding implements Unbinder {
    /**
     * Kept so unbind can clear the activity's fields. Setting it to null there marks the binding
     * as cleared.
     */
    private BindLoginActivity target;

    /**
     * The views that carry click listeners, kept so unbind can remove them.
     */
    private View loginView;
    private View phoneView;

    @UiThread
    public BindLoginActivity_ViewBinding(BindLoginActivity target) {
        // Uses the activity's decor view as the source, so the content view must already be set.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public BindLoginActivity_ViewBinding(final BindLoginActivity target, View source) {
        this.target = target;

        target.accountCET = Utils.findRequiredViewAsType(source, R.id.cet_account, "field 'accountCET'", ClearEditText.class);
        target.passwordCET = Utils.findRequiredViewAsType(source, R.id.cet_password, "field 'passwordCET'", ClearEditText.class);
        // One lookup serves both the loginB field and the click listener. The description string
        // names both uses for the error message.
        View view = Utils.findRequiredView(source, R.id.b_login, "field 'loginB' and method 'onClick'");
        target.loginB = Utils.castView(view, R.id.b_login, "field 'loginB'", Button.class);
        loginView = view;
        // DebouncingOnClickListener ignores rapid repeat clicks until its posted re-enable runs,
        // then forwards the click to onClick.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_phone, "field 'phoneTV' and method 'onClick'");
        target.phoneTV = Utils.castView(view, R.id.tv_phone, "field 'phoneTV'", TextView.class);
        phoneView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        BindLoginActivity target = this.target;
        // A second unbind throws, because the first one set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.accountCET = null;
        target.passwordCET = null;
        target.loginB = null;
        target.phoneTV = null;

        // Removing the listeners stops the views from holding the activity through the click
        // closures.
        loginView.setOnClickListener(null);
        loginView = null;
        phoneView.setOnClickListener(null);
        phoneView = null;
    }
}
