package com.ixrelor.agri.db;

import android.view.View;

import com.android.volley.toolbox.StringRequest;

/** A string request answered through ApiSuccessListener and ErrorCallback. */
public class ApiRequest extends StringRequest {

    public ApiRequest(int method, String url, ApiSuccessListener listener, ErrorCallback errorCallback) {
        super(method, url, listener, errorCallback);
    }

    /** container, the view whose content the request fills, tags the request (for cancelAll). */
    public ApiRequest(int method, String url, ApiSuccessListener listener, ErrorCallback errorCallback,
            View container) {
        this(method, url, listener, errorCallback);
        setTag(container);
    }
}
