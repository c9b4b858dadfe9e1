package com.calribex.webview;

import android.view.View;

import com.calribex.app.lib.XmwR;

/**
 * Real-name verification page (the "url" extra). When the game requires it ("isMast") there is no
 * close and back only steps through the page history.
 */
public class RealNameAuthActivity extends AccountActivity {
    private boolean isMast;

    @Override
    protected void load() {
        isMast = getIntent().getBooleanExtra("isMast", false);
        if (isMast) {
            tv_close.setVisibility(View.GONE);
        }
        show(getString(XmwR.string.xmw_real_name), getIntent().getStringExtra("url"));
    }

    @Override
    protected void leave() {
        if (!isMast) {
            finish();
        }
    }
}
