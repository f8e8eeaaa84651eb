package com.ixrelor.agri.db;

import android.content.Context;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.ixrelor.agri.R;
import com.ixrelor.agri.activity.BaseActivity;

/**
 * Error listener of ApiRequest: shows the error layout in the container (code 2 "unstable
 * network" for a timeout, 0 "server error" otherwise); a tap on it calls retry().
 */
public class ErrorCallback implements Response.ErrorListener {
    private final Context context;
    private final View container;

    public ErrorCallback(Context context, View container) {
        this.context = context;
        this.container = container;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        onError(error);
    }

    public void onError(VolleyError error) {
        LogUtil.e("ErrorCallback", String.valueOf(error));
        showError(context, container, error instanceof TimeoutError ? 2 : 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retry();
            }
        });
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

    /** The container's own errorContainer when it holds one (a fragment root), else itself. */
    static View errorView(View container) {
        View inner = container == null ? null : container.findViewById(R.id.errorContainer);
        return inner != null ? inner : container;
    }

    /** Shows the layout; the view keeps its former visibility under the errorContainer tag. */
    static void showError(Context context, View container, int code, View.OnClickListener retry) {
        View target = errorView(container);
        if (target != null && context instanceof BaseActivity) {
            if (target.getTag(R.id.errorContainer) == null) {
                target.setTag(R.id.errorContainer, target.getVisibility());
            }
            ((BaseActivity) context).showErrorLayout(target, retry, code);
        }
    }

    /** Undoes showError: the former visibility comes back and the retry tap goes. */
    static void hideError(View container) {
        View target = errorView(container);
        Object visibility = target == null ? null : target.getTag(R.id.errorContainer);
        if (visibility != null) {
            target.setTag(R.id.errorContainer, null);
            target.setOnClickListener(null);
            target.setClickable(false);
            target.setVisibility((Integer) visibility);
        }
    }
}
