/*
 * Handles the server's answer to a token check. The body is parsed as JSON and only its code field
 * is read. Any other code, or a body that fails to parse, leaves the user's state as it was.
 */
package com.ixrelor.agri.activity.news;

import com.android.volley.Response;
import com.ixrelor.agri.event.LogoutEvent;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

/** Reply of NewsActivity's token check: 1011/1012 end the login (the screen then offers a new one). */
class TokenCheckListener implements Response.Listener<String> {
    private final NewsActivity act;

    TokenCheckListener(NewsActivity act) {
        this.act = act;
    }

    @Override
    public void onResponse(String response) {
        try {
            JSONObject json = new JSONObject(response);
            String code = json.optString("code");
            // The cache is cleared before the event is posted. The event carries the server's msg,
            // or an empty string when msg is absent, as optString returns.
            if ("1011".equals(code) || "1012".equals(code)) {
                act.clearUserCache(act);
                EventBus.getDefault().post(new LogoutEvent(json.optString("msg")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
