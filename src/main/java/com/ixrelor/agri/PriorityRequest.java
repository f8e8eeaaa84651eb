/*
 * Wraps Volley's string request so each request carries an adjustable priority, HIGH unless
 * changed, which Volley's queue reads through getPriority to order dispatch.
 */
package com.ixrelor.agri;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

public class PriorityRequest extends StringRequest {
    private Request.Priority priority = Request.Priority.HIGH;

    public PriorityRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    @Override
    public Request.Priority getPriority() {
        return priority;
    }

    /**
     * Set this before the request is queued, since the queue orders requests by it.
     */
    public void setPriority(Request.Priority priority) {
        this.priority = priority;
    }
}
