package com.ixrelor.agri.activity.news;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixrelor.agri.db.LogUtil;

/** Failed token check of NewsActivity: nothing to do, the login stays. */
class TokenCheckErrorListener implements Response.ErrorListener {
    TokenCheckErrorListener(NewsActivity act) {
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        LogUtil.e("TokenCheckErrorListener", String.valueOf(error));
    }
}
