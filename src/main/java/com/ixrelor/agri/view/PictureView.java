package com.ixrelor.agri.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A zoomable picture in the picture preview pager; the same view as ZoomImageView.
 */
public class PictureView extends ZoomImageView {

    public PictureView(Context context) {
        super(context);
    }

    public PictureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
