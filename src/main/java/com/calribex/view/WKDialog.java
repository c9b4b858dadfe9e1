package com.calribex.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.calribex.app.lib.XmwR;

/**
 * Dialog with a title, a message and two buttons (negative on the left, positive on the right).
 * The buttons do nothing until the caller sets their listeners.
 */
public class WKDialog extends Dialog {
    protected TextView title, message;
    protected Button negative, positive;

    public WKDialog(Context context, String title, String message) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(XmwR.layout.xmw_v_dialog);
        this.title = (TextView) findViewById(XmwR.id.xmw_v_title);
        this.message = (TextView) findViewById(XmwR.id.xmw_v_msg);
        negative = (Button) findViewById(XmwR.id.xmw_v_neg);
        positive = (Button) findViewById(XmwR.id.xmw_v_pos);
        this.title.setText(title);
        this.message.setText(message);
    }

    /** Puts the first text on the negative button and the second on the positive one. */
    public void setButtonText(String negativeText, String positiveText) {
        negative.setText(negativeText);
        positive.setText(positiveText);
    }

    public void setPositiveButton(View.OnClickListener listener) {
        positive.setOnClickListener(listener);
    }

    public void setNegitiveButton(View.OnClickListener listener) {
        negative.setOnClickListener(listener);
    }
}
