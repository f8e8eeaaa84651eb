package com.ixrelor.agri.activity.news;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.ixrelor.agri.db.PrefsUtil;

/** The contact line in NewsActivity's product menu: dials the account manager (else the hotline). */
class TelephoneClickListener implements View.OnClickListener {
    private final NewsActivity act;

    TelephoneClickListener(NewsActivity act) {
        this.act = act;
    }

    @Override
    public void onClick(View v) {
        dial(act);
    }

    /** Opens the dialler on the stored contact telephone, or 400-000-0000 when none is stored. */
    static void dial(NewsActivity act) {
        String tel = PrefsUtil.getString(act, "USER_PRIVATE_DATA", "PREF_CONTACT_TEL_KEY", "");
        act.startActivity(new Intent(Intent.ACTION_DIAL,
                Uri.parse("tel:" + (TextUtils.isEmpty(tel) ? "400-000-0000" : tel))));
    }
}
