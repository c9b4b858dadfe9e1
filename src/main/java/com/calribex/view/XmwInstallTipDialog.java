package com.calribex.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.calribex.app.lib.XmwR;
import com.calribex.util.Tools;

/**
 * Asks the user to install an app (the wallet): its icon, name and description, and an install
 * button. Shown as soon as it is built.
 */
public class XmwInstallTipDialog extends XmwTipDialog {

    public XmwInstallTipDialog(Context context) {
        super(context);
        positive.setText("Install");
    }

    public void setAppName(String name) {
        title.setVisibility(View.VISIBLE);
        title.setText(name);
    }

    /** Loads the icon from a URL. */
    public void setAppIcon(String url) {
        ImageView icon = (ImageView) findViewById(XmwR.id.xmw_v_icon);
        icon.setVisibility(View.VISIBLE);
        Tools.setUrlImg(url, icon);
    }
}
