package com.calribex.webview;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.calribex.app.lib.XmwR;
import com.calribex.asynchttp.AsyncHttpConnection;
import com.calribex.asynchttp.StringResponseHandler;
import com.calribex.asynchttp.support.ParamsWrapper;

import java.net.URL;

import org.json.JSONObject;

/**
 * Web page screen: the "titleurl" page under the "title" extra (the registration agreement), with
 * back and close. The SDK's other page screens build on it: they override load() and leave(), and
 * call the server through request().
 */
public class AccountActivity extends Activity {
    protected TextView tv_title, tv_close;
    protected WebView wb;

    /** What a screen does with a 200 answer; it runs on the UI thread. */
    protected interface Answer {
        void ok(String content) throws Exception;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(XmwR.layout.xmw_s_page);
        tv_title = (TextView) findViewById(XmwR.id.xmw_s_title);
        tv_close = (TextView) findViewById(XmwR.id.xmw_s_close);
        wb = (WebView) findViewById(XmwR.id.xmw_s_web);
        wb.getSettings().setJavaScriptEnabled(true);
        // Links open in this view.
        wb.setWebViewClient(new WebViewClient());
        findViewById(XmwR.id.xmw_s_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Result 100 tells a caller that asked for a result to close as well.
        tv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(100);
                leave();
            }
        });
        load();
    }

    /** Fills the screen: here the "titleurl" page under "title". */
    protected void load() {
        show(getIntent().getStringExtra("title"), getIntent().getStringExtra("titleurl"));
    }

    protected void show(String title, String url) {
        tv_title.setText(title);
        wb.setVisibility(View.VISIBLE);
        wb.loadUrl(url);
    }

    /** Leaves the screen; subclasses add what leaving reports. */
    protected void leave() {
        finish();
    }

    /** Back (the bar's and the key) steps through the page history first, then leaves. */
    @Override
    public void onBackPressed() {
        if (wb.canGoBack()) {
            wb.goBack();
        } else {
            leave();
        }
    }

    /**
     * Calls the server (GET or POST). A 200 answer goes to the Answer; a timeout, no connection or
     * the server's error_description is shown instead.
     */
    protected void request(boolean get, String url, ParamsWrapper params, final Answer answer) {
        StringResponseHandler handler = new StringResponseHandler() {
            @Override
            protected void onResponse(final String content, URL u, final int statusCode) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String msg;
                        try {
                            if (statusCode == 200) {
                                answer.ok(content);
                                return;
                            }
                            msg = statusCode == 1001 ? getString(XmwR.string.xmw_request_timed_out)
                                    : statusCode == 1002 ? getString(XmwR.string.xmw_network_connection_failed)
                                    : new JSONObject(content).optString("error_description", "");
                        } catch (Exception e) {
                            msg = getString(XmwR.string.xmw_abnormal_data);
                        }
                        toast(msg);
                    }
                });
            }
        };
        if (get) {
            AsyncHttpConnection.getInstance().Bget(url, params, handler);
        } else {
            AsyncHttpConnection.getInstance().Bpost(url, params, handler);
        }
    }

    protected void toast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
}
