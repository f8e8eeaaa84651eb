package com.ixrelor.agri.util;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

/** Posts through one shared async-http client; the handler gets the reply. */
public class HttpUtils {
    private static final AsyncHttpClient CLIENT = new AsyncHttpClient();

    public static void post(String url, RequestParams params, ResponseHandlerInterface handler) {
        CLIENT.post(url, params, handler);
    }
}
