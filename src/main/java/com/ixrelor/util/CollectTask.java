/*
 * Encodes each pair as a UTF-8 form field, POSTs the form in doInBackground and reads the whole
 * reply body as UTF-8. Any exception or a non-200 status gives null. onPostExecute runs on the
 * main thread and sends that result to h1, then the completion signal to h2. The context argument
 * is not kept, and like any AsyncTask an instance can be executed only once.
 */
package com.ixrelor.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * Posts the pairs as a form to url off the main thread; then h1 gets the reply text as obj
 * (what 1; what 0 and null obj when the request failed) and h2, when given, an empty "done".
 */
public class CollectTask extends AsyncTask<Void, Void, String> {
    private final String url;
    private final List<NameValuePair> params;
    private final Handler h1;
    private final Handler h2;

    public CollectTask(Context context, String url, List<NameValuePair> params, Handler h1) {
        this(context, url, params, h1, null);
    }

    public CollectTask(Context context, String url, List<NameValuePair> params, Handler h1, Handler h2) {
        this.url = url;
        this.params = params;
        this.h1 = h1;
        this.h2 = h2;
    }

    @Override
    protected String doInBackground(Void... nothing) {
        try {
            StringBuilder form = new StringBuilder();
            // A null params list throws here and is reported like any other failure.
            for (NameValuePair pair : params) {
                if (form.length() > 0) {
                    form.append('&');
                }
                // URLEncoder turns spaces into '+', and a null value is sent as an empty field.
                // For example, name "a b" and city null become name=a+b&city=.
                form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try {
                OutputStream out = connection.getOutputStream();
                out.write(form.toString().getBytes("UTF-8"));
                out.close();
                // A non-200 reply counts as failure, and its body is not read.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return null;
                }
                InputStream in = connection.getInputStream();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // For a non-empty buffer, read blocks until it has data or returns -1 at the end,
                // so the loop stops only at the end of the stream.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
                in.close();
                return body.toString("UTF-8");
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(String result) {
        if (h1 != null) {
            // what is 1 with the text on success and 0 with a null obj on failure. An empty 200
            // body therefore still counts as success, with obj "".
            h1.sendMessage(h1.obtainMessage(result != null ? 1 : 0, result));
        }
        if (h2 != null) {
            // h2 learns only that the request ended, whatever the outcome.
            h2.sendEmptyMessage(0);
        }
    }
}
