/*
 * A dialog that keeps the activity it was opened from. Once its layout is set, its two views are
 * bound to onClick, which closes the dialog and, for one of them, starts the push settings screen
 * from that activity.
 */
package com.ixrelor.agri.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.ButterKnife;

import com.ixrelor.agri.R;
import com.ixrelor.agri.activity.account.PushSettingActivity;

/**
 * Shown after a reminder is switched on: it leads to the push settings (v_push_set) or closes
 * (iv_close). PushSettingDialog_ViewBinding wires both to onClick.
 */
public class PushSettingDialog extends Dialog {

    private final Activity activity;

    public PushSettingDialog(Activity activity) {
        super(activity, R.style.AppDialog);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_push_setting);
        setCanceledOnTouchOutside(true);
        // Binding looks up ids in the inflated layout, so it must follow setContentView, or it
        // finds no views.
        ButterKnife.bind(this);
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.v_push_set:
                dismiss();
                activity.startActivity(new Intent(activity, PushSettingActivity.class));
                break;
            case R.id.iv_close:
                dismiss();
                break;
            default:
                break;
        }
    }
}
