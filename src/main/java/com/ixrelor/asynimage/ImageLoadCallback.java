package com.ixrelor.asynimage;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** Puts a loaded bitmap into the view on the main thread, or the fallback drawable when there is none. */
public class ImageLoadCallback extends Handler {
    private final SmartImageView view;
    private final Drawable fallback;

    public ImageLoadCallback(SmartImageView view, Drawable fallback) {
        super(Looper.getMainLooper());
        this.view = view;
        this.fallback = fallback;
    }

    /** Called on the loading thread. */
    public void onComplete(Bitmap bitmap) {
        sendMessage(obtainMessage(0, bitmap));
    }

    @Override
    public void handleMessage(Message msg) {
        Bitmap bitmap = (Bitmap) msg.obj;
        if (bitmap != null) {
            view.setImageBitmap(bitmap);
        } else if (fallback != null) {
            view.setImageDrawable(fallback);
        }
    }
}
