/*
 * Builds a waiting dialog without a title, entirely in code: an indeterminate spinner with a
 * "Loading..." label beside it in one row, padded by 16 dp.
 */
package com.calribex.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Waiting dialog: a spinner with "Loading...".
 */
public class XmwProgressDialog extends Dialog {

    public XmwProgressDialog(Context context) {
        super(context);
        // requestWindowFeature must come before setContentView, because Android rejects window
        // features once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(context);
        // This is 16 dp in pixels, for example 48 at density 3.0, used around the row and between
        // the spinner and the text.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        layout.setGravity(android.view.Gravity.CENTER_VERTICAL);
        layout.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setText("Loading...");
        text.setTextSize(16);
        text.setPadding(pad, 0, 0, 0);
        layout.addView(text);
        setContentView(layout);
    }
}
