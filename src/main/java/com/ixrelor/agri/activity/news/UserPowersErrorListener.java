package com.ixrelor.agri.activity.news;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixrelor.agri.db.LogUtil;

/** Failed permitted products of NewsActivity: the menu keeps the stored list. */
class UserPowersErrorListener implements Response.ErrorListener {
    UserPowersErrorListener(NewsActivity act) {
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        LogUtil.e("UserPowersErrorListener", String.valueOf(error));
    }
}
