/*
 * Sends every request through one shared OkHttpClient and posts both outcomes to the main looper.
 * A non-2xx status or a failure while reading the body goes to the failure callback as an
 * IOException, and the body is closed either way.
 */
package com.m.a.a;

import android.os.Handler;
import android.os.Looper;

import com.m.a.a.b.d;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for okhttputils' OkHttpUtils (com.zhy:okhttputils 2.x, not served by any registry;
 * shrunk names kept): GET and form POST requests built by chained calls, sent with OkHttp 2.7.5,
 * the result handed to the callback on the main looper.
 */
public class b_2 {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private b_2() {
    }

    /** get(): a GET; its params go into the query string. */
    public static Builder d() {
        return new Builder(false);
    }

    /** post(): a form-encoded POST of its params. */
    public static Builder g() {
        return new Builder(true);
    }

    /** The request builder. */
    public static class Builder {
        private final boolean post;
        private final Map<String, String> params = new LinkedHashMap<>();
        private String url;

        Builder(boolean post) {
            this.post = post;
        }

        /** url(String) */
        public Builder a(String url) {
            this.url = url;
            return this;
        }

        /** params(Map) */
        public Builder a(Map<String, String> params) {
            if (params != null) {
                this.params.putAll(params);
            }
            return this;
        }

        /** build() */
        public Call a() {
            Request.Builder request = new Request.Builder();
            if (post) {
                FormEncodingBuilder form = new FormEncodingBuilder();
                for (Map.Entry<String, String> p : params.entrySet()) {
                    form.add(p.getKey(), p.getValue() == null ? "" : p.getValue());
                }
                request.url(url).post(form.build());
            } else {
                request.url(withQuery(url, params)).get();
            }
            return new Call(request.build());
        }

        private static String withQuery(String url, Map<String, String> params) {
            if (params.isEmpty()) {
                return url;
            }
            StringBuilder sb = new StringBuilder(url);
            char last = url.charAt(url.length() - 1);
            if (last != '?' && last != '&') {
                sb.append(url.indexOf('?') < 0 ? '?' : '&');
            }
            boolean first = true;
            for (Map.Entry<String, String> p : params.entrySet()) {
                sb.append(first ? "" : "&").append(encode(p.getKey())).append('=').append(encode(p.getValue()));
                first = false;
            }
            return sb.toString();
        }

        private static String encode(String s) {
            try {
                return URLEncoder.encode(s == null ? "" : s, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The built request, ready to send. */
    public static class Call {
        private final Request request;
        private OkHttpClient client = CLIENT;

        Call(Request request) {
            this.request = request;
        }

        /** connTimeOut(long ms) */
        public Call c(long connectTimeoutMs) {
            // Only the connect timeout can be changed. The clone keeps the shared client's other
            // settings, so the shared client stays untouched for other calls.
            client = CLIENT.clone();
            client.setConnectTimeout(connectTimeoutMs, TimeUnit.MILLISECONDS);
            return this;
        }

        /** execute(callback): sends it in the background; the callback runs on the main looper. */
        public void b(final d callback) {
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Request failed, IOException e) {
                    fail(callback, failed, e);
                }

                @Override
                public void onResponse(Response response) {
                    try {
                        if (!response.isSuccessful()) {
                            fail(callback, request,
                                    new IOException("request failed, response's code is: " + response.code()));
                            return;
                        }
                        final String body = response.body().string();
                        MAIN.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.a(body);
                            }
                        });
                    } catch (IOException e) {
                        fail(callback, request, e);
                    } finally {
                        try {
                            response.body().close();
                        } catch (IOException ignored) {
                            // already read or the connection is gone
                        }
                    }
                }
            });
        }

        private static void fail(final d callback, final Request request, final Exception e) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    callback.a(request, e);
                }
            });
        }
    }
}
