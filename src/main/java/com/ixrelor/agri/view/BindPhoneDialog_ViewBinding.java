/*
 * Connects BindPhoneDialog to its layout by finding the required views, storing them in the
 * dialog's public fields and routing clicks on the code button, login button and close icon to the
 * dialog's onClick. unbind reverses all of this and may be called only once.
 */
package com.ixrelor.agri.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixrelor.agri.R;

public class BindPhoneDialog_ViewBinding implements Unbinder {
    private BindPhoneDialog target;

    private View codeView;
    private View loginView;
    private View closeView;

    @UiThread
    public BindPhoneDialog_ViewBinding(BindPhoneDialog target) {
        // With only a dialog, views are searched in its window's decor view, so the content must
        // already be set.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public BindPhoneDialog_ViewBinding(final BindPhoneDialog target, View source) {
        this.target = target;

        // A required view that is missing or of the wrong type makes the lookup throw, naming the
        // field in the message.
        target.phoneCET = Utils.findRequiredViewAsType(source, R.id.cet_phone, "field 'phoneCET'", ClearEditText.class);
        target.codeCET = Utils.findRequiredViewAsType(source, R.id.cet_code, "field 'codeCET'", ClearEditText.class);
        View view;
        view = Utils.findRequiredView(source, R.id.b_code, "field 'codeB' and method 'onClick'");
        target.codeB = Utils.castView(view, R.id.b_code, "field 'codeB'", Button.class);
        codeView = view;
        // Debouncing listeners drop a second tap that arrives straight after the first, so one
        // press cannot fire onClick twice.
        codeView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.b_login, "field 'loginB' and method 'onClick'");
        target.loginB = Utils.castView(view, R.id.b_login, "field 'loginB'", Button.class);
        loginView = view;
        loginView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });

        // The close icon gets only a click handler and no field in the dialog.
        view = Utils.findRequiredView(source, R.id.iv_close, "method 'onClick'");
        closeView = view;
        closeView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });


    }

    @Override
    @CallSuper
    public void unbind() {
        BindPhoneDialog target = this.target;
        // A second unbind call throws instead of clearing again, because target is nulled on the
        // first call.
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.phoneCET = null;
        target.codeCET = null;
        target.codeB = null;
        target.loginB = null;

        codeView.setOnClickListener(null);
        codeView = null;
        loginView.setOnClickListener(null);
        loginView = null;
        closeView.setOnClickListener(null);
        closeView = null;
    }
}
