package com.ixrelor.agri.activity.news;

import android.text.TextUtils;
import android.view.View;

import com.ixrelor.agri.db.NetworkUtil;
import com.ixrelor.agri.db.PrefsUtil;

/**
 * The product arrow of NewsActivity: for a logged-in user opens the product menu, checking the
 * token and refetching the permitted products; a second tap (or no login) closes it.
 */
class ProductWindowClickListener implements View.OnClickListener {
    private final NewsActivity act;

    ProductWindowClickListener(NewsActivity act) {
        this.act = act;
    }

    @Override
    public void onClick(View v) {
        String userId = PrefsUtil.getString(act, "USER_PRIVATE_DATA", "USER_ID_KEY", "");
        if (!act.menuPopup.isShowing() && !TextUtils.isEmpty(userId)) {
            act.requestTokenCheck();
            if (NetworkUtil.isNetworkAvailable(act)) {
                act.loadUserPowers();
            }
            act.menuPopup.showAsDropDown(v, 0, 30);
        } else {
            act.menuPopup.dismiss();
        }
    }
}
