/*
 * Runs a payment screen for the order held in XmwMatrix's shared payInfo. The user picks a payment
 * channel from a grid, the screen asks the server for an order serial, and then it hands off to
 * Google Play billing, an external wallet app or a web payment activity, and finishes. Every
 * screen change goes through mHandler messages, which buttons, the grid adapter, HTTP callbacks
 * and billing callbacks post. On start it also re-sends a Google Play purchase stored in
 * preferences. The outcome reaches the game's callback through killMe, using the isok code.
 */
package com.calribex.calribex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.adjust.sdk.Adjust;
import com.android.vending.util.IabHelper;
import com.android.vending.util.IabResult;
import com.android.vending.util.Purchase;
import com.facebook.appevents.AppEventsLogger;
import com.calribex.app.lib.XmwR;
import com.calribex.asynchttp.AsyncHttpConnection;
import com.calribex.asynchttp.StringResponseHandler;
import com.calribex.asynchttp.support.ParamsWrapper;
import com.calribex.control.Tools;
import com.calribex.control.XmwLog;
import com.calribex.control.XmwMatrix;
import com.calribex.data.XmwConfigData;
import com.calribex.data.XmwTimeData;
import com.calribex.inface.AnimaCall;
import com.calribex.model.PayInfo;
import com.calribex.util.AppUtilConstants;
import com.calribex.util.PayUtil;
import com.calribex.util.XmwAnimationListener;
import com.calribex.util.XmwSPTool;
import com.calribex.view.XmwInstallTipDialog;
import com.calribex.view.XmwPayAdaper;
import com.calribex.view.XmwProgressDialog;
import com.calribex.view.XmwTipDialog;

