/*
 * Applies the permitted-products reply to NewsActivity. A code 0 body is stored raw and then
 * parsed into act.sites. After that the expandable menu is refreshed, each group's fold state is
 * restored from SiteDao, and checkPermission runs last. Any exception, including a body that is
 * not JSON, is only printed.
 */
package com.ixrelor.agri.activity.news;

import com.android.volley.Response;
import com.ixrelor.agri.db.PrefsUtil;
import com.ixrelor.agri.event.LogoutEvent;
import com.ixrelor.agri.model.SiteInfo;
import com.ixrelor.agri.util.SiteDao;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Reply of NewsActivity's permitted products: code 0 is stored as USER_PERMISSION_KEY3 and rebuilds
 * the product menu (saved folds kept) and the permission layer; 1011/1012 end the login.
 */
class UserPowersListener implements Response.Listener<String> {
    private final NewsActivity act;

    UserPowersListener(NewsActivity act) {
        this.act = act;
    }

    @Override
    public void onResponse(String response) {
        try {
            JSONObject json = new JSONObject(response);
            String code = json.optString("code");
            if ("0".equals(code)) {
                // The body is stored before parseSites runs, so it is already saved even if
                // parsing then throws.
                PrefsUtil.putString(act, "USER_PRIVATE_DATA", "USER_PERMISSION_KEY3", response);
                act.parseSites(response);
                act.menuAdapter.notifyDataSetChanged();
                // Group index i of actualView is taken to be act.sites index i. A site with no
                // saved row, or whose saved collapsed value is not 1, is expanded. Example: if the
                // second site was saved with collapsed 1, group 1 collapses and the other groups
                // expand.
                HashMap<String, SiteInfo> folds = new SiteDao(act).getSiteMap();
                for (int i = 0; i < act.sites.size(); i++) {
                    SiteInfo saved = folds.get(act.sites.get(i).getSiteId());
                    if (saved != null && saved.getCollapsed() == 1) {
                        act.actualView.collapseGroup(i);
                    } else {
                        act.actualView.expandGroup(i);
                    }
                }
                act.checkPermission();
            } else if ("1011".equals(code) || "1012".equals(code)) {
                act.clearUserCache(act);
                EventBus.getDefault().post(new LogoutEvent(json.optString("msg")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
