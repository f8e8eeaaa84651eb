/*
 * An ImageView that loads its image on a thread pool of four threads, shared statically by every
 * instance. Each view keeps at most one load in flight and cancels the previous one when a new
 * image is requested. Finished loads are delivered through an ImageLoadCallback that holds this
 * view and a drawable.
 */
package com.ixrelor.asynimage;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SmartImageView extends ImageView {

    private static final int LOADING_THREADS = 4;
    /**
     * Static, so all views compete for the same four threads.
     */
    private static ExecutorService threadPool = Executors.newFixedThreadPool(4);
    private ImageLoadTask currentTask;

    // Constructor for instantiating this in Java
    public SmartImageView(Context context) {
        super(context);
    }

    // Constructor for instantiating this in an XML layout
    public SmartImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmartImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public static void cancelAllTasks() {
        // shutdownNow interrupts running loads for every view. The pool is then replaced so later
        // setImage calls still have an executor.
        threadPool.shutdownNow();
        threadPool = Executors.newFixedThreadPool(4);
    }

    public void setImage(ImageSource imageSource, Drawable drawable, Drawable drawable1) {
        // When drawable1 is non-null, it is shown immediately while the load runs.
        if (drawable1 != null) {
            setImageDrawable(drawable1);
        }
        // Cancelling the old task keeps a slower earlier request from overwriting the newer image.
        if (currentTask != null) {
            currentTask.cancel();
            currentTask = null;
        }
        currentTask = new ImageLoadTask(getContext(), imageSource);
        // The callback receives this view and drawable, so the result is applied to this view.
        currentTask.setCallback(new ImageLoadCallback(this, drawable));
        threadPool.execute(currentTask);
    }

    public void setImageUrl(String url, Drawable drawable, Drawable drawable1) {
        // Wraps the URL in a UrlImageSource and follows the same path as setImage.
        setImage(new UrlImageSource(url), drawable, drawable1);
    }
}
