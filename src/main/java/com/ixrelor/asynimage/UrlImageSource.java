/*
 * Returns a url's bitmap from a process-wide LruCache. On a miss it downloads and decodes the
 * image on the calling thread, then caches it. A failed connection or decode returns null and
 * caches nothing, so the next call tries again.
 */
package com.ixrelor.asynimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** A picture downloaded from a url, kept in a small memory cache shared by all sources. */
public class UrlImageSource implements ImageSource {
    /**
     * Bounded by bytes, not entries. sizeOf charges each bitmap's byte count against 4 MiB, so one
     * 1000x1000 ARGB_8888 bitmap (4,000,000 bytes) nearly fills it.
     */
    private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    private final String url;

    public UrlImageSource(String url) {
        this.url = url;
    }

    @Override
    public Bitmap getBitmap(Context context) {
        if (url == null || url.length() == 0) {
            return null;
        }
        Bitmap bitmap = CACHE.get(url);
        if (bitmap != null) {
            return bitmap;
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(10000);
            try {
                InputStream in = connection.getInputStream();
                // decodeStream returns null for data it cannot decode, which leaves the cache
                // untouched below.
                bitmap = BitmapFactory.decodeStream(in);
                in.close();
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (bitmap != null) {
            CACHE.put(url, bitmap);
        }
        return bitmap;
    }
}
