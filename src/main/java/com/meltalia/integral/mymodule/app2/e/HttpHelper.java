package com.meltalia.integral.mymodule.app2.e;

import android.content.Context;

import com.android.volley.toolbox.StringRequest;
import com.ixrelor.agri.InitApp;

/** Sends the points module's requests through the app's one Volley queue. */
public class HttpHelper {
    private HttpHelper() {
    }

    public static void send(StringRequest request, Context context) {
        InitApp app = context != null && context.getApplicationContext() instanceof InitApp
                ? (InitApp) context.getApplicationContext() : InitApp.instance;
        app.addDefaultRequest(request);
    }
}
