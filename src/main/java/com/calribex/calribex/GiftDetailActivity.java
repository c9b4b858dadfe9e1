/*
 * Shows a gift-pack detail panel filled from intent extras and lets the user claim a code for it.
 * onCreate copies the extras into fields and calls initViews. initViews sizes the root panel to a
 * share of the screen, binds the texts, icon and remaining-count bar, and wires the back, close
 * and claim buttons. The claim button calls getGiftCode, which sends the draw request. On a
 * non-empty cardpass it marks the gift as drawn, notifies CommentActivity.instance, refreshes the
 * button on the UI thread and opens XmwWebActivity with the code. The claim state lives in
 * is_draw, which initViews and the response callback share.
 */
package com.calribex.calribex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.calribex.app.lib.XmwR;
import com.calribex.asynchttp.AsyncHttpConnection;
import com.calribex.asynchttp.StringResponseHandler;
import com.calribex.asynchttp.support.ParamsWrapper;
import com.calribex.data.XmwTimeData;
import com.calribex.util.Tools;
import com.calribex.view.RectangleView;

import java.net.URL;
import java.text.NumberFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 礼包详情界面
 */

public class GiftDetailActivity extends Activity {

    private TextView tv_back;
    private RectangleView iv_game_icon;
    private TextView tv_gift_title;
    private TextView tv_gift_use;
    private TextView tv_gift_content;
    private TextView tv_gift_time;
    private TextView tv_get_code;
    private TextView tv_resume;
    private ProgressBar pb;
    private String title;
    /**
     * Total count as a numeric string; initViews and getPersent parse it with Integer.parseInt, so
     * a missing or non-numeric extra throws there.
     */
    private String all;
    /**
     * Remaining count as a numeric string, parsed like all; it drives both the percentage text and
     * the progress bar.
     */
    private String resum;
    private String content;
    private String howuse;
    /**
     * "1" means already claimed and shows the received style; any other value shows the claim
     * style. It must be non-null because initViews calls equals on it, and getGiftCode sets it to
     * "1" after a successful draw.
     */
    private String is_draw;
    private String url;
    private String time;
    private Window window;
    private LinearLayout ll_root, ll_root1;
    private TextView tv_g_content;
    /**
     * List position from the intent, 0 when absent; it is only handed back to
     * CommentActivity.instance.onGiftGet together with the gift id after a successful claim.
     */
    private int position;
    private TextView tv_close;
    private String giftId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(XmwR.layout.xmw_act_gift_detail);
        title = getIntent().getStringExtra("title");
        all = getIntent().getStringExtra("all");
        resum = getIntent().getStringExtra("resum");
        content = getIntent().getStringExtra("content");
        howuse = getIntent().getStringExtra("howuse");
        is_draw = getIntent().getStringExtra("is_draw");
        url = getIntent().getStringExtra("url");
        time = getIntent().getStringExtra("time");
        position = getIntent().getIntExtra("position", 0);
        giftId = getIntent().getStringExtra("id");
        initViews();
    }


    private void initViews() {
        window = this.getWindow();
        ll_root = (LinearLayout) findViewById(XmwR.id.ll_root);
        ll_root1 = (LinearLayout) findViewById(XmwR.id.ll_root1);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) ll_root.getLayoutParams();
        FrameLayout.LayoutParams lp1 = (FrameLayout.LayoutParams) ll_root1.getLayoutParams();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        window.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);//获得屏幕尺寸
        Rect outRect = new Rect();
        //这种方法得到状态栏高度
        this.getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
        // Landscape takes 81% of the usable height and 80% of the width; portrait takes 69% and
        // 85%. For example, a 1080x1920 portrait screen with a 72 px status bar gives height
        // (1848*69)/100 = 1275 and width 1080*85/100 = 918.
        if (XmwTimeData.getInstance().islandscape) {
            lp.height = ((displayMetrics.heightPixels - outRect.top) * 81) / 100;
            lp.width = displayMetrics.widthPixels * 8 / 10;
        } else {
            lp.height = ((displayMetrics.heightPixels - outRect.top) * 69) / 100;
            lp.width = displayMetrics.widthPixels * 85 / 100;
        }
        // Both panels are centered so the resized inner panel sits in the middle of its parent.
        lp1.gravity = Gravity.CENTER;
        lp.gravity = Gravity.CENTER;
        ll_root.setLayoutParams(lp);
        ll_root1.setLayoutParams(lp1);
        tv_back = (TextView) findViewById(XmwR.id.tv_back);
        tv_close = (TextView) findViewById(XmwR.id.tv_close);
        tv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        tv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Result code 100 lets the launching screen tell a close tap apart from a back
                // press, which leaves the default result.
                setResult(100);
                finish();
            }
        });
        iv_game_icon = (RectangleView) findViewById(XmwR.id.iv_game_icon);
        tv_gift_use = (TextView) findViewById(XmwR.id.tv_gift_use);
        tv_gift_content = (TextView) findViewById(XmwR.id.tv_gift_content);
        tv_gift_time = (TextView) findViewById(XmwR.id.tv_gift_time);
        tv_get_code = (TextView) findViewById(XmwR.id.tv_get_code);
        tv_g_content = (TextView) findViewById(XmwR.id.tv_g_content);
        tv_resume = (TextView) findViewById(XmwR.id.tv_resume);
        tv_gift_title = (TextView) findViewById(XmwR.id.tv_gift_title);
        pb = (ProgressBar) findViewById(XmwR.id.pb);
        // Same button styling as the success path in getGiftCode, so the two must be changed
        // together.
        if (is_draw.equals("1")) {
            tv_get_code.setText(getResources().getString(XmwR.string.xmw_received));
            tv_get_code.setBackgroundResource(XmwR.drawable.xmw_corner_gray);
        } else {
            tv_get_code.setText(getResources().getString(XmwR.string.xmw_claim));
            tv_get_code.setBackgroundResource(XmwR.drawable.slt_btn_yellow_gray);
        }
        Tools.setUrlImg(url, iv_game_icon);
        tv_gift_title.setText(title);
        tv_gift_use.setText(howuse);
        tv_gift_content.setText(content);
        tv_g_content.setText(content);
        tv_gift_time.setText(getResources().getString(XmwR.string.xmw_deadline) + time);
        // The percentage is remaining divided by total with no decimals; for example, all "3" and
        // resum "2" give 66.67, which is shown as "67%".
        tv_resume.setText(getResources().getString(XmwR.string.xmw_left) + getPersent(all, resum) + "%");
        // Max is the total and progress is the remaining count, so the bar fills in proportion to
        // what is left.
        pb.setMax(Integer.parseInt(all));
        pb.setProgress(Integer.parseInt(resum));
        tv_get_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getGiftCode(giftId);
            }
        });
    }

    /**
     * 获取剩余人数百分比     剩余人数 / 总剩余人数
     */
    private String getPersent(String all, String resume) {
        // Uses the default-locale NumberFormat with zero fraction digits, so the value is rounded
        // and may carry grouping separators. A total of "0" does not throw because the division is
        // in doubles; it yields an infinite or NaN value that is formatted as a symbol.
        NumberFormat numberFormat = NumberFormat.getInstance();
        numberFormat.setMaximumFractionDigits(0);
        return numberFormat.format(Integer.parseInt(resume) * 1.0 / (Integer.parseInt(all) * 1.0) * 100.0);
    }

    /**
     * id 礼包ID
     */
    private void getGiftCode(final String id) {
        AsyncHttpConnection connection = AsyncHttpConnection.getInstance();
        ParamsWrapper paramsWrapper = new ParamsWrapper();
        // The current access token and the gift id are the only parameters of the draw request.
        paramsWrapper.put("access_token", XmwTimeData.getInstance().access_token_new);
        paramsWrapper.put("id", id);
        connection.Bget(XmwTimeData.getInstance().ohost + "/cards/draw", paramsWrapper, new StringResponseHandler() {
            @Override
            protected void onResponse(String content, URL url, int statusCode) {
                // A response body of "timeout" is ignored entirely, so the user gets no message in
                // that case.
                if (!content.equals("timeout")) {
                    if (statusCode == 200) {
                        try {
                            JSONObject jsonObject = new JSONObject(content);
                            String cardpass = jsonObject.optString("cardpass");
                            // An empty or absent cardpass counts as a failed claim and shows the
                            // failure toast through showMessage.
                            if (!TextUtils.isEmpty(cardpass)) {
                                // is_draw is updated before the runnable is posted so the UI
                                // refresh sees the claimed state. View changes go through
                                // runOnUiThread because this callback may not run on the main
                                // thread.
                                is_draw = "1";
                                // CommentActivity.instance is a static reference and must be set
                                // while this screen is open, or this call throws.
                                CommentActivity.instance.onGiftGet(position, id);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (is_draw.equals("1")) {
                                            tv_get_code.setText(getResources().getString(XmwR.string.xmw_received));
                                            tv_get_code.setBackgroundResource(XmwR.drawable.xmw_corner_gray);
                                        } else {
                                            tv_get_code.setText(getResources().getString(XmwR.string.xmw_claim));
                                            tv_get_code.setBackgroundResource(XmwR.drawable.slt_btn_yellow_gray);
                                        }
                                    }
                                });
                                // The web screen receives type "gift1" and the claimed code as
                                // extras.
                                Intent intent = new Intent(GiftDetailActivity.this, XmwWebActivity.class);
                                intent.putExtra("type", "gift1");
                                intent.putExtra("code", cardpass);
                                startActivity(intent);
                            } else {
                                showMessage(getResources().getString(XmwR.string.xmw_pack_fail));
                            }
                        } catch (JSONException e) {
                            // A malformed JSON body is only printed; no message is shown and the
                            // screen stays open.
                            e.printStackTrace();
                        }
                    } else {
                        // Any status other than 200 shows the data-failure toast and closes this
                        // screen.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(GiftDetailActivity.this, getResources().getString(XmwR.string.xmw_data_fail), Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Posts the toast to the UI thread so it can be called from the network callback.
     */
    private void showMessage(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(GiftDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
