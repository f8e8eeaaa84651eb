/*
 * download hands the URL to save on a new thread and posts the outcome through the handler, so the
 * callback runs on whatever looper that handler belongs to. save derives the file name from the
 * URL, streams the body over HTTP and returns null on any failure.
 */
package com.ixrelor.agri.db;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the share poster on a worker thread into Pictures/agri/ of the app's external files
 * dir, then sends the handler what 1 with the file path (what 0 and null when it failed).
 */
public class PosterSaver {
    private final Context context;
    private final Handler handler;

    public PosterSaver(Context context, Handler handler) {
        // The application context outlives any activity passed in, so the running thread does not
        // hold on to that activity.
        this.context = context.getApplicationContext();
        this.handler = handler;
    }

    public void download(final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String path = save(url);
                handler.sendMessage(handler.obtainMessage(path != null ? 1 : 0, path));
            }
        }, "PosterSaver").start();
    }

    private String save(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        File base = context.getExternalFilesDir(null);
        // getExternalFilesDir returns null when external storage is unavailable; the internal
        // files dir is used then.
        File dir = new File(base != null ? base : context.getFilesDir(), "Pictures/agri");
        // Example: ".../img/a1.jpg?v=2" gives "a1.jpg"; a URL ending in "/" gives "", which falls
        // back to poster.jpg.
        String name = url.substring(url.lastIndexOf('/') + 1).replaceAll("[?#].*", "");
        File file = new File(dir, TextUtils.isEmpty(name) ? "poster.jpg" : name);
        try {
            dir.mkdirs();
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            try {
                // Any status but 200 returns null before the output file is opened, so nothing is
                // written.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return null;
                }
                InputStream in = connection.getInputStream();
                OutputStream out = new FileOutputStream(file);
                try {
                    byte[] buffer = new byte[8192];
                    // read returns -1 at end of stream, which ends the loop.
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    out.close();
                    in.close();
                }
            } finally {
                connection.disconnect();
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            LogUtil.e("PosterSaver", "download failed: " + e);
            // Removes a partly written file, so a failed download leaves nothing under that name.
            file.delete();
            return null;
        }
    }
}
