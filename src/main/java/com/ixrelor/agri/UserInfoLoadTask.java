package com.ixrelor.agri;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.ixrelor.data.NetworkUtils;

import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.Iterator;

/**
 * Refreshes the stored user info of an account: GET userinfo.ashx?siteid=5&username= gives
 * {"Info": {"custom", "guid", "product", "tel_service_number", "tel_service_name", ...}}; each field is
 * stored under its own name in USER_INFO (arrays and objects as their JSON text).
 */
class UserInfoLoadTask extends AsyncTask<String, Void, JSONObject> {
    static final String USER_INFO_URL = "http://wap.meltalia.com/channel/1.2.3/userinfo.ashx";

    private final ProductCatalogueActivity act;

    UserInfoLoadTask(ProductCatalogueActivity act) {
        this.act = act;
    }

    @Override
    protected JSONObject doInBackground(String... accounts) {
        try {
            return InfoReply.object(NetworkUtils.httpGet(USER_INFO_URL + "?siteid=5&username="
                    + URLEncoder.encode(accounts[0], "UTF-8")));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(JSONObject info) {
        if (info == null) {
            return;
        }
        SharedPreferences.Editor editor = act.getSharedPreferences("USER_INFO", Context.MODE_PRIVATE).edit();
        for (Iterator<String> keys = info.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (!key.equals("result") && !key.equals("msg") && !key.equals("userAccount")) {
                editor.putString(key, String.valueOf(info.opt(key)));
            }
        }
        editor.commit();
    }
}
