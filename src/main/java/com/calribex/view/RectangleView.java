/*
 * A plain ImageView subclass that adds no behaviour; the two-argument constructor lets XML layouts
 * inflate it.
 */
package com.calribex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView for game and gift icons.
 */
public class RectangleView extends ImageView {

    public RectangleView(Context context) {
        super(context);
    }

    public RectangleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
