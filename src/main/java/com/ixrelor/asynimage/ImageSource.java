package com.ixrelor.asynimage;

import android.content.Context;
import android.graphics.Bitmap;

/** Where a SmartImageView's picture comes from; getBitmap runs on a loading thread. */
public interface ImageSource {
    Bitmap getBitmap(Context context);
}
