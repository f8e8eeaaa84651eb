/*
 * Shows a dialog activity that cannot be dismissed by touching outside it, telling the user whom
 * to contact. The text is built from the contact name and phone stored in the USER_PRIVATE_DATA
 * preferences. The left button closes the dialog, and the right one opens the dialer with the
 * stored phone before closing.
 */
package com.ixrelor.agri.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixrelor.agri.R;
import com.ixrelor.agri.activity.BaseActivity;
import com.ixrelor.agri.db.PrefsUtil;

public class PermissionActivityDialog extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission_dialog);
        setupViews();
    }

    @Override
    protected Context getPageContext() {
        return this;
    }

    @Override
    protected String getPageName() {
        return "用户无权限";
    }

    private void setupViews() {

        this.setFinishOnTouchOutside(false);
        String userName = PrefsUtil.getString(this, "USER_PRIVATE_DATA",
                "PREF_CONTACT_NAME_KEY", "");
        String userTelPhone = PrefsUtil.getString(this,
                "USER_PRIVATE_DATA",
                "PREF_CONTACT_TEL_KEY", "");
        // When the stored name equals the hotline label, a fixed nationwide hotline line is shown.
        // Otherwise the manager's phone and name are shown, and a missing value appears as a
        // blank.
        String userPhoneMessage = "服务热线".equals(userName) ? "全国统一服务热线:400-555-0100" : ("客户经理:" + userTelPhone + "(" + userName + ")");
        ((TextView) findViewById(R.id.messageTextView)).setText(userPhoneMessage);
        findViewById(R.id.leftTextView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.rightTextView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 打开拨号界面
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + PrefsUtil.getString(PermissionActivityDialog.this,
                        "USER_PRIVATE_DATA",
                        "PREF_CONTACT_TEL_KEY", "4005550100")));
                // ACTION_DIAL only fills the number into the dialer, so no call permission is
                // needed. If no phone is stored, the dialer gets the built-in fallback number
                // instead.
                startActivity(intent);

                finish();
            }
        });
    }
}
