package com.m.a.a.b;

import com.squareup.okhttp.Request;

/**
 * Stand-in for okhttputils' StringCallback (com.zhy:okhttputils, not served by any registry;
 * shrunk name kept). Both methods are called on the main thread.
 */
public abstract class d {
    /** The request failed: no connection, or an HTTP status outside 2xx. */
    public abstract void a(Request request, Exception e);

    /** The response body as text. */
    public abstract void a(String response);
}
