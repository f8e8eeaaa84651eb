package com.ixrelor.agri.db;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Response listener of ApiRequest: a JSON reply hides an earlier error layout and goes to
 * onSuccess, where the screens read its "code" (0, the 1011/1012 re-login, the others' msg);
 * an empty or non-JSON reply shows the error layout errorCode in the error container, whose
 * tap calls retry().
 */
public class ApiSuccessListener implements Response.Listener<String> {
    private final Context context;
    private final View errorContainer;
    private final int errorCode;

    public ApiSuccessListener(Context context, View errorContainer, int errorCode) {
        this.context = context;
        this.errorContainer = errorContainer;
        this.errorCode = errorCode;
    }

    @Override
    public void onResponse(String response) {
        if (!TextUtils.isEmpty(response)) {
            try {
                new JSONObject(response);
                ErrorCallback.hideError(errorContainer);
                onSuccess(response);
                return;
            } catch (JSONException e) {
                LogUtil.e("ApiSuccessListener", "not JSON: " + response);
            }
        }
        ErrorCallback.showError(context, errorContainer, errorCode, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retry();
            }
        });
    }

    /** The JSON reply (any "code"); an error layout shown before is hidden already. */
    public void onSuccess(String data) {
    }

    /** Tap on the error layout. */
    public void retry() {
        onRetry();
    }

    public void onRetry() {
        onFinish();
    }

    public void onFinish() {
    }
}
