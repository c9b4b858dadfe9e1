/*
 * Runs a Google Play in-app purchase and reports the result to
 * XmwMatrix.getInstance().curcallback. onCreate creates the Handler and calls GooglePayInit, which
 * starts IabHelper setup and then queries the inventory. An owned purchase of SKU is consumed at
 * once; otherwise loadData reads the payload, amount and sku from the intent and asks for
 * confirmation before BuyProduct starts the purchase flow. After a consume succeeds, the purchase
 * and order id are saved to preferences and XmwPay sends the signature and data to the server. The
 * Handler turns each outcome into message 1 (success), 2 (failure), 4 (confirm leaving) or 5
 * (silent recovery). The saved record lets GooglePayInit resend a purchase that was never cleared
 * by message 1 or 5.
 */
package com.calribex.calribex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Toast;

import com.android.vending.util.IabHelper;
import com.android.vending.util.IabResult;
import com.android.vending.util.Inventory;
import com.android.vending.util.Purchase;
import com.facebook.appevents.AppEventsLogger;
import com.calribex.app.lib.XmwR;
import com.calribex.asynchttp.AsyncHttpConnection;
import com.calribex.asynchttp.StringResponseHandler;
import com.calribex.asynchttp.support.ParamsWrapper;
import com.calribex.control.XmwMatrix;
import com.calribex.data.XmwTimeData;
import com.calribex.util.Tools;
import com.calribex.util.XmwSPTool;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.URL;
import java.util.Currency;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class GooglePayActivity extends Activity {

    private static final String TAG = GooglePayActivity.class.getSimpleName();
    /**
     * Request code given to launchPurchaseFlow; onActivityResult forwards every result to mHelper,
     * which matches it against this code.
     */
    private static final int REQUEST_CODE = 0x90;
    /**
     * Starts as "10001" and is replaced by the intent's "sku" in loadData, so the inventory check
     * in CheckUnConsume runs with whatever value the field holds at that moment.
     */
    private String SKU = "10001";
    /**
     * Order id taken from the intent; it is sent as the developer payload, compared with the
     * payload that comes back, and saved as the order for XmwPay.
     */
    private String mDeveloperPayload = "";
    private String amount;
    private AppEventsLogger logger;
    private Context mContext;
    /**
     * Built in onCreate on the main thread, so every outcome message is handled there no matter
     * which thread sends it.
     */
    Handler mHandler;

    IabHelper mHelper;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉Activity上面的标题
        setContentView(XmwR.layout.xmw_google_pay);
        mContext = this;
        logger = AppEventsLogger.newLogger(mContext);
        mHandler = GooglePayHandler();
        GooglePayInit();
    }

    /**
     * 初始化SDK
     */
    private void GooglePayInit() {

        // Setup stops with an exception if the public key still holds the placeholder text or the
        // package name starts with com.example.
        String base64EncodedPublicKey = XmwTimeData.getInstance().base64EncodedPublicKey;
        // 检查谷歌内购key
        if (base64EncodedPublicKey.contains("CONSTRUCT_YOUR")) {
            throw new RuntimeException("Please put your app's public key");
        }
        if (getPackageName().startsWith("com.example")) {
            throw new RuntimeException("Please change package name!");
        }
        Log.d(TAG, "Creating IAB helper.");
        // Errors thrown while creating or setting up the helper show the escaped toast and close
        // the screen.
        try {
            mHelper = new IabHelper(this, base64EncodedPublicKey);
            mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                public void onIabSetupFinished(IabResult result) {
                    if (!result.isSuccess()) {
                        FailPlain("Problem setting up in-app billing: " + result);
                        return;
                    }
                    SuccessPlain("Setup successful.");
                    // The inventory check is posted to the UI thread from the setup callback.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CheckUnConsume();
                        }
                    });
                    if (mHelper == null) return;
                }
            });
        } catch (Error e) {
            e.printStackTrace();
            Toast.makeText(mContext, "\u8c37\u6b4c\u5185\u8d2d\u670d\u52a1\u521d\u59cb\u5316\u5931\u8d25", Toast.LENGTH_SHORT).show();
            finish();
        }
        // Independently of setup, a purchase saved by consumeProduct and not yet cleared is read
        // back with its stored order id.
        try {
            if (XmwSPTool.getObject(mContext, XmwTimeData.getInstance().PayRecord, null) != null) {
                Purchase purchase = (Purchase) XmwSPTool.getObject(mContext, XmwTimeData.getInstance().PayRecord, null);
                String orderId = XmwSPTool.getString(mContext, XmwTimeData.getInstance().XmwPayOrder);
                if (purchase != null) {
                    Log.e(TAG, "漏单验证支付结果");
                    // isCheck true means a success sends message 5 instead of 1, so this recovery
                    // call clears the record and never finishes the activity.
                    XmwPay(orderId, purchase.getSignature(), purchase.getOriginalJson(), true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载购买信息
     */
    private void loadData() {
        // If any of payload, amount or sku is missing, the screen shows a toast and closes;
        // otherwise a confirmation dialog containing the amount is shown.
        mDeveloperPayload = getIntent().getStringExtra("payload");
        amount = getIntent().getStringExtra("amount");
        SKU = getIntent().getStringExtra("sku");
        if (Tools.isNullString(mDeveloperPayload) || Tools.isNullString(amount) || Tools.isNullString(SKU)) {
            Toast.makeText(mContext, "\u8ba2\u5355\u4fe1\u606f\u6709\u8bef\uff0c\u8bf7\u91cd\u65b0\u8d2d\u4e70", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            Alert("\u662f\u5426\u82b1\u8d39" + amount + "\u7f8e\u5143");
        }
    }

    /**
     * 提示弹框
     */
    public void Alert(String msg) {
        // The positive button starts the purchase only when a payload is present. The negative
        // button sends message 2, which reports failure and closes. Touching outside the dialog
        // does not dismiss it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setTitle("\u63d0\u793a");
        builder.setMessage(msg);
        builder.setPositiveButton("\u786e\u8ba4", new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (!Tools.isNullString(mDeveloperPayload))
                    BuyProduct();
            }
        });
        builder.setNegativeButton("\u53d6\u6d88", new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                mHandler.sendEmptyMessage(2);
            }
        });
        Log.d(TAG, "\u663e\u793a\u5f39\u7a97: " + msg);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * 查询是否有未消费的订单
     */
    public void CheckUnConsume() {
        try {
            mHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
                @Override
                public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                    // A successful query that holds a purchase of SKU is consumed without asking;
                    // a failed query or no such purchase both fall through to loadData.
                    if (result.isSuccess() && inventory.hasPurchase(SKU)) {
                        consumeProduct(inventory.getPurchase(SKU));
                    } else {
                        loadData();
                    }
                }
            });
        } catch (IabHelper.IabAsyncInProgressException e) {
            e.printStackTrace();
        }
    }

    /**
     * 发起购买流程
     */
    private void BuyProduct() {
        try {
            // A failed result or a payload mismatch sends message 2. A successful purchase of a
            // different SKU is neither consumed nor reported.
            mHelper.launchPurchaseFlow(this, SKU, REQUEST_CODE,
                    new IabHelper.OnIabPurchaseFinishedListener() {
                        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                            if (result.isFailure()) {
                                Log.e("PayMethodActivity", "Error purchasing: " + result);
                                mHandler.sendEmptyMessage(2);
                                return;
                            } else if (!verifyDeveloperPayload(purchase)) {
                                Log.e("PayMethodActivity", "Error purchasing. Authenticity verification failed.");
                                mHandler.sendEmptyMessage(2);
                                return;
                            }

                            Log.d(TAG, "Purchase successful.");

                            if (purchase.getSku().equals(SKU)) {
                                // consume the purchase
                                Log.d(TAG, "Purchase is gas. Starting gas consumption.");
                                consumeProduct(purchase);
                            }
                        }
                    }, generateDeveloperPayload(mDeveloperPayload));
        } catch (IabHelper.IabAsyncInProgressException e) {
            e.printStackTrace();
            mHandler.sendEmptyMessage(2);
        }
    }

    /**
     * 谷歌支付完成
     */
    private void consumeProduct(final Purchase purchase) {
        try {
            // consumeAsync runs asynchronously; a second async call while one is running throws
            // and is reported as failure.
            mHelper.consumeAsync(purchase, new IabHelper.OnConsumeFinishedListener() {
                @Override
                public void onConsumeFinished(Purchase purchase, IabResult result) {
                    // mHelper is nulled in onDestroy, so late results after the screen is gone are
                    // dropped.
                    if (mHelper == null) return;
                    if (result.isSuccess()) {
                        Log.e(TAG, "Problem setting up In-app Billing: " + result);
                        try {
                            // The purchase and order id are saved before the server call. If that
                            // call fails, the record stays and GooglePayInit resends it next time.
                            XmwSPTool.putObject(mContext, XmwTimeData.getInstance().PayRecord, purchase);
                            XmwSPTool.putString(mContext, XmwTimeData.getInstance().XmwPayOrder, mDeveloperPayload);
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                        try {
                            XmwPay(mDeveloperPayload, purchase.getSignature(), purchase.getOriginalJson(), false);
                        } catch (Exception e1) {
                            // Any exception from XmwPay is rethrown unchecked on the callback
                            // thread.
                            throw new RuntimeException(e1);
                        }
                    } else {
                        mHandler.sendEmptyMessage(2);
                    }
                }
            });
        } catch (IabHelper.IabAsyncInProgressException e) {
            e.printStackTrace();
            mHandler.sendEmptyMessage(2);
        }
    }

    /**
     * 校验DeveloperPayload
     */
    private boolean verifyDeveloperPayload(Purchase p) {
        String payload = p.getDeveloperPayload();
        // String.valueOf turns a null field into "null", so the comparison itself does not throw;
        // a null payload from the purchase never matches.
        return String.valueOf(mDeveloperPayload).equals(payload);
    }

    /**
     * 设置DeveloperPayload
     */
    private String generateDeveloperPayload(String payload) {
        mDeveloperPayload = payload;
        return payload;
    }

    protected void XmwPay(final String orderId, final String signature, final String data, final boolean isCheck) {
        Log.e("GooglePay", "XmwPay");
        AsyncHttpConnection conn = AsyncHttpConnection.getInstance();
        ParamsWrapper params = new ParamsWrapper();
        params.put("sign", signature);
        params.put("data", data);
        // The order id is appended as the last path segment, and the signature and original JSON
        // go as form parameters.
        conn.Bpost("https://api.paygate.example/v2/notification" + "/" + orderId, params, new StringResponseHandler() {
            @Override
            protected void onResponse(String content, URL url, int statusCode) {
                Log.e("XmwPay_content:", content);
                // A 200 reply with status "success" logs the event and sends 1, or 5 when isCheck
                // is set. Any other status or HTTP code sends 2. Unparseable JSON is only printed
                // and sends nothing.
                if (statusCode == 200) {
                    try {
                        JSONObject json = new JSONObject(content);
                        String status = json.optString("status");
                        if (status.equals("success")) {
                            logActiveNewEvent(XmwTimeData.getInstance().currency, amount, Double.parseDouble(amount));
                            if (!isCheck)
                                mHandler.sendEmptyMessage(1);
                            else
                                mHandler.sendEmptyMessage(5);
                        } else {
                            mHandler.sendEmptyMessage(2);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    mHandler.sendEmptyMessage(2);
                }
            }
        });
    }

    /**
     * 记录支付成功事件
     */
    public void logActiveNewEvent(String currency, String payMoney, double valueToSum) {
        // Logs a custom success event carrying valueToSum with currency and amount in a bundle,
        // then a purchase event. The purchase is always logged in USD whatever currency is passed.
        Log.e("GooglePay", "PayEvent");
        Bundle bundle = new Bundle();
        bundle.putString("currency", currency);
        bundle.putString("amount", payMoney);
        logger.logEvent("GooglePaySuccess", valueToSum, bundle);
        logger.logPurchase(BigDecimal.valueOf(Double.parseDouble(payMoney)), Currency.getInstance("USD"));
    }

    // 支付日志打印
    void FailPlain(String message) {
        Log.e(TAG, "GooglePay Error: " + message);
    }

    void SuccessPlain(String message) {
        Log.e(TAG, "GooglePay Success: " + message);
    }

    /**
     * 支付主界面消息提示
     */
    @SuppressLint("HandlerLeak")
    public Handler GooglePayHandler() {
        return new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        // Success clears the saved record and order, reports code 0, shows the
                        // escaped toast and closes the screen.
                        XmwSPTool.clearPreference(mContext, XmwTimeData.getInstance().PayRecord);
                        XmwSPTool.clearPreference(mContext, XmwTimeData.getInstance().XmwPayOrder);
                        XmwMatrix.getInstance().curcallback.onFinished(0, "\u652f\u4ed8\u6210\u529f");
                        Toast.makeText(mContext, "\u652f\u4ed8\u6210\u529f", Toast.LENGTH_SHORT).show();
                        Log.e(TAG, "\u652f\u4ed8\u901a\u77e5--\u652f\u4ed8\u6210\u529f");
                        finish();
                        break;
                    case 2:
                        // Failure reports code 99 and closes the screen; the saved record is left
                        // untouched for a later retry.
                        XmwMatrix.getInstance().curcallback.onFinished(99, "\u652f\u4ed8\u5931\u8d25");
                        Toast.makeText(mContext, "\u652f\u4ed8\u5931\u8d25", Toast.LENGTH_SHORT).show();
                        Log.e(TAG, "\u652f\u4ed8\u901a\u77e5--\u652f\u4ed8\u5931\u8d25");
                        finish();
                        break;
                    case 3:
                        // Shows msg.obj as a toast, so a sender must put a String there.
                        Toast.makeText(mContext, (String) msg.obj, Toast.LENGTH_SHORT).show();
                        break;
                    case 4:
                        // Asks for confirmation before leaving; confirming closes the screen
                        // without calling curcallback.
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                        builder.setTitle("\u63d0\u793a");
                        builder.setMessage("\u662f\u653e\u5f03\u652f\u4ed8");
                        builder.setPositiveButton("\u786e\u8ba4", new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        });
                        builder.setNegativeButton("\u53d6\u6d88", new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        AlertDialog dialog = builder.create();
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();
                        break;
                    //漏单
                    case 5:
                        // Like case 1 but with no toast and no finish, so a purchase flow already
                        // on screen can continue.
                        XmwSPTool.clearPreference(mContext, XmwTimeData.getInstance().PayRecord);
                        XmwSPTool.clearPreference(mContext, XmwTimeData.getInstance().XmwPayOrder);
                        XmwMatrix.getInstance().curcallback.onFinished(0, "\u652f\u4ed8\u6210\u529f");
                        Log.e(TAG, "\u652f\u4ed8\u901a\u77e5--\u652f\u4ed8\u6210\u529f");
                        break;
                }
            }
        };
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key only triggers the confirmation dialog. Every key returns false without
        // calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK) { //监控/拦截/屏蔽返回键
            mHandler.sendEmptyMessage(4);
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mHelper == null) return;
        // Forwarding the result is what fires the purchase listener registered in BuyProduct.
        mHelper.handleActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing and then nulling mHelper makes the callbacks that check for null ignore
        // anything that arrives later.
        if (mHelper != null) {
            try {
                mHelper.dispose();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mHelper = null;
    }

}