import java.math.BigDecimal;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class PayActivity extends Activity {
    /**
     * The order being paid. It is static and replaced in setpayinfo by whichever of payinfosp or
     * payinfopanda applies, so it points at the same object XmwMatrix holds.
     */
    private static PayInfo payinfo;
    /**
     * Set in onCreate and used by HTTP callbacks to reach string resources.
     */
    private static PayActivity instance;
    /**
     * Index of the grid item selected on entry. It is read from and saved to the "yxq_xmw_info"
     * preferences, and initGrid checks its range before using it.
     */
    private int defaulePay=1;
    private Activity con;
    private SharedPreferences yxq_xmw_info;
    private LinearLayout pandapay_view,payView,pandapay_back;
    private TextView payorderinfomsg,tv_coin_name,tv_coin_prompt,tv_coin_sum,xmw_paymaintitle2,tv_sure;
    private TextView tv_pay_cardtexttip;
    private XmwAnimationListener anlistener;
    private Animation leftin,leftout,rightin,rightout;
    private Button xmw_paygo,xmw_panda_other;
    private ArrayAdapter<String> couAdapter;
    private List<XmwPayAdaper.paytype> paytlist;
    LinearLayout xmw_ll_pandapay_enough,xmw_ll_pandapay_notenough;
    private XmwPayAdaper paytypeAdp;
    private String payqq="";
    private TextView xmw_helptencentnum;
    private LinearLayout xmwhelp_back,xmwhelp_view,help_back;
    private AppEventsLogger logger; //Facebook
    String orderUrl = XmwTimeData.getInstance().ahost+"/orders";
    /**
     * Gate read by dispatchTouchEvent. The animation listener sets it while slides run, and
     * message 101 forces it back to true.
     */
    private boolean cantouch = true;
    /**
     * Result code that killMe maps to the game callback: 0 failure, 2 processing, 3 unpaid, and
     * any other value success.
     */
    private int isok=0;
    /**
     * Taken from the "ispandapay" intent extra. When true, killMe does not call the game callback.
     */
    private boolean ispaypanda = false;
    private int User_mount = 0;
    private int viplv =0;
    private double rebate = 0.05;
    /**
     * Selected grid index, with -1 meaning none. paygo shows a prompt for any index outside 0..4.
     */
    private int checkindex=-1;
    public XmwProgressDialog progressDialog = null;//等待进度条
    private String pay_type="0"; //1: paypal  2:rmpay
    public PayInfo payinfosp;
    public PayInfo payinfopanda;
    /**
     * A new helper is created for each billing setup and replaces the previous reference.
     * onDestroy disposes the current one, and onActivityResult forwards results to it.
     */
    public IabHelper mHelper;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // While a slide animation runs, every touch is dropped, so buttons can't fire
        // mid-transition.
        if(!cantouch){
            return false;
        }
        // Otherwise this is the usual Activity dispatch: the window first, then onTouchEvent.
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance=this;
        con=this;
        logger = AppEventsLogger.newLogger(con); //Facebook
        // Exposes this handler through the XmwTimeData singleton so code holding that singleton
        // can post messages to this screen.
        XmwTimeData.getInstance().handler=mHandler;
        // Animations are loaded before any message that starts them is queued.
        initAnima();
        initUI();
        // getpayinfo must run before setpayinfo, which copies the field getpayinfo chose into
        // payinfo.
        getpayinfo();
        setpayinfo();
        // Google Pay check order
        GooglePayCheckOrder();
        // Message 19 builds the grid and slides the pay view in, and 80 wires the help link and
        // help panel. Posting them rather than calling them defers both to a later pass of the
        // main looper.
        mHandler.sendEmptyMessage(19);
        mHandler.sendEmptyMessage(80);
    }

    private void GooglePayCheckOrder(){
        try {
            // Reads the purchase saved under the PayRecord key. Message GOOGLEPAY_LOGIN_ORDERSN
            // re-sends it only when an order serial is also stored under XmwPayOrder, and XmwPay
            // clears both keys once the server answers success.
            if (XmwSPTool.getObject(con,XmwTimeData.getInstance().PayRecord,null) != null){
                Purchase purchase = (Purchase) XmwSPTool.getObject(con,XmwTimeData.getInstance().PayRecord,null);
                if (purchase != null){
                    Message msg=new Message();
                    msg.what=GOOGLEPAY_LOGIN_ORDERSN;
                    msg.obj=purchase;
                    mHandler.sendMessage(msg);
                }
            }
        } catch (Exception e) {
            // A failed read or cast is only printed, and the screen opens normally.
            e.printStackTrace();
        }
    }

    private void initUI() {
        // Orientation follows the shared islandscape flag, and sensor rotation is allowed within
        // that orientation.
        if(!XmwTimeData.getInstance().islandscape){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }else{
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        setContentView(XmwR.layout.xmw_c_pay);
        yxq_xmw_info=getSharedPreferences("yxq_xmw_info", MODE_PRIVATE);

        // Stored index of the last channel used. initGrid falls back to 1 when it is out of range.
        defaulePay = yxq_xmw_info.getInt("defaulePay",1); //Default choice

        xmw_paygo= (android.widget.Button) findViewById(XmwR.id.xmw_paygo);
        xmw_paymaintitle2= (TextView) findViewById(XmwR.id.xmw_paymaintitle2);
        tv_sure=(TextView) findViewById(XmwR.id.tv_sure);
        tv_coin_sum= (TextView) findViewById(XmwR.id.tv_coin_sum);
        tv_coin_prompt= (TextView)findViewById(XmwR.id.tv_coin_prompt);
        tv_coin_name= (TextView) findViewById(XmwR.id.tv_coin_name);
        tv_coin_name.setText(XmwConfigData.getInstance().coinname);
        // All coin labels are built by prefixing the configured coin name to fixed English text.
        tv_coin_prompt.setText(XmwConfigData.getInstance().coinname+"lacking，need");
        tv_coin_sum.setText(XmwConfigData.getInstance().coinname+"balance:");
        tv_sure.setText(XmwConfigData.getInstance().coinname+"Pay?");
        xmw_paymaintitle2.setText(XmwConfigData.getInstance().coinname+"Pay");

        //支付卡提示
        tv_pay_cardtexttip = (TextView) findViewById(XmwR.id.tv_pay_cardtexttip);
        tv_pay_cardtexttip.setText(instance.getResources().getString(XmwR.string.pay_cardtexttip));

        xmw_paygo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tools.isFastClick drops repeated taps, so one press doesn't start two order
                // requests.
                if(Tools.isFastClick()){
                    XmwLog.i("xmw_paygo.setOn----->Please do not click the pay button repeatedly");
                    return ;
                }
                paygo();
            }
        });
        payView =(LinearLayout) findViewById(XmwR.id.pay_view2);
        pandapay_view =(LinearLayout) findViewById(XmwR.id.pandapay_view);
        pandapay_back =(LinearLayout) findViewById(XmwR.id.pandapay_back);
        xmw_panda_other = (android.widget.Button)findViewById(XmwR.id.xmw_panda_other);

        xmw_ll_pandapay_enough = (LinearLayout) findViewById(XmwR.id.xmw_ll_pandapay_enough);
        xmw_ll_pandapay_notenough = (LinearLayout) findViewById(XmwR.id.xmw_ll_pandapay_notenough);

        pandapay_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Message 4 hides the panda view and slides the pay view back in from the right.
                mHandler.sendEmptyMessage(4);
            }
        });

        xmw_panda_other.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "other" button only shows a message and returns to the pay view.
                showMessage(instance.getResources().getString(XmwR.string.xmw_platform_no));
                mHandler.sendEmptyMessage(4);
            }
        });

        ((LinearLayout)findViewById(XmwR.id.pay_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Message 7 calls killMe with the current isok, which is 0 unless a result has
                // been set, so leaving here reports failure.
                mHandler.sendEmptyMessage(7);
            }
        });
        // Dialog rows map one to one onto countryList, so showCountryDialog's click index is read
        // back from that same list.
        couAdapter = new ArrayAdapter<String>(this,
                android.R.layout.select_dialog_item, XmwTimeData.getInstance().countryList);

    }

    /**
     * Called from message 80. It looks up the help views, including xmwhelp_view, which onKeyDown
     * also checks.
     */
    public void initHelp() {
        xmw_helptencentnum= (TextView) findViewById(XmwR.id.xmw_helptencentnum);
        xmwhelp_back= (LinearLayout) findViewById(XmwR.id.xmwhelp_back);
        xmwhelp_view=(LinearLayout) findViewById(XmwR.id.xmwhelp_view);
        help_back=(LinearLayout) findViewById(XmwR.id.help_back);
        help_back.setVisibility(View.VISIBLE);
        // The contact line is a string resource followed by payqq, which starts as an empty string
        // in this class.
        xmw_helptencentnum.setText( con.getResources().getString(XmwR.string.xmw_qq)+ payqq);
        xmw_helptencentnum.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        //点击联系QQ号码
        xmw_helptencentnum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtilConstants.QQ(instance,payqq);
                XmwLog.i("Contact number：payqq");
            }
        });

        xmwhelp_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both back controls post 82, which slides the help view out and the pay view back
                // in.
                mHandler.sendEmptyMessage(82);
            }
        });

        help_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHandler.sendEmptyMessage(82);
            }
        });
    }

    public void initAnima(){
        // A single listener serves all four animations, and its callback writes the touch gate on
        // each animation event it reports.
        anlistener=new XmwAnimationListener(cantouch,new AnimaCall() {
            @Override
            public void onCall(boolean cantouch) {
                PayActivity.this.cantouch=cantouch;
            }
        });
        leftin = AnimationUtils.loadAnimation(this,XmwR.anim.appear_to_left);
        leftout = AnimationUtils.loadAnimation(this, XmwR.anim.disappear_to_left);
        rightin = AnimationUtils.loadAnimation(this,XmwR.anim.appear_to_right);
        rightout = AnimationUtils.loadAnimation(this, XmwR.anim.disappear_to_right);
        leftin.setAnimationListener(anlistener);
        leftout.setAnimationListener(anlistener);
        rightin.setAnimationListener(anlistener);
        rightout.setAnimationListener(anlistener);
    }

    /**
     * Both branches take the same XmwMatrix payInfo object; the flag decides only which field
     * keeps it. The new PayInfo below is replaced in setpayinfo.
     */
    private void getpayinfo(){
        Bundle bundle=getIntent().getExtras();
        if(bundle!=null){
            ispaypanda=bundle.getBoolean("ispandapay", false);
        }
        payinfo=new PayInfo();
        if(ispaypanda){
            payinfopanda =  XmwMatrix.getInstance().payInfo;
        }else{
            payinfosp = XmwMatrix.getInstance().payInfo;
        }
    }

    private void setpayinfo(){
        if(ispaypanda){
            payinfo=payinfopanda;
        }else{
            payinfo=payinfosp;
        }
        // Stamps the order with the local time as ten digits: month, day, hour, minute and second,
        // with no year.
        payinfo.setTimestamp(getTimeFormat());

        payorderinfomsg=((TextView)findViewById(XmwR.id.payorderinfomsg));
        refreshUI(payinfo.amount);
    }

    public void refreshUI(String level){
        // The amount string is shown as it is, after a "$ " prefix.
        payorderinfomsg.setText("$ "+level);
    }

    private void initGrid() {

        GridView gridview=(GridView)findViewById(XmwR.id.xmwgridview);
        paytlist=new ArrayList<XmwPayAdaper.paytype>();
        paytypeAdp=new XmwPayAdaper(PayActivity.this,paytlist,mHandler);

        // paysort picks which pair of parallel PayUtil arrays (icons and names) fills the grid.
        // Values outside 1..6 use set 1. The chosen name array must be at least as long as the
        // icon array.
        switch (XmwTimeData.getInstance().paysort){
            case 1:
                PayUtil.grid_img = PayUtil.grid_img1;
                PayUtil.name = PayUtil.name1;
                break;
            case 2:
                PayUtil.grid_img = PayUtil.grid_img2;
                PayUtil.name = PayUtil.name2;
                break;
            case 3:
                PayUtil.grid_img = PayUtil.grid_img3;
                PayUtil.name = PayUtil.name3;
                break;
            case 4:
                PayUtil.grid_img = PayUtil.grid_img4;
                PayUtil.name = PayUtil.name4;
                break;
            case 5:
                PayUtil.grid_img = PayUtil.grid_img5;
                PayUtil.name = PayUtil.name5;
                break;
            case 6:
                PayUtil.grid_img = PayUtil.grid_img6;
                PayUtil.name = PayUtil.name6;
                break;
            default:
                PayUtil.grid_img = PayUtil.grid_img1;
                PayUtil.name = PayUtil.name1;
                break;
        }
        // Creates one unchecked item per icon, in array order, so the grid index equals the array
        // index that paygo switches on.
        for (int i = 0; i < PayUtil. grid_img.length; i++) {
            int id = PayUtil. grid_img [i];
            String name = PayUtil. name [i];
            XmwPayAdaper.paytype p=paytypeAdp.new paytype();
            p.imageid=id;
            p.name=name;
            p.ischecked=false;
            paytlist.add(p);
        }
        int lenth=paytlist.size();

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        float density = dm.density;
        // Lays all items in one row: each gets 67dp plus 4dp. For example, 5 items at density 2.0
        // give 5 × 71 × 2 = 710 px overall, with 134 px columns.
        int gridviewWidth = (int) (lenth * (67 + 4) * density);
        int item_width = (int) (67 * density);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                gridviewWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        gridview.setLayoutParams(params);
        gridview.setColumnWidth(item_width);
        // setHorizontalSpacing takes pixels, so this gap does not scale with density the way the
        // widths above do.
        gridview.setHorizontalSpacing(3);
        gridview.setStretchMode(GridView.NO_STRETCH);
        gridview.setNumColumns(lenth);
        // With two or more items, a stored index below 0 or above length-1 resets to 1. With
        // exactly one item, index 0 is used. With none, nothing is checked and checkindex stays
        // -1.
        if(PayUtil.grid_img.length>1){
            if(defaulePay > PayUtil.grid_img.length-1 || defaulePay < 0){
                defaulePay=1;
                paytlist.get(defaulePay).ischecked=true;
                checkindex=defaulePay;
            }else{
                paytlist.get(defaulePay).ischecked=true;
                checkindex=defaulePay;
            }
        }else if(PayUtil.grid_img.length == 1){
            defaulePay=0;
            paytlist.get(defaulePay).ischecked=true;
            checkindex=defaulePay;
        }

        gridview.setAdapter(paytypeAdp);
    }

    /**
     * 点击支付
     * */
    private void paygo(){
        // Maps the selected index to a payment name. Only index 0 depends on paysort; indexes 1 to
        // 4 are fixed.
        XmwLog.i("点支付按钮"+",checkindex----->"+checkindex);
        switch(checkindex) {
            case 0:
                // For index 0, paysort 1, 2, 6 or any unlisted value gives "google", 3 or 4 gives
                // "walletpay", and 5 gives "paypal". For example, paysort 4 gives "walletpay",
                // which getOrder's response sends to WalletPay.
                if(XmwTimeData.getInstance().paysort==1||XmwTimeData.getInstance().paysort==2||XmwTimeData.getInstance().paysort==6){
                    payinfo.setPayment("google");
                }else if(XmwTimeData.getInstance().paysort==3||XmwTimeData.getInstance().paysort==4){
                    payinfo.setPayment("walletpay");
                }else if(XmwTimeData.getInstance().paysort==5){
                    payinfo.setPayment("paypal");
                }else{
                    payinfo.setPayment("google");
                }
                getOrder(payinfo,"");
                // The request is sent first and the progress dialog shown after it. The response
                // handler dismisses the dialog.
                showProgress();
                break;
            case 1:
                payinfo.setPayment("paypal");
                getOrder(payinfo,"");
                showProgress();
                break;
            case 2:
                payinfo.setPayment("molwallet");
                getOrder(payinfo,"");
                showProgress();
                break;
            case 3:
                payinfo.setPayment("molcard");
                getOrder(payinfo,"");
                showProgress();
                break;
            case 4:
                // codapay needs a country, so the order request waits until one is picked in the
                // dialog.
                payinfo.setPayment("codapay");
                showCountryDialog(payinfo);
                break;
            default:
                showMessage("请选择支付方式");
                break;
        }
        // The index is saved even when it is -1. On the next visit initGrid finds it below 0 and
        // selects index 1.
        defaulePay=checkindex;
        yxq_xmw_info.edit().putInt("defaulePay", defaulePay).commit();
    }

    private void showCountryDialog(final PayInfo payinfo) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setTitle(con.getResources().getString(XmwR.string.confirm_title));
        // Closing the dialog without picking a row sends no request, and no progress dialog is
        // shown.
        builder.setAdapter(couAdapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int i) {
                String country = XmwTimeData.getInstance().countryList.get(i);
                getOrder(payinfo,country);
                showProgress();
            }
        });
        builder.show();
    }

    private void showProgress() {
        // One dialog instance is reused for every request. It can't be cancelled by back or by
        // touching outside, so it stays up until disprogress runs.
        if(progressDialog == null){
            progressDialog = new XmwProgressDialog(this);
        }
        progressDialog.setCancelable(false);
        // 设置点击屏幕Dialog不消失
        progressDialog.setCanceledOnTouchOutside(false);
        try {
            // Any exception from show is swallowed without notice.
            progressDialog.show();
        } catch (Exception e) {
        }
    }

    public void disprogress(){
        if(progressDialog != null &&progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the dialog before the window goes away.
        disprogress();
        // Releases the billing helper's connection to Google Play.
        if (mHelper != null) {
            try {
                mHelper.dispose();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void getOrder(final PayInfo payinfo, final String country) {
        showMessage("Order Generated...");
        // Stores ANDROID_ID on the shared singleton before the Adjust block below reads it.
        XmwTimeData.getInstance().android_id=Settings.Secure.getString(con.getContentResolver(), Settings.Secure.ANDROID_ID);
        String Timestamp=com.calribex.util.Tools.GetTimeNew();
        // The sign covers payinfo, the panda flag and this Timestamp, and the same Timestamp is
        // sent as "timestamp", so both must come from this single value.
        payinfo.setSign(com.calribex.util.Tools.signorder(payinfo,ispaypanda,Timestamp));
        AsyncHttpConnection conn =  AsyncHttpConnection.getInstance();
        ParamsWrapper params=new ParamsWrapper();

        // agent_id is sent only when it is non-null and not empty.
        if(XmwTimeData.getInstance().agent_id!=null&&!XmwTimeData.getInstance().agent_id.equalsIgnoreCase("")){
            params.put("agent_id",XmwTimeData.getInstance().agent_id);
        }

        // Adjust details are attached only when a gps_adid is known. A JSON error drops that
        // block, and the request still goes out.
        if(XmwTimeData.getInstance().gps_adid!=null){
            JSONObject adjust=new JSONObject();
            try {
                adjust.put("app_token",XmwTimeData.getInstance().new_app_token);
                adjust.put("event_token",XmwTimeData.getInstance().ActiveNew);
                adjust.put("s2s","1");
                adjust.put("gps_adid",XmwTimeData.getInstance().gps_adid);
                adjust.put("created_at",com.calribex.util.Tools.GetTimeNow());
                adjust.put("android_id",XmwTimeData.getInstance().android_id);
                adjust.put("revenue",payinfo.amount);
                adjust.put("currency",XmwTimeData.getInstance().currency);
                adjust.put("environment",XmwTimeData.getInstance().environment);
                params.put("adjust",adjust.toString());
                Log.e("adjust_object",adjust.toString());
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }

        // country is the empty string for every channel but codapay.
        params.put("country",country);
        params.put("account",XmwTimeData.getInstance().account);
        params.put("client_id",XmwTimeData.getInstance().OAppId);
        params.put("amount",payinfo.getAmount());
        params.put("payment",payinfo.payment);
        params.put("timestamp", Timestamp);
        params.put("purchase_serial",payinfo.getPurchase_serial());
        params.put("sign",payinfo.getSign());
        conn.Bpost(orderUrl, params, new StringResponseHandler() {
            @Override
            public void onResponse(String content, URL url,int status_code) {
                disprogress();
                Log.e("order_content :", content);
                // Status codes 1001 and 1002 show the timed-out and connection-failed messages and
                // stop; any other status is parsed as JSON.
                if (status_code == 1001) {
                    showMessage(PayActivity.instance.getResources().getString(XmwR.string.xmw_request_timed_out));
                    return;
                } else if (status_code == 1002) {
                    showMessage(PayActivity.instance.getResources().getString(XmwR.string.xmw_network_connection_failed));
                    return;
                }
                try {
                    JSONObject json = new JSONObject(content);
                    String order = json.optString("serial", "");
                    // productid defaults to "1001" when absent, and the Google and wallet flows
                    // send it as "sku".
                    XmwTimeData.getInstance().productid=json.optString("productid","1001");
                    // When the serial is empty, the server's error_description is appended to a
                    // generic failure message. The code below then still calls PayInGame(5, ""),
                    // and no hand-off follows.
                    if("".equalsIgnoreCase(order)){
                        String msgdes=json.optString("error_description");
                        msgdes = msgdes==null?"":msgdes;
                        showMessage(con.getResources().getString(XmwR.string.xmw_pay_except)+msgdes);
                    }
                    payinfo.purchase_serial=order;
                    System.out.println("order id:" + order);
                    XmwMatrix.getInstance().PayInGame(5, order);
                    if(!"".equalsIgnoreCase(order)){
                       // "google" goes to billing setup, "walletpay" to the wallet app, and the
                       // other listed names to the web activity. Any other payment name does
                       // nothing and the screen stays open.
                       if(payinfo.payment.equals("google")){
                            GooglePay(con,payinfo.amount,order,XmwTimeData.getInstance().productid);
                        }else if(payinfo.payment.equals("paypal")){
                            PayPal(con,payinfo);
                        }else if(payinfo.payment.equals("rmpay")){
                            PayPal(con,payinfo);
                        }
                        else if(payinfo.payment.equals("walletpay")){
                            WalletPay(con,payinfo.amount,order,XmwTimeData.getInstance().productid);
                        }
                        else if(payinfo.payment.equals("molwallet")){
                            PayPal(con,payinfo);
                        }
                        else if(payinfo.payment.equals("molcard")){
                            PayPal(con,payinfo);
                        }
                        else if(payinfo.payment.equals("mycard")){
                            PayPal(con,payinfo);
                       }
                        else if(payinfo.payment.equals("codapay")){
                            PayPal(con,payinfo);
                        }
                    }
                } catch (Exception e) {
                    // Any parse or hand-off exception shows the server-failed message and is sent
                    // through XmwLog.sendLog.
                    showMessage(PayActivity.instance.getResources().getString(XmwR.string.xmw_server_failed));
                    e.printStackTrace();
                    XmwLog.sendLog(con,"获取订单", e.toString());
                }
            }
        });
    }

    public void GooglePay(final Context con,final String amount, final String order, final String productid){
        //获取base64编码的公钥
        String base64EncodedPublicKey = XmwTimeData.getInstance().base64EncodedPublicKey;
        //创建支付对象
        mHelper = new IabHelper(con, base64EncodedPublicKey);

        // 与google play建立连接
        Log.d("GooglePay", "Starting setup.");
        // Setup is asynchronous. A failure posts GOOGLEPAY_UPDATA with the helper's message.
        // Success starts GooglePayActivity and finishes this screen without calling killMe, so
        // this screen sends nothing to the game callback in that case.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Log.d("GooglePay", "Setup finished.");

                if (!result.isSuccess()) {
                    // 建立连接失败
                    Message msg=new Message();
                    msg.what=GOOGLEPAY_UPDATA;
                    msg.obj=result.getMessage();
                    mHandler.sendMessage(msg);

                } else {
                    // 建立连接成功，跳转支付页面
                    Intent intent = new Intent(con, GooglePayActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("amount", amount);
                    // The order serial travels as "payload" so the billing screen can tie the
                    // purchase to this order.
                    bundle.putString("payload", order);
                    bundle.putString("sku", productid);
                    intent.putExtras(bundle);
                    con.startActivity(intent);
                    finish();
                }
            }
        });
    }

    public void PayPal(final Context con, PayInfo payinfo){
        // pay_type becomes "1" for paypal and "2" for rmpay. Any other name keeps the field's last
        // value, so molcard on a fresh screen sends "0".
        if(payinfo.payment.equals("paypal")){
            pay_type="1";
        }else if(payinfo.payment.equals("rmpay")){
            pay_type="2";
        }
        Intent intent = new Intent(con, PayPalActivity.class);
        intent.putExtra("paypal_url", XmwTimeData.getInstance().Paypal_url);
        intent.putExtra("order_serial", payinfo.purchase_serial);
        intent.putExtra("amount", payinfo.amount);
        intent.putExtra("pay_type",pay_type);
        con.startActivity(intent);
        // The web activity takes over, and this screen closes without calling killMe.
        finish();
    }

    public void WalletPay(final Context con,final String amount,final String order,final String productid){
        //检查钱包是否安装
        boolean isInstall = com.calribex.util.Tools.hasApplication(con,XmwTimeData.getInstance().wallet_packagename);
        // When the wallet package is missing, message 20002 shows an install prompt and the order
        // is left unpaid.
        if(!isInstall){
            mHandler.sendEmptyMessage(20002);
        }else{
            String base64EncodedPublicKey = XmwTimeData.getInstance().base64EncodedPublicKey;
            mHelper = new IabHelper(con, base64EncodedPublicKey);

            // 与google play建立连接
            Log.d("GooglePay", "Starting setup.");
            mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                public void onIabSetupFinished(IabResult result) {
                    Log.d("GooglePay", "Setup finished.");
                    if (!result.isSuccess()) {
                        // 建立连接失败
                        Message msg=new Message();
                        msg.what=GOOGLEPAY_UPDATA;
                        msg.obj=result.getMessage();
                        mHandler.sendMessage(msg);
                    } else {
                        //构造intent
                        Intent intent=new Intent();
                        String packageName=XmwTimeData.getInstance().wallet_packagename;
                        // Targets the wallet's activity directly: a package p is launched at class
                        // p.MainActivity.
                        ComponentName cn=new ComponentName(packageName,packageName+".MainActivity");
                        intent.putExtra("payload",order);
                        intent.putExtra("amount",amount);
                        intent.putExtra("sku",productid);
                        // "isComeGame" is sent as "1" alongside payload, amount and sku.
                        intent.putExtra("isComeGame","1");
                        intent.setComponent(cn);
                        startActivity(intent);
                        finish();
                    }
                }
            });
        }
    }

    public void launchAppDetail(Context con,String packageName) {
        try {
            // An empty package name returns without any message.
            if (TextUtils.isEmpty(packageName))
                return;
            Uri uri = Uri.parse("market://details?id=" + packageName);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // Limits the market URI to the Play Store package. startActivity throws if that
            // package can't handle it, which lands in the catch.
            intent.setPackage("com.android.vending");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            con.startActivity(intent);
            finish();
        } catch (Exception e) {
            showMessage("Jump Fail");
        }
    }

    public void showMessage(final String text) {
        Message msg=new Message();
        // Message 5 shows the text as a short toast on the handler's thread, so callers on any
        // thread can use this.
        msg.what=5;
        msg.obj=text;
        mHandler.sendMessage(msg);
    }

    private void inittip(String msg){
        final XmwTipDialog ad=new XmwTipDialog(this);

        // Without a message, the dialog keeps its default text, and its button only dismisses it.
        if(msg!=null&&msg!=""){
            ad.setMessage(msg);
        }
        ad.setPositiveButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ad.dismiss();
            }
        });
    }

    private void XmwPay(final String payload, final String signature, String data){
        Log.e("PayAct_GooglePay","XmwPay");
        AsyncHttpConnection conn =  AsyncHttpConnection.getInstance();
        ParamsWrapper params=new ParamsWrapper();
        params.put("sign",signature);
        params.put("data",data);
        // Posts the purchase's signature and original JSON to a notification endpoint whose path
        // ends with the stored order serial.
        conn.Bpost("https://api.payment.example/v2/notification/" + payload, params, new StringResponseHandler() {
            @Override
            protected void onResponse(String content, URL url, int status_code) {
                Log.e("XmwPay_content:", content);
                if(status_code == 200){
                    try {
                        JSONObject json = new JSONObject(content);
                        String status = json.optString("status");
                        String amount = json.optString("amount");
                        // Only an HTTP 200 whose "status" is "success" clears both stored keys,
                        // which stops the replay on the next start, and then logs the purchase
                        // with the returned amount.
                        if(status.equals("success")){
                            XmwSPTool.clearPreference(con,XmwTimeData.getInstance().PayRecord);
                            XmwSPTool.clearPreference(con,XmwTimeData.getInstance().XmwPayOrder);
                            logActiveNewEvent(XmwTimeData.getInstance().currency,amount,Double.parseDouble(amount));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The progress dialog is dismissed whether or not a result Intent came back. With null
        // data, neither the helper nor super is called.
        if(data == null)
        {
            disprogress();
            System.out.println("bundle is null");
        }else{
            System.out.println("resultCode:"+resultCode+" data:"+data+" payinfo.getPayment()"+payinfo.getPayment());
            disprogress();
            // Pass on the activity result to the helper for handling
            if (mHelper == null) return;
            // The billing helper gets the first chance at the result; super is called whether it
            // handled it or not.
            if (mHelper.handleActivityResult(requestCode, resultCode, data)) {
                Log.d("GooglePay", "onActivityResult handled by IABUtil.");
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void logActiveNewEvent(String currency,String amount,double valueToSum) {
        Log.e("GooglePay","PayEvent");
        Bundle bundle = new Bundle();
        bundle.putString("currency",currency);
        bundle.putString("amount",amount);
        // valueToSum is the amount already parsed as a double, so the amount string must be
        // numeric.
        logger.logEvent("GooglePaySuccess",valueToSum,bundle);
        // The purchase is always logged in USD, whatever currency is passed.
        logger.logPurchase(BigDecimal.valueOf(Double.parseDouble(amount)), Currency.getInstance("USD"));
    }

    @SuppressLint("SimpleDateFormat")
    private String getTimeFormat(){
        // Uses the device's default time zone.
        SimpleDateFormat formatter = new SimpleDateFormat ("MMddHHmmss");
        Date curDate = new Date(System.currentTimeMillis());
        return formatter.format(curDate);
    }


    /**
     * Stores the result code first so killMe reports it.
     */
    public void killMe(int isok){
        this.isok=isok;
        killMe();
    }

    public void killMe(){
        disprogress();
        // Reports only when a callback is set and this isn't a panda payment. The screen closes in
        // every case.
        if(XmwMatrix.getInstance().curcallback!=null&&!ispaypanda){
            // For example, isok 2 sends (1, "正在处理"), 3 sends (1, "未支付"), 0 sends (99, "支付失败"), and
            // 1 or any other value sends (0, "支付成功").
            if(isok==0){
                XmwMatrix.getInstance().curcallback.onFinished(99, "支付失败");
            }else if(isok==2){
                XmwMatrix.getInstance().curcallback.onFinished(1, "正在处理");
            }else if(isok==3){
                XmwMatrix.getInstance().curcallback.onFinished(1, "未支付");
            }else {
                XmwMatrix.getInstance().curcallback.onFinished(0, "支付成功");
            }
        }
        finishPage();
    }

    public void finishPage() {
        this.finish();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes the panda view, then the help view. Only from the main pay view does
        // it report failure and close. Other keys return false and are not consumed here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(pandapay_view.getVisibility()== View.VISIBLE){
                mHandler.sendEmptyMessage(4);
            }else if(xmwhelp_view.getVisibility()==View.VISIBLE){
                mHandler.sendEmptyMessage(82);
            }else{
                isok=0;
                killMe();
            }
            return true;
        }
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Adjust's lifecycle calls follow the Activity's own pause and resume.
        Adjust.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Adjust.onResume();
        // Each resume reports PayInGame code 4 with "1".
        XmwMatrix.getInstance().PayInGame(4, "1");
    }

    /*******************************************************************************************
     * Message Constants
     *******************************************************************************************/
    private static final int GOOGLEPAY_UPDATA=20001;  //Google Play setup failed
    private static final int GOOGLEPAY_LOGIN_ORDERSN=20003;  //Re-send a stored Google Play purchase
    /**
     * Created while the activity is constructed, so it runs on the main looper. UI changes that
     * follow from network and billing callbacks reach the views through here.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what){
                // Sent by the grid adapter with the tapped position in arg1. The index must be
                // inside paytlist.
                case 102://选中哪种支付类型后被调用
                    int index=msg.arg1;
                    for(XmwPayAdaper.paytype pt:paytlist){
                        pt.ischecked=false;
                    }
                    paytlist.get(index).ischecked=true;
                    paytypeAdp.notifyDataSetChanged();
                    checkindex = index;
                    break;
                case 8:
                    payView.setVisibility(View.VISIBLE);
                    break;
                case 19:
                    // Runs after onCreate's layout is set, because initGrid looks up the grid
                    // view.
                    initGrid();
                    refreshUI(payinfo.amount);
                    payView.setVisibility(View.VISIBLE);
                    payView.startAnimation(leftin);
                    break;
                case 7:
                    killMe();
                    break;
                case 103:
                    // The result is kept in the field, which killMe reports to the game.
                    isok=(Integer)msg.obj;
                    // Both branches end in killMe with the stored isok; killMe(0) only writes the
                    // same 0 again.
                    if(isok==0){
                        killMe(isok);
                    }else{
                        killMe();
                    }
                    break;
                case 101:
                    // Message 101 re-opens the touch gate.
                    if(!cantouch)
                        cantouch = true;
                    break;
                case 4:
                    // Each view is set to its final visibility before its slide starts.
                    pandapay_view.setVisibility(View.GONE);
                    pandapay_view.startAnimation(rightout);
                    payView.setVisibility(View.VISIBLE);
                    payView.startAnimation(rightin);
                    break;
                case 81://显示使用帮助
                    payView.setVisibility(View.GONE);
                    payView.startAnimation(leftout);
                    xmwhelp_view.setVisibility(View.VISIBLE);
                    xmwhelp_view.startAnimation(leftin);
                    break;
                case 82://从使用帮助返回
                    xmwhelp_view.setVisibility(View.GONE);
                    xmwhelp_view.startAnimation(rightout);
                    payView.setVisibility(View.VISIBLE);
                    payView.startAnimation(rightin);
                    break;
                case 80:
                    // Underlines the help link and points it at message 81, then wires the help
                    // panel.
                    TextView payhelpabout= ((TextView)findViewById(XmwR.id.payhelpabout));
                    payhelpabout.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                    payhelpabout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mHandler.sendEmptyMessage(81);
                        }
                    });
                    initHelp();
                    break;
                case 5:
                    // msg.obj must be a String.
                    Toast.makeText(PayActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                case GOOGLEPAY_UPDATA:
                    String info=(String)msg.obj;
                    Log.e("GooglePay","Google err_msg :"+info);
                    final XmwTipDialog ad=new XmwTipDialog(con);
                    // A message containing "Billing service unavailable on device" is replaced
                    // with a prompt to install Google Play services.
                    if(info!=null&&info!=""){
                        if(info.contains("Billing service unavailable on device"))
                            info="请先安装Google Play服务";
                        ad.setMessage(info);
                    }
                    ad.setPositiveButton(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            ad.dismiss();
                        }
                    });
                    break;
                case GOOGLEPAY_LOGIN_ORDERSN:
                    Purchase purchase = (Purchase) msg.obj;
                    // Re-sends only when an order serial is stored under XmwPayOrder. The serial
                    // becomes the notification path, and the purchase supplies signature and data.
                    if(TextUtils.isEmpty(XmwSPTool.getString(con,XmwTimeData.getInstance().XmwPayOrder)) == false){
                        XmwPay(XmwSPTool.getString(con,XmwTimeData.getInstance().XmwPayOrder),purchase.getSignature(),purchase.getOriginalJson());
                    }
                    break;
                case 20002:
                    // Wallet install prompt showing the configured name, icon and description.
                    final XmwInstallTipDialog adin=new XmwInstallTipDialog(con);
                    String msgin = XmwTimeData.getInstance().wallet_name;
                    if(msgin!=null&&msgin!=""){
                        adin.setAppName(msgin);
                    }
                    adin.setAppName(XmwTimeData.getInstance().wallet_name);
                    adin.setAppIcon(XmwTimeData.getInstance().wallet_icon);
                    adin.setMessage(XmwTimeData.getInstance().wallet_desc);
                    adin.setPositiveButton(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //获取base64编码的公钥
                            String base64EncodedPublicKey = XmwTimeData.getInstance().base64EncodedPublicKey;
                            mHelper = new IabHelper(con, base64EncodedPublicKey);
                            Log.d("GooglePay", "Starting setup.");
                            // Confirming first runs billing setup. The store page for the wallet
                            // opens only if setup succeeds; otherwise GOOGLEPAY_UPDATA shows the
                            // setup error.
                            mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                                public void onIabSetupFinished(IabResult result) {
                                    Log.d("GooglePay", "Setup finished.");

                                    if (!result.isSuccess()) {
                                        // 建立连接失败
                                        Message msg=new Message();
                                        msg.what=GOOGLEPAY_UPDATA;
                                        msg.obj=result.getMessage();
                                        mHandler.sendMessage(msg);

                                    } else {
                                        //跳转应用市场的钱包页面
                                        launchAppDetail(con,XmwTimeData.getInstance().wallet_packagename);
                                    }
                                }
                            });
                        }
                    });
                    break;
            }
        }
    };
}
