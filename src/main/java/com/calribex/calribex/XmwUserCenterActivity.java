/*
 * Shows the signed-in account's user-center panel and sends each menu tap to CommentActivity with
 * a title and a type code. onCreate sizes the panel and wires the listeners in initViews. initData
 * fills the name, masked phone, email-binding label, avatar and coin balance from the shared
 * XmwTimeData singleton. Because onResume runs initData again, values changed on other screens
 * appear on return. onActivityResult closes this screen or refreshes rows according to the request
 * and result codes. The switch-account dialog logs out through XmwMatrix and then clears local
 * preferences before notifying the change-user callback.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.adjust.sdk.Adjust;
import com.calribex.app.lib.XmwR;
import com.calribex.control.XmwLog;
import com.calribex.control.XmwMatrix;
import com.calribex.data.XmwTimeData;
import com.calribex.inface.XmwIDispatcherCallback;
import com.calribex.util.Tools;
import com.calribex.util.XmwSPTool;
import com.calribex.view.WKDialog;

public class XmwUserCenterActivity extends Activity{
    private TextView tv_user_name,tv_change_psw,tv_bind_email,tv_gg,tv_zx,tv_zd,tv_kf,tv_lb,tv_xmw,tv_xmb,tv_phone,tv_change_phone;
    private ImageView tv_close;
    /**
     * Holds this activity itself and serves as the Context for inflation, resources, intents and
     * dialogs inside the anonymous listeners.
     */
    private XmwUserCenterActivity instance;
    private ImageView tv_change;
    private ImageView iv_user_icon;
    private LinearLayout ll_root,ll_root1;
    private Window window;
    private String avatar;
    private LinearLayout ll_land,ll_port,ll_content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(XmwR.layout.xmw_user_center);
        // Must be assigned before initViews, because initViews inflates with instance and initData
        // reads resources through it; a later assignment would make those calls throw
        // NullPointerException.
        instance = XmwUserCenterActivity.this;
        initViews();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // initData has already run inside initViews during onCreate, so on first display it runs
        // twice; each run also replaces the password-row listener.
        initData();

        // Pairs with Adjust.onPause below, so Adjust sees a session start and end for each time
        // this screen is shown.
        Adjust.onResume();
    }

    // 使用生命周期回调方法发送暂停会话信息。
    @Override
    protected void onPause() {
        super.onPause();

        Adjust.onPause();
    }

    private void initViews() {
        window = this.getWindow();
        ll_content = (LinearLayout) findViewById(XmwR.id.ll_content);
        ll_root = (LinearLayout) findViewById(XmwR.id.ll_root);
        ll_root1 = (LinearLayout) findViewById(XmwR.id.ll_root1);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ll_root.getLayoutParams();
        FrameLayout.LayoutParams layoutParams1 = (FrameLayout.LayoutParams) ll_root1.getLayoutParams();
        DisplayMetrics metric = new DisplayMetrics();
        window.getWindowManager().getDefaultDisplay().getMetrics(metric);
        Rect outRect = new Rect();
        // outRect.top is subtracted from the screen height below, so the strip above the visible
        // frame, when one is reported, is left out of the panel height.
        this.getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);


        // Multiplying before the integer division keeps precision. For example, landscape
        // 1920x1080 with top 60 gives height 81*1020/100 = 826 and width 1536. Portrait 1080x1920
        // with top 60 gives height 69*1860/100 = 1283 and width 85*1080/100 = 918.
        if (XmwTimeData.getInstance().islandscape) {
            // The orientation layout is added to ll_content before the lookups below, so views
            // that live inside the inflated layout can be found by findViewById.
            ll_land = (LinearLayout) View.inflate(instance,XmwR.layout.xmw_user_land,null);
            ll_content.addView(ll_land);
            layoutParams.height = 81 * (metric.heightPixels - outRect.top) / 100;
            layoutParams.width = 8 * metric.widthPixels / 10;
        } else {
            ll_port = (LinearLayout) View.inflate(instance, XmwR.layout.xmw_user_port, null);
            ll_content.addView(ll_port);
            layoutParams.height = 69 * (metric.heightPixels - outRect.top) / 100;
            layoutParams.width = 85 * metric.widthPixels / 100;
        }
        layoutParams1.gravity = Gravity.CENTER;
        layoutParams.gravity = Gravity.CENTER;
        ll_root.setLayoutParams(layoutParams);
        ll_root1.setLayoutParams(layoutParams1);


        tv_change = (ImageView) findViewById(XmwR.id.tv_change);
        tv_close = (ImageView) findViewById(XmwR.id.tv_close);
        iv_user_icon = (ImageView) findViewById(XmwR.id.iv_user_icon);
        tv_user_name = (TextView) findViewById(XmwR.id.tv_user_name);
        tv_phone = (TextView) findViewById(XmwR.id.tv_phone);
        tv_xmb = (TextView) findViewById(XmwR.id.tv_xmb);
        tv_change_phone = (TextView) findViewById(XmwR.id.tv_change_phone);
        tv_change_psw = (TextView) findViewById(XmwR.id.tv_change_psw);
        tv_bind_email = (TextView) findViewById(XmwR.id.tv_bind_email);
        tv_gg = (TextView) findViewById(XmwR.id.tv_gg);
        tv_zx = (TextView) findViewById(XmwR.id.tv_zx);
        tv_zd = (TextView) findViewById(XmwR.id.tv_zd);
        tv_kf = (TextView) findViewById(XmwR.id.tv_kf);
        tv_lb = (TextView) findViewById(XmwR.id.tv_lb);
        tv_xmw = (TextView) findViewById(XmwR.id.tv_xmw);

        // Must follow the lookups above, because initData writes into these fields and would throw
        // on any that were still null.
        initData();

        tv_change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog();
            }
        });
        
        tv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        tv_change_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's own label serves as the state. If initData left the bind-phone text
                // (no mobile), the bind flow opens with type "0"; otherwise the verify flow opens
                // with type "1".
                if (tv_change_phone.getText().toString().trim().equals(instance.getResources().getString(XmwR.string.xmw_c_binphone_01))){
                    openCommentActivity(instance.getResources().getString(XmwR.string.xmw_c_binphone_01),"0");
                }else {
                    openCommentActivity(instance.getResources().getString(XmwR.string.xmw_verify_phone_number),"1");

                }
            }
        });

        tv_bind_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An is_valid_email value of "0" opens the bind flow with type "0"; any other
                // value opens the remove-binding flow with type "1".
                if (XmwTimeData.getInstance().is_valid_email.equals("0")) {
                    openCommentActivity(instance.getResources().getString(XmwR.string.xmw_bind_email),"0");
                } else {
                    openCommentActivity(instance.getResources().getString(XmwR.string.xmw_remove_bind_email),"1");

                }
            }
        });

        // This and the remaining menu rows differ only in the title string they pass; each sends
        // type "0".
        tv_gg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCommentActivity(instance.getResources().getString(XmwR.string.xmw_notice),"0");

            }
        });

        tv_zx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCommentActivity(instance.getResources().getString(XmwR.string.xmw_news),"0");

            }
        });

        tv_lb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCommentActivity(instance.getResources().getString(XmwR.string.xmw_pack),"0");

            }
        });

        tv_zd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCommentActivity(instance.getResources().getString(XmwR.string.xmw_account_bill),"0");

            }
        });

        tv_xmw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCommentActivity(instance.getResources().getString(XmwR.string.xmw_setting),"0");

            }
        });

        tv_kf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCommentActivity(instance.getResources().getString(XmwR.string.xmw_player_services),"0");

            }
        });


    }

    /**
     * Reads only the XmwTimeData singleton and preferences, so calling it again simply redraws the
     * rows from current values.
     */
    private void initData(){
        //判断昵称是否为空   则显示原始昵称
        if (Tools.isNullString(XmwTimeData.getInstance().Third_nickname)){
            tv_user_name.setText(XmwTimeData.getInstance().account);
        }else{
            tv_user_name.setText(XmwTimeData.getInstance().Third_nickname);
        }

        // The mobile number counts as absent when it is null, empty or the literal text "null".
        if (XmwTimeData.getInstance().mobile == null || XmwTimeData.getInstance().mobile.equals("") || XmwTimeData.getInstance().mobile.equals("null")) {
            tv_change_phone.setText(instance.getResources().getString(XmwR.string.xmw_c_binphone_01));
            tv_phone.setText(instance.getResources().getString(XmwR.string.xmw_unbound_phone_number));
        }else{
            String phone = XmwTimeData.getInstance().mobile;
            if (phone != null) {
                tv_change_phone.setText(instance.getResources().getString(XmwR.string.xmw_change_the_phone_number));
                // Keeps the first three characters and everything from index 7 onward. For
                // example, "13812345678" becomes "138****5678". A value shorter than 7 characters
                // would make substring throw.
                tv_phone.setText(phone.substring(0, 3) + "****" + phone.substring(7, phone.length()));
            }
        }

        // Set here rather than in initViews, so every initData call replaces it. The choice
        // between flows still reads is_valid_mobile at click time.
        tv_change_psw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isFastClick drops rapid repeat taps, so two CommentActivity instances are not
                // started.
                if (com.calribex.control.Tools.isFastClick()) {
                    XmwLog.i("xmw_paygo.setOn----->请不要重复点击支付按钮");
                    return;
                }

                // A verified mobile sends the user to phone verification with type "2"; otherwise
                // it goes to the password reset screen with type "0".
                if (XmwTimeData.getInstance().is_valid_mobile.equalsIgnoreCase("1")){//1已验证，0未验证
                    openCommentActivity(instance.getResources().getString(XmwR.string.xmw_verify_phone_number),"2");
                }else {
                    openCommentActivity(instance.getResources().getString(XmwR.string.xmw_reset_login_pwd),"0");
                }


            }
        });

        if (XmwTimeData.getInstance().is_valid_email.equals("1")){//绑定邮箱 0 未验证 1 表示已验证
           tv_bind_email.setText(instance.getResources().getString(XmwR.string.xmw_remove_bind_email));
        }else {
            tv_bind_email.setText(instance.getResources().getString(XmwR.string.xmw_bind_email));
        }

        //头像地址
        if (XmwSPTool.getInt(instance, "login_type") == 3) {
            avatar = XmwSPTool.getString(instance, "avatar");
        }else {
            avatar = XmwTimeData.getInstance().avatar;
        }
        if (!TextUtils.isEmpty(avatar)) {
            Tools.setUrlImg(avatar,iv_user_icon);
        }

        //信贝
        tv_xmb.setText(XmwTimeData.getInstance().coin);
    }

    /**
     * Request code 100 is the value onActivityResult matches to close this screen or refresh the
     * phone row.
     */
    private void openCommentActivity(String title,String type) {
        Intent intent = new Intent(instance,CommentActivity.class);
        intent.putExtra("title",title);
        intent.putExtra("type",type);
        startActivityForResult(intent, 100);
    }

    private void showDialog() {
        // The listener passed to setPositiveButton only dismisses the dialog; the one passed to
        // setNegitiveButton performs the logout. setCancelable(false) stops a back press from
        // dismissing it without a choice.
        final WKDialog dialog = new WKDialog(instance, instance.getResources().getString(XmwR.string.xmw_s_login_state03), instance.getResources().getString(XmwR.string.xmw_is_change_phone));
        dialog.setButtonText(instance.getResources().getString(XmwR.string.ensure), instance.getResources().getString(XmwR.string.cancel));
        dialog.setCancelable(false);
        dialog.setPositiveButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });
        dialog.setNegitiveButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                XmwMatrix.getInstance().logoutXMW(XmwMatrix.getInstance().mcontext, new XmwIDispatcherCallback() {
                    @Override
                    public void onFinished(int what, String message) {
                        // Only a code of 0 is acted on; any other code leaves this screen open and
                        // local data untouched.
                        if (what == 0) {
                            // The order is: leave this screen, wipe stored preferences, mark the
                            // user change, persist the switch flag, close the SDK UI, and finally
                            // tell the host through changeUserCallback with code 1.
                            onBackPressed();

                            //切换账号后要清除所有的本地记录
                            XmwSPTool.clearPreference(instance,null);
                            XmwTimeData.getInstance().IsChangeUser=true;

                            // commit writes synchronously, so the flag is on disk before closeXmw
                            // and the callback run.
                            instance.getSharedPreferences("xmw", Activity.MODE_PRIVATE).edit().putString("isqiehuan", "1").commit();
                            XmwLog.e("xmt中切换账号");
                            XmwMatrix.getInstance().closeXmw(XmwMatrix.getInstance().mcontext);
                            XmwMatrix.getInstance().changeUserCallback.onFinished(1,"切换账号");

                        }
                    }
                });
            }
        });

        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For CommentActivity results, 100 closes this screen as well and 99 means the phone
        // number changed.
        if (requestCode == 100 && resultCode == 100) {
            finish();
        }else if (requestCode == 100 && resultCode == 99){//重新加载页面为了更改电话号码
            // onActivityResult already runs on the main thread, so runOnUiThread executes the
            // runnable at once.
            instance.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String phone = XmwTimeData.getInstance().mobile;
                    tv_change_phone.setText(instance.getResources().getString(XmwR.string.xmw_change_the_phone_number));
                    // Shows characters 0–2 and 7–10. For example, "13812345678" becomes
                    // "138****5678". Index 11 must exist, or substring throws.
                    tv_phone.setText(phone.substring(0, 3) + "****" + phone.substring(7, 11));
                }
            });

        }else if (requestCode == 1001){
            if (XmwTimeData.getInstance().is_valid_email.equals("1")){//绑定邮箱 0 未验证 1 表示已验证
                tv_bind_email.setText(instance.getResources().getString(XmwR.string.xmw_remove_bind_email));
            }else {
                tv_bind_email.setText(instance.getResources().getString(XmwR.string.xmw_bind_email));
            }
        }else if (requestCode == 1002){
            if (XmwTimeData.getInstance().is_valid_email.equals("1")){//绑定邮箱 0 未验证 1 表示已验证
                tv_bind_email.setText(instance.getResources().getString(XmwR.string.xmw_remove_bind_email));
            }else {
                tv_bind_email.setText(instance.getResources().getString(XmwR.string.xmw_bind_email));
            }
        }
    }

}
