package com.calribex.calribex;

import android.content.Intent;

import com.calribex.control.XmwMatrix;
import com.calribex.webview.AccountActivity;

/**
 * Web payment screen: the order's payment page at the "paypal_url" extra with "order_serial",
 * "amount" and "pay_type", under the amount. Closing it reports 1 (processing) to the game's
 * callback: the payment's outcome reaches the server, not this screen.
 */
public class PayPalActivity extends AccountActivity {

    @Override
    protected void load() {
        Intent i = getIntent();
        show(i.getStringExtra("amount"), i.getStringExtra("paypal_url") + "?order_serial=" + i.getStringExtra("order_serial")
                + "&amount=" + i.getStringExtra("amount") + "&pay_type=" + i.getStringExtra("pay_type"));
    }

    @Override
    protected void leave() {
        XmwMatrix.getInstance().curcallback.onFinished(1, "正在处理");
        finish();
    }
}
