/*
 * Shows either a web page or a gift-code panel inside a centered box sized from the screen. The
 * box size depends on the orientation flag in XmwTimeData. onCreate reads the "type" extra and its
 * matching extra before initViews, because initViews branches on type, url and code. Type "web"
 * with a non-empty url loads the page in the WebView; "gift1" and "gift2" hide it and show a code
 * with a copy button. Back navigation walks the WebView history first, while the close control
 * returns result code 100 to the caller.
 */
package com.calribex.calribex;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.adjust.sdk.Adjust;
import com.calribex.app.lib.XmwR;
import com.calribex.data.XmwTimeData;
import com.calribex.util.Tools;

public class XmwWebActivity extends Activity {
    private WebView wb;
    private TextView tv_title,tv_back,tv_close;
    private String type,url,title,code;
    private LinearLayout ll_gift,ll_root,ll_root1;

    private TextView tv_name,tv_content,tv_code;
    private RelativeLayout tv_change;
    private Button btn_copy;
    private Window window;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(XmwR.layout.act_web);
        tv_title = (TextView) findViewById(XmwR.id.tv_title);
        // The launching intent must carry "type", because the equals calls here and in initViews
        // would throw on null.
        type = getIntent().getStringExtra("type");
        // Only "gift1" reads a code, and only types other than the two gift types read a url;
        // "gift2" keeps the title from the layout.
        if (type.equals("gift1")){
            tv_title.setText(getResources().getString(XmwR.string.xmw_pack));
            code = getIntent().getStringExtra("code");
        }else if (!type.equals("gift2")){
            tv_title.setText(getResources().getString(XmwR.string.xmw_details));
            url = getIntent().getStringExtra("url");
        }

        initViews();
    }

    private void initViews() {
        window = this.getWindow();
        ll_root = (LinearLayout) findViewById(XmwR.id.ll_root);
        ll_root1 = (LinearLayout) findViewById(XmwR.id.ll_root1);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ll_root.getLayoutParams();
        FrameLayout.LayoutParams layoutParams1 = (FrameLayout.LayoutParams) ll_root1.getLayoutParams();
        DisplayMetrics metric = new DisplayMetrics();
        window.getWindowManager().getDefaultDisplay().getMetrics(metric);
        Rect outRect = new Rect();
        this.getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);

        if (XmwTimeData.getInstance().islandscape){
            // Uses the same proportions as the user-center panel. For example, portrait 1080x1920
            // with top 60 gives height 1283 and width 918.
            layoutParams.height =81* (metric.heightPixels -outRect.top)/100;
            layoutParams.width = 8*metric.widthPixels/10;
        }else {
            layoutParams.height =69* (metric.heightPixels -outRect.top)/100;
            layoutParams.width = 85*metric.widthPixels/100;
        }
        layoutParams1.gravity = Gravity.CENTER;
        layoutParams.gravity = Gravity.CENTER;
        ll_root.setLayoutParams(layoutParams);
        ll_root1.setLayoutParams(layoutParams1);


        tv_back = (TextView) findViewById(XmwR.id.tv_back);
        tv_close = (TextView) findViewById(XmwR.id.tv_close);

        tv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps back through page history while there is any; once none remains, it falls
                // through to the normal back action.
                if (wb != null && wb.canGoBack()){
                    wb.goBack();
                }else {
                    onBackPressed();
                }
            }
        });

        tv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result is set before finish so the caller receives 100 in onActivityResult.
                setResult(100);
                finish();
            }
        });

        wb = (WebView) findViewById(XmwR.id.wb_content);
        wb.getSettings().setJavaScriptEnabled(true);//设置js可用
        // Every non-empty link is loaded into this same WebView and reported as handled, so
        // navigation stays inside the panel.
        wb.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {//返回true表示拦截，由当前WebView加载
                if (!TextUtils.isEmpty(url)){
                    view.loadUrl(url);
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        ll_gift = (LinearLayout) findViewById(XmwR.id.ll_gift);


        // A "web" type with an empty url matches neither branch, so both views keep their layout
        // visibility and nothing loads.
        if (type.equals("web")&& !TextUtils.isEmpty(url)) {
            wb.setVisibility(View.VISIBLE);
            ll_gift.setVisibility(View.GONE);
            wb.setBackgroundColor(2);
            wb.loadUrl(url);
        }else if (type.equals("gift1") || type.equals("gift2")) {
            wb.setVisibility(View.GONE);
            ll_gift.setVisibility(View.VISIBLE);
            tv_name = (TextView) findViewById(XmwR.id.tv_name);
            tv_content = (TextView) findViewById(XmwR.id.tv_content);
            tv_code = (TextView) findViewById(XmwR.id.tv_code);
            btn_copy = (Button) findViewById(XmwR.id.btn_copy);
            tv_change = (RelativeLayout) findViewById(XmwR.id.tv_change);
            if (type.equals("gift1")) {
                tv_name.setText(getResources().getString(XmwR.string.xmw_received_success));
                tv_content.setText(getResources().getString(XmwR.string.xmw_received_success2));
                tv_change.setVisibility(View.GONE);
            }else {
                tv_change.setVisibility(View.VISIBLE);
                // Only "gift2" shows tv_change, and its tap merely shows a toast.
                tv_name.setText("Recovery success");
                tv_content.setText("Gift packages may have been used. Please try more.");
                tv_change.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toast.makeText(XmwWebActivity.this,"Continue to Amoy",Toast.LENGTH_SHORT).show();
                    }
                });
            }
            // code was read in onCreate only for "gift1", so for "gift2" the field is still null
            // here and in the copy listener.
            tv_code.setText(code);
            btn_copy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tools.copyToClipboard(code,XmwWebActivity.this);
                }
            });

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Mirrors the on-screen back control: the hardware back key is consumed while WebView
        // history remains and passes to the default handling otherwise.
        if (keyCode==KeyEvent.KEYCODE_BACK && wb != null && wb.canGoBack()){
            wb.goBack();//返回上一页面
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();

        Adjust.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        Adjust.onResume();
    }

}
