package com.calribex.view;

import android.content.Context;
import android.view.View;

/**
 * A message with one OK button. It is shown as soon as it is built; the caller sets the message
 * and the button's listener afterwards.
 */
public class XmwTipDialog extends WKDialog {

    public XmwTipDialog(Context context) {
        super(context, null, null);
        title.setVisibility(View.GONE);
        negative.setVisibility(View.GONE);
        show();
    }

    public void setMessage(String msg) {
        message.setText(msg);
    }
}
