/*
 * Meant to run on a loading thread. It reads the bitmap from the source and passes it to the
 * callback, which moves it to the main thread; a null source or failed load passes null. cancel
 * only stops delivery, and the load itself still runs to its end.
 */
package com.ixrelor.asynimage;

import android.content.Context;
import android.graphics.Bitmap;

/** Loads one source's bitmap on the pool and hands it to the callback, unless cancelled meanwhile. */
public class ImageLoadTask implements Runnable {
    private final Context context;
    private final ImageSource source;
    private ImageLoadCallback callback;
    /**
     * volatile so a cancel from another thread is seen by the loading thread.
     */
    private volatile boolean cancelled;

    public ImageLoadTask(Context context, ImageSource source) {
        this.context = context;
        this.source = source;
    }

    public void setCallback(ImageLoadCallback callback) {
        this.callback = callback;
    }

    public void cancel() {
        cancelled = true;
    }

    @Override
    public void run() {
        Bitmap bitmap = source == null ? null : source.getBitmap(context);
        if (!cancelled && callback != null) {
            callback.onComplete(bitmap);
        }
    }
}
