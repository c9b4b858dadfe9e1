/*
 * Runs the SDK's login screen. One layout holds stacked panels (guest entry, account login,
 * account and phone registration, password recovery, help and a post-login welcome), and they are
 * swapped by animated visibility changes. The Google, Facebook and Twitter helpers report back
 * through the callback interfaces this activity implements. Saved accounts live in six parallel
 * ListOrderedMaps keyed by user name, loaded from the "pandaName" file at start-up and rewritten
 * after each change. Network replies hand their UI work to the Handler from createHandler as
 * integer messages, and a successful login runs 12 (report to the caller), 13 (getConfig),
 * gethome, 14 (showWelcome) and 15 (close).
 */
package com.calribex.calribex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.facebook.appevents.AppEventsLogger;
import com.facebookSignIn.FacebookHelper;
import com.facebookSignIn.FacebookResponse;
import com.facebookSignIn.FacebookUser;
import com.google.firebase.auth.FirebaseUser;
import com.googleSignIn.GoogleAuthResponse;
import com.googleSignIn.GoogleSignInHelper;
import com.cymeBex.TwitterHelper;
import com.cymeBex.TwitterResponse;
import com.cymeBex.TwitterUser;
import com.calribex.app.lib.XmwR;
import com.calribex.asynchttp.AsyncHttpConnection;
import com.calribex.asynchttp.StringResponseHandler;
import com.calribex.asynchttp.support.ParamsWrapper;
import com.calribex.control.XmwLog;
import com.calribex.control.XmwMatrix;
import com.calribex.data.XmwConfigData;
import com.calribex.data.XmwTimeData;
import com.calribex.util.DeviceUtil;
import com.calribex.util.FileService;
import com.calribex.util.ListOrderedMap;
import com.calribex.util.MD5Ecnrypt;
import com.calribex.util.ScreenShotUtil;
import com.calribex.util.SimpleCrypto;
import com.calribex.util.Tools;
import com.calribex.util.WKDevice;
import com.calribex.util.XmwSPTool;
import com.calribex.view.FloatDialog;
import com.calribex.view.WKDialog;
import com.calribex.view.XmwAccountAdapter;
import com.calribex.view.XmwEditText;
import com.calribex.view.XmwTipDialog;
import com.calribex.view.picker.CountryPicker;
import com.calribex.view.picker.CountryPickerListener;
import com.calribex.webview.AccountActivity;
import com.calribex.webview.RealNameAuthActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own receiver for the three sign-in helpers created in InitThirdLoginSDK. They call
 * the onFb*, onGoogleAuth* and onTwitter* methods, which store the profile and start the
 * server-side exchange.
 */
public class XmwLoginActivity extends FragmentActivity implements FacebookResponse, TwitterResponse, GoogleAuthResponse {

    /**
     * Read only by showloginAuto, which skips the progress message while this is non-null.
     */
    private ProgressDialog m_Dialog;
    private String myimei;
    private FacebookHelper mFbHelper;
    /**
     * 在onCreate()中用于获取当前context
     */
    public static Context con;
    private PopupWindow selectPopupWindow;
    private View layout_option;
    /**
     * Current user name and password, shared by the login, registration, recovery and storage
     * code. getStringParams writes them as the file's top-level "name" and "pass", openfile reads
     * them back, and startLogin logs in automatically only when rename is non-empty.
     */
    private String rename = "";
    public String repass = "";
    /**
     * Empty until gethelpmsg gets a 200 reply. The help button fetches while this is empty and
     * opens the help panel (message 80) only once it has a value, so the first tap just loads the
     * data.
     */
    private String helptencent = "";

    private TextView tv_sdk_version;
    private TextView tv_sdk_name;
    private Handler handler;
    boolean isqie = false;
    private Animation leftin, leftout, rightin, rightout;

    /**
     * These endpoint strings are built once, when the activity object is created, from the hosts
     * XmwTimeData holds at that moment; later host changes do not reach them.
     */
    private String accountfind = XmwTimeData.getInstance().ahost + "/users/account/reset";
    private String registiUrl = XmwTimeData.getInstance().ahost + "/users";
    private String registiUrlFast = XmwTimeData.getInstance().ahostv3 + "/users/guest";
    private String loginUrl = XmwTimeData.getInstance().ohost + "/oauth2/authorize";
    private String home = XmwTimeData.getInstance().ahost + "/users/home";
    private String help = XmwTimeData.getInstance().ahost + "/contacts";

    /**
     * Ids of the stacked panels. view_resource holds whichever one setView, setViewForLogin or
     * backView last showed, and those methods cast each id's view to RelativeLayout, so each id
     * must name one.
     */
    private final int Auto_login = XmwR.id.auto_layout;
    private final int Login_resource = XmwR.id.login_view_guest;
    private final int Login_resource2 = XmwR.id.login_view;
    private final int Regist_resource = XmwR.id.register_view;
    private final int findtype_resource = XmwR.id.xmw_findtypeview;
    private final int pfind_resource = XmwR.id.xmw_phonefindview;
    private final int help_resource = XmwR.id.xmwhelp_view;

    private String phonecodeurl = XmwTimeData.getInstance().ahost + "/captcha_codes";
    private String phoneregister = XmwTimeData.getInstance().ahost + "/users/mobile/register";
    private boolean islandscape = false;
    private boolean cantouch = true;
    /**
     * Shared by all four slide animations: cantouch is false from the start of any of them until
     * an end. dispatchTouchEvent drops every touch meanwhile, so a panel cannot be tapped while it
     * slides.
     */
    private Animation.AnimationListener anlistener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation arg0) {
            cantouch = false;
        }

        @Override
        public void onAnimationRepeat(Animation arg0) {
        }

        @Override
        public void onAnimationEnd(Animation arg0) {
            cantouch = true;

        }
    };

    /**
     * Used in the guest branch of showWelcome. hasShowUpdateTip makes a second pass close after
     * 800 ms, and clickUpdate stops the two-second auto-close once the upgrade panel has been
     * tapped.
     */
    private boolean hasShowUpdateTip = false;
    private boolean clickUpdate = false;

    private String deviceUrl = XmwTimeData.getInstance().ahost + "/devices";

    // ---------------------------------------------------------
    private XmwEditText rename_tv;
    private XmwEditText repwd_tv;
    private XmwEditText find_pwd;
    private Button register_btn;

    private TextView register_user_bottom1;
    private TextView register_user_bottom2;
    private XmwEditText name_tv;
    private XmwEditText pwd_tv;
    private Button Login_btn;

    private TextView userlogin_bottom1;
    private TextView userlogin_bottom2;
    private TextView userlogin_bottom3;
    private XmwEditText get_code;
    private RelativeLayout onekey;
    private RelativeLayout hasAccount;
    private TextView guest_login_bottom1;
    private TextView guest_login_bottom2;
    private RelativeLayout ll_xmw_notice_bg;

    // 添加手机账号登陆
    Button cGetcode;
    private XmwEditText xmw_phone;
    private TextView register_phone_bottom_1;
    private TextView register_phone_bottom_2;
    private XmwEditText rephone_number;
    private XmwEditText rephone_pw;
    private XmwEditText rephone_code;
    private Button rephone_send;
    private Button rephone_btn;
    private TextView tv_agreement;
    private TextView tv_agreement2;
    private TextView tv_select_country;
    private RelativeLayout find_pwd_btn;
    private LinearLayout back_page_register_phone;
    private LinearLayout back_page_register_name;
    private LinearLayout back_page_login;

    private LinearLayout xmw_bind_back;
    private Button xmw_bind_getcode;
    private TextView xmw_bind_btn;
    private XmwEditText xmw_bind_et1, xmw_bind_et2;

    private RelativeLayout rl_regist_phone_title;
    private RelativeLayout rl_find_psw_title;
    private RelativeLayout rl_findtype_title;
    private RelativeLayout rl_help_title;

    private TextView tv_xmwhelp_back;
    private ImageView iv_icon;

    private LinearLayout xmw_help;
    private LinearLayout xmwhelp_back;
    private LinearLayout ll_regist_title;
    private LinearLayout phonefind;
    private ImageView jiantou;
    private XmwAccountAdapter optionsAdapter;
    private TextView tv_select_country_find;
    private CountryPicker mCountryPicker;
    private RelativeLayout rl_welcome;
    private ImageView wel_iv_icon;
    private RelativeLayout rl_update_user;
    private ImageView up_iv_icon;

    /**
     * Set by gethome from the server's is_guest and is_valid_mobile flags, where "1" means true,
     * and read by showWelcome to pick its path. Result code 99 in onActivityResult clears IS_GUEST
     * when the shared flag says the user is no longer a guest.
     */
    private boolean IS_GUEST = false;
    private boolean is_valid_mobile = false;

    /**
     * Old preference store, read by getoldname to carry over an account saved there. Its isnewsdk
     * flag records that the carry-over succeeded.
     */
    private SharedPreferences yxq_xmw_info;

    private GoogleSignInHelper mGAuthHelper;
    private TwitterHelper mTwitterHelper;
    private AppEventsLogger logger;
    /**
     * Real-name status from the last doLogin reply. showWelcome prompts only when it equals "0",
     * so a Google or provider login that runs without doLogin leaves it as before (empty unless an
     * earlier doLogin set it) and gets no prompt.
     */
    private String real_name_auth = "";

    /**
     * Callbacks from the saved-account dropdown. Selecting reads the display name and password at
     * that position before anything is removed, closes the list and fills the fields.
     * updateNumberList then deletes the entry and re-adds it, so it becomes the current, saved
     * account.
     */
    private XmwAccountAdapter.OnClicked onItemClicked = new XmwAccountAdapter.OnClicked() {
        @Override
        public void onItemSelected(int position) {
            uploadOptionPop();
            setnamepass(mMainNames.getValue(position), mPasswords.getValue(position));
            updateNumberList(mMainNames.getValue(position), mPasswords.getValue(position), position);
        }

        // Deleting drops the entry from all six maps, rewrites the file and refreshes the list.
        // removeAccount also closes the dropdown when the last entry goes.
        @Override
        public void onItemDelete(int position) {
            removeAccount(position);
            storeAccounts(null);
            optionsAdapter.setList(mMainNames.getAllValueList());
            optionsAdapter.notifyDataSetChanged();
        }
    };
    /**
     * Raised by openfile, so the first message 30 after loading also sends 20, which starts the
     * automatic login. Message 30 clears it, so later 30s only refresh the dropdown arrow.
     */
    private boolean is_toLogin = false;
    /**
     * Dial code picked in either country picker. The registration and recovery panels share it, so
     * the last choice in either one wins. getPhoneCode and phoneRegister normalise it before
     * sending: "+44" becomes "44", and an empty value becomes "1".
     */
    private String C_code = "1";
    /**
     * The popup is built on first use, because initpop sizes it from the width of the laid-out
     * input row. Each tap reloads the names and toggles the popup.
     */
    private View.OnClickListener more_dlclickListener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            if (selectPopupWindow == null) {
                initpop();
            }
            optionsAdapter.setList(mMainNames.getAllValueList());
            optionsAdapter.notifyDataSetChanged();
            uploadOptionPop();
        }
    };
    /**
     * Id of the panel treated as visible; setView hides it before showing the next one. Message 2
     * and startLogin set it directly, so the setView right after them hides and shows the same
     * panel.
     */
    private int view_resource;

    /**
     * Forward navigation: closes the dropdown, slides the current panel out and the target in to
     * the left, then records the target. When the target equals view_resource, that panel is
     * hidden and shown again and ends visible; no other panel is touched.
     */
    private void setView(int view_resource) {
        if (selectPopupWindow != null) {
            selectPopupWindow.dismiss();
            jiantou.setBackgroundResource(XmwR.drawable.xmw_new_dropdown);
        }
        RelativeLayout toHidden = (RelativeLayout) findViewById(this.view_resource);
        RelativeLayout toShow = (RelativeLayout) findViewById(view_resource);
        toHidden.setVisibility(View.GONE);
        toHidden.startAnimation(leftout);
        toShow.setVisibility(View.VISIBLE);
        toShow.startAnimation(leftin);
        this.view_resource = view_resource;
    }

    /**
     * Shows a panel without hiding the current one. showWelcome uses it for the auto-login panel
     * after message 12 has already hidden both login panels.
     */
    private void setViewForLogin(int view_resource) {
        if (selectPopupWindow != null) {
            selectPopupWindow.dismiss();
            jiantou.setBackgroundResource(XmwR.drawable.xmw_new_dropdown);
        }
        RelativeLayout toShow = (RelativeLayout) findViewById(view_resource);
        toShow.setVisibility(View.VISIBLE);
        toShow.startAnimation(leftin);
        this.view_resource = view_resource;
    }

    /**
     * Backward navigation: the same swap as setView, but with the right-hand animations and
     * without closing the dropdown.
     */
    private void backView(int view_resource) {
        RelativeLayout toHidden = (RelativeLayout) findViewById(this.view_resource);
        RelativeLayout toShow = (RelativeLayout) findViewById(view_resource);
        toHidden.setVisibility(View.GONE);
        toHidden.startAnimation(rightout);
        toShow.setVisibility(View.VISIBLE);
        toShow.startAnimation(rightin);
        this.view_resource = view_resource;
    }

    /**
     * Only VISIBLE counts; INVISIBLE and GONE both give false. onKeyDown relies on this to tell
     * which login panel is up.
     */
    private boolean getViewVisible(int view_resource) {
        RelativeLayout view = (RelativeLayout) findViewById(view_resource);
        if (view.getVisibility() == View.VISIBLE) {
            return true;
        }
        return false;
    }

    // ------------------------------

    // 显示用名称：有手机号时为手机号，否则为用户名
    private ListOrderedMap mMainNames;
    /**
     * The six maps stay parallel: each holds the same user-name keys in the same order.
     * getStringParams, startLogin and removeAccount read them by position, so every add or remove
     * has to touch all six. A phone value of "0" means no bound phone.
     */
    private ListOrderedMap mUserNames;
    private ListOrderedMap mPasswords;
    private ListOrderedMap mUserPhone;
    private ListOrderedMap mUsersetguest;
    private ListOrderedMap mUsertimeless;

    /**
     * Records the pair as current and fills the login fields, showing the bound phone in place of
     * the name when one is stored. Example: with mUserPhone("abc") = "0" the field shows "abc";
     * with "5550100" it shows "5550100", while rename stays "abc".
     */
    private void setnamepass(String name, String password) {
        this.rename = name;
        this.repass = password;
        if (mUserPhone.getValue(name) != null) {
            if (mUserPhone.getValue(name).equals("0")) {
                name_tv.setText(name);
            } else {
                name_tv.setText(mUserPhone.getValue(name));
            }
        } else {
            name_tv.setText(name);
        }
        pwd_tv.setText(password);
        name_tv.setClearDrawableVisible(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature has to be requested before the content view is set, or the window
        // rejects it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Log.i(TAG, "----->login create!");
        super.onCreate(savedInstanceState);
        // Stored before anything else runs. The helpers, dialogs and most callbacks read resources
        // and preferences through con, and InitThirdLoginSDK casts it to Activity.
        XmwLoginActivity.con = this;
        logger = AppEventsLogger.newLogger(con);
        // Must exist before initXmwLoginActivity, because startFloat and openfile post messages
        // during set-up.
        handler = createHandler();
        yxq_xmw_info = getSharedPreferences("yxq_xmw_info", MODE_PRIVATE);
        // Kept for getDevices, which reads the device id from it after a successful login.
        uuid = new WKDevice(getApplicationContext());
        InitThirdLoginSDK();
        initXmwLoginActivity();
    }

    /**
     * Creates the Google, Facebook and Twitter helpers with this activity as their callback.
     * NewLoginType is 1 for Twitter, 2 for Facebook and 3 for Google, as the sign-in buttons set
     * it. On an account switch the provider used last is signed out, so the next tap can pick
     * another account, and IsChangeUser is cleared so this happens once per switch.
     */
    private void InitThirdLoginSDK() {
        mGAuthHelper = new GoogleSignInHelper(this, this);
        mFbHelper = new FacebookHelper((Activity) con, "id,name,email,picture,token_for_business", this);
        mTwitterHelper = new TwitterHelper(XmwTimeData.getInstance().twitterApiKey, XmwTimeData.getInstance().twitterSecreteKey, this, this);


        if (XmwTimeData.getInstance().IsChangeUser) {
            if (XmwTimeData.getInstance().NewLoginType != 0) {
                if (XmwTimeData.getInstance().NewLoginType == 3) {
                    mGAuthHelper.SignOut();
                } else if (XmwTimeData.getInstance().NewLoginType == 2) {
                    mFbHelper.performSignOut();
                } else if (XmwTimeData.getInstance().NewLoginType == 1) {
                    mTwitterHelper.SignOut();
                }
            }
            XmwTimeData.getInstance().IsChangeUser = false;
        }
    }


    /**
     * Set-up, which message 90 can rerun in full. The launching Intent must carry extras, because
     * the Bundle is read without a check. setContentView comes before the view wiring in
     * initViewClick and init. initaccount runs last: loading the accounts starts the automatic
     * login through messages 30 and 20, which need both the views and the maps.
     */
    @SuppressLint("NewApi")
    private void initXmwLoginActivity() {
        Bundle b = this.getIntent().getExtras();
        islandscape = b.getBoolean("isLandScape", false);
        XmwTimeData.getInstance().islandscape = islandscape;
        int themeStyle = b.getInt("themeStyle", -1);
        isqie = false;
        if (!islandscape) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        setContentView(XmwR.layout.xmw_c_user);
        // The account-login panel is the starting panel, so the first setView hides it.
        view_resource = Login_resource2;
        // themeStyle 2 swaps in a different background; any other value, including the default -1,
        // keeps the layout's own.
        if (themeStyle == 2) {
            RelativeLayout userView = (RelativeLayout) findViewById(XmwR.id.user_view);
            userView.setBackgroundResource(XmwR.drawable.xmw_nomalbg);
        }
        initViewClick();
        init();
        startFloat();
        initaccount();
    }

    /**
     * Each provider button starts its sign-in and records the provider code in NewLoginType before
     * the result arrives, since the callbacks, RegistrationEvent and showWelcome read it. It also
     * reports click event 13 with that code as its source id.
     */
    private void initViewClick() {

        findViewById(XmwR.id.rl_gg_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("initViewClick", "google登录");
                mGAuthHelper.SignIn(XmwLoginActivity.this);
                XmwTimeData.getInstance().NewLoginType = 3;
                SendClickThree("3");
            }
        });
        findViewById(XmwR.id.rl_tw_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("initViewClick", "twitter登录");
                mTwitterHelper.performSignIn();
                XmwTimeData.getInstance().NewLoginType = 1;
                SendClickThree("1");
            }
        });
        findViewById(XmwR.id.rl_fb_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("initViewClick", "facebook登录");
                mFbHelper.performSignIn((Activity) con);
                XmwTimeData.getInstance().NewLoginType = 2;
                SendClickThree("2");
            }
        });
    }

    /**
     * The float dialog is created once and kept in XmwMatrix. Its visibility follows the buoy
     * setting: "1" posts 1000 (show), "0" posts 1001 (hide), and any other value leaves it as it
     * is.
     */
    public void startFloat() {
        if (XmwMatrix.getInstance().floatDialog == null) {
            XmwMatrix.getInstance().floatDialog = new FloatDialog(XmwMatrix.getInstance().mcontext);
        }
        if (XmwConfigData.getInstance().buoy.equals("1")) {
            handler.sendEmptyMessage(1000);
        } else if (XmwConfigData.getInstance().buoy.equals("0")) {
            handler.sendEmptyMessage(1001);
        }
    }

    /////////////////////////////////////////////////////FaceBook&Google&Twitter登录回调/////////////////////////////////////////////////////////
    @Override
    public void onFbSignInFail() {
        Toast.makeText(this, "FaceBook登录失败", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onFbSignInSuccess() {
        Log.d("LoginResponse", "FaceBook登录成功");
    }

    @Override
    public void onFbProfileReceived(FacebookUser facebookUser) {
        // The profile goes into preferences under keys shared with the Google and Twitter paths,
        // so the provider used last overwrites the others. IdToken is blanked because only
        // GoogleStartLogin reads it.
        XmwSPTool.putString(con, "name", facebookUser.name);
        XmwSPTool.putString(con, "email", facebookUser.email);
        XmwSPTool.putString(con, "avatar", facebookUser.profilePic);
        XmwSPTool.putString(con, "uid", facebookUser.facebookID);
        XmwSPTool.putString(con, "token_for_business", facebookUser.token_for_business);
        XmwSPTool.putString(con, "IdToken", "");
        XmwTimeData.getInstance().Third_nickname = facebookUser.name;
        XmwTimeData.getInstance().avatar = facebookUser.profilePic;
        XmwTimeData.getInstance().token_for_business = facebookUser.token_for_business;

        // The server exchange starts only when both the Facebook id and the name are non-empty;
        // otherwise nothing further happens and no progress is shown.
        if (!facebookUser.facebookID.isEmpty()
                && !facebookUser.name.isEmpty()) {
            DoThirdLogin(2, facebookUser.facebookID, facebookUser.name);
            Log.d("LoginResponse", "FacebookUser: name =" + facebookUser.name
                    + "\nemail =" + facebookUser.email
                    + "\nfacebookID =" + facebookUser.facebookID
                    + "\nprofilePic =" + facebookUser.profilePic
            );
        }
    }

    @Override
    public void onFBSignOut() {
        Log.d("LoginResponse", "FaceBook登出成功");
    }

    @Override
    public void onGoogleAuthSignIn(FirebaseUser user, String idProvider, String idToken) {
        Log.d("LoginResponse", "Google登錄成功");
        // Stores the profile together with the id token, which GoogleStartLogin sends again on the
        // next start, then exchanges them with the server through DoGoogleLogin.
        String photoUrl = user.getPhotoUrl().toString();
        if (Tools.isNullString(photoUrl))
            photoUrl = "";
        XmwSPTool.putString(con, "name", user.getDisplayName());
        XmwSPTool.putString(con, "email", user.getEmail());
        XmwSPTool.putString(con, "avatar", photoUrl);
        XmwSPTool.putString(con, "uid", idProvider);
        XmwSPTool.putString(con, "IdToken", idToken);
        XmwTimeData.getInstance().avatar = photoUrl;
        XmwTimeData.getInstance().Third_nickname = user.getDisplayName();
        DoGoogleLogin(user.getDisplayName(), user.getEmail(), idProvider, idToken);
        Log.d("LoginResponse", "GoogleAuthUser: email =" + user.getEmail()
                + "\nfamilyName =" + user.getDisplayName()
                + "\nid =" + idProvider
                + "\nname =" + user.getDisplayName()
                + "\nphotoUrl =" + photoUrl
        );
    }

    @Override
    public void onGoogleAuthSignInFailed() {
        Toast.makeText(this, "Google登录失败", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onGoogleAuthSignOut(boolean isSuccess) {
        if (isSuccess)
            Log.d("LoginResponse", "Google登出成功");
        else
            Log.d("LoginResponse", "Google登出失败");
    }

    @Override
    public void onTwitterError() {
        Toast.makeText(this, "Twitter登录失败", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onTwitterSignIn(String userId, String userName) {
        Log.d("LoginResponse", "Twitter登錄成功");
        Log.d("LoginResponse", "TwitterUser: userId =" + userId
                + "\nuserName =" + userName + "\n"
        );
        // Twitter logins reach the server from here, with the id and name.
        // onTwitterProfileReceived only stores profile details and starts no login.
        if (!userId.isEmpty() && !userName.isEmpty()) {
            DoThirdLogin(1, userId, userName);
        }
    }

    @Override
    public void onTwitterProfileReceived(TwitterUser twitterUser) {
        XmwSPTool.putString(con, "name", twitterUser.name);
        XmwSPTool.putString(con, "email", twitterUser.email);
        XmwSPTool.putString(con, "avatar", twitterUser.pictureUrl);
        XmwSPTool.putString(con, "uid", twitterUser.id + "");
        XmwSPTool.putString(con, "IdToken", "");
        XmwTimeData.getInstance().Third_nickname = twitterUser.name;
        XmwTimeData.getInstance().avatar = twitterUser.pictureUrl;
        Log.d("LoginResponse", "TwitterUser: email =" + twitterUser.email
                + "\nbannerUrl =" + twitterUser.bannerUrl
                + "\nid =" + twitterUser.id
                + "\nname =" + twitterUser.name
                + "\ndescription =" + twitterUser.description
                + "\nlanguage =" + twitterUser.language
                + "\npictureUrl =" + twitterUser.pictureUrl
        );
    }

    /**
     * Exchanges the Google identity for an SDK session. On 200 with a non-empty authorization_code
     * it stores the returned account and saves login_type 3, so startLogin later takes the
     * GoogleStartLogin path. It then fires the login-day and registration events, builds the
     * access token and sends message 12 with {"authorization_code": ...}. A non-200 status or an
     * empty code shows a tip and sends 81 back to the login panel; a non-JSON reply is only
     * logged.
     */
    private void DoGoogleLogin(String Name, String email, String id, String idtoken) {
        Log.e("Login", "DoGoogleLogin");
        showProcess2("Loading...");
        final String googleLoginUrl = XmwTimeData.getInstance().GoogleLoginUrl;
        AsyncHttpConnection http = AsyncHttpConnection.getInstance();

        ParamsWrapper params = new ParamsWrapper();
        params.put("client_id", XmwTimeData.getInstance().OAppId);
        params.put("name", Name);
        params.put("email", email);
        params.put("id", id);
        params.put("token", idtoken);
        if (XmwTimeData.getInstance().agent_id != null && !XmwTimeData.getInstance().agent_id.equalsIgnoreCase("")) {
            params.put("agent_id", XmwTimeData.getInstance().agent_id);
        }
        http.Bpost(googleLoginUrl, params, new StringResponseHandler() {
            @Override
            public void onResponse(String content, URL url, int stateCode) {
                // Dismissed first, so every branch below, including the JSON failure, clears the
                // progress indicator.
                dismissProcess();
                Log.e("GoogleLogin", "stateCode = " + stateCode);
                if (stateCode != 200) {
                    showMessage(con.getResources().getString(XmwR.string.xmw_login_fail));
                    handler.sendEmptyMessage(81);
                } else {
                    JSONObject mObject;
                    try {
                        mObject = new JSONObject(content);
                        String strAuth = mObject.optString("authorization_code", "");
                        String account = mObject.optString("account", "");
                        String password = mObject.optString("passwd", "");
                        // isreg 1 marks a newly created account and makes RegistrationEvent fire;
                        // login_days feeds LoginDayEvent.
                        int isreg = mObject.optInt("isreg", 0);
                        int logindays = mObject.optInt("login_days", 0);

                        if (!strAuth.equalsIgnoreCase("")) {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("authorization_code", strAuth);
                            XmwTimeData.getInstance().account = account;
                            XmwConfigData.getInstance().account = account;
                            XmwSPTool.putInt(con, "login_type", 3);
                            LoginDayEvent(logindays);
                            RegistrationEvent(isreg);
                            xmw_setToken(account, password, XmwTimeData.getInstance().OAppId);
                            Message msg = new Message();
                            msg.what = 12;
                            msg.obj = jsonObject.toString();
                            handler.sendMessage(msg);

                        } else {
                            String msgj = mObject.optString("error_description", "");
                            showMessage(con.getResources().getString(XmwR.string.xmw_login_fail) + "\n" + msgj);
                            handler.sendEmptyMessage(81);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        });
    }

    /**
     * Server exchange for Facebook (loginType 2, sending facebookID and token_for_business) and
     * Twitter (loginType 1, sending id); any other value leaves the URL empty. It works like
     * DoGoogleLogin, with two differences. The returned account and password are stored under
     * userName and pwd, and login_type is saved as the provider code. startLogin later signs in
     * through ThirdStartLogin and doLogin with those credentials, not through the provider.
     */
    private void DoThirdLogin(int loginType, String id, String Name) {
        Log.e("Login", "DoGoogleLogin");
        showProcess2("Loading...");
        String thirdLoginUrl = "";
        AsyncHttpConnection http = AsyncHttpConnection.getInstance();

        ParamsWrapper params = new ParamsWrapper();
        params.put("client_id", XmwTimeData.getInstance().OAppId);
        params.put("name", Name);
        if (loginType == 2) {
            thirdLoginUrl = "http://open.sdkhost.example/v2/facebook/login";
            params.put("facebookID", id);
            params.put("token_for_business", XmwTimeData.getInstance().token_for_business);
        } else if (loginType == 1) {
            thirdLoginUrl = "http://open.sdkhost.example/v2/twitter/login";
            params.put("id", id);
        }

        http.Bpost(thirdLoginUrl, params, new StringResponseHandler() {
            @Override
            public void onResponse(String content, URL url, int stateCode) {
                dismissProcess();
                Log.e("DoThirdLogin", "stateCode = " + stateCode);
                if (stateCode != 200) {
                    showMessage(con.getResources().getString(XmwR.string.xmw_login_fail));
                    handler.sendEmptyMessage(81);
                } else {
                    JSONObject mObject;
                    try {
                        mObject = new JSONObject(content);
                        String strAuth = mObject.optString("authorization_code", "");
                        String account = mObject.optString("account", "");
                        String password = mObject.optString("passwd", "");
                        // Stored whatever the authorization code turns out to be; these are the
                        // credentials ThirdStartLogin reuses.
                        XmwSPTool.putString(con, "userName", account);
                        XmwSPTool.putString(con, "pwd", password);
                        int isreg = mObject.optInt("isreg", 0);
                        int logindays = mObject.optInt("login_days", 0);

                        if (!strAuth.equalsIgnoreCase("")) {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("authorization_code", strAuth);
                            XmwTimeData.getInstance().account = account;
                            XmwConfigData.getInstance().account = account;
                            XmwSPTool.putInt(con, "login_type", loginType);
                            LoginDayEvent(logindays);
                            RegistrationEvent(isreg);
                            xmw_setToken(account, password, XmwTimeData.getInstance().OAppId);
                            Message msg = new Message();
                            msg.what = 12;
                            msg.obj = jsonObject.toString();
                            handler.sendMessage(msg);

                        } else {
                            String msgj = mObject.optString("error_description", "");
                            showMessage(con.getResources().getString(XmwR.string.xmw_login_fail) + "\n" + msgj);
                            handler.sendEmptyMessage(81);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        });
    }

    // -------------------------------------------------------------------

    private void inittip(String msgInfo) {
        // Skipped once the activity is finishing, since a dialog needs a live window. The message
        // is set only when one is given, and the positive button just dismisses the dialog.
        if (!((Activity) con).isFinishing()) {
            final XmwTipDialog tipDialog = new XmwTipDialog(con);
            if (msgInfo != null && msgInfo != "")
                tipDialog.setMessage(msgInfo);

            tipDialog.setPositiveButton(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    tipDialog.dismiss();

                }
            });
        }
    }

    // ////////////////////页面控制////////////

    private void init() {

        // All four animations share anlistener, so touches stay blocked while any of them plays
        // (see dispatchTouchEvent).
        leftin = AnimationUtils.loadAnimation(this, XmwR.anim.appear_to_left);
        leftout = AnimationUtils.loadAnimation(this, XmwR.anim.disappear_to_left);
        rightin = AnimationUtils.loadAnimation(this, XmwR.anim.appear_to_right);
        rightout = AnimationUtils.loadAnimation(this, XmwR.anim.disappear_to_right);

        leftin.setAnimationListener(anlistener);
        leftout.setAnimationListener(anlistener);
        rightin.setAnimationListener(anlistener);
        rightout.setAnimationListener(anlistener);
        back_page_register_phone = (LinearLayout) findViewById(XmwR.id.back_page_register_phone);
        back_page_register_name = (LinearLayout) findViewById(XmwR.id.back_page_register_name);
        back_page_login = (LinearLayout) findViewById(XmwR.id.back_page_login);
        back_page_register_phone.setOnClickListener(myClick);
        back_page_register_name.setOnClickListener(myClick);
        back_page_login.setOnClickListener(myClick);

        rl_help_title = (RelativeLayout) findViewById(XmwR.id.rl_help_title);
        tv_xmwhelp_back = (TextView) findViewById(XmwR.id.tv_xmwhelp_back);

        iv_icon = (ImageView) findViewById(XmwR.id.iv_icon);
        onekey = (RelativeLayout) findViewById(XmwR.id.onekey);
        tv_sdk_name = (TextView) findViewById(XmwR.id.tv_sdk_name);
        tv_sdk_name.setText(con.getResources().getString(XmwR.string.xmw_passed));

        hasAccount = (RelativeLayout) findViewById(XmwR.id.hasAccount);
        guest_login_bottom1 = (TextView) findViewById(XmwR.id.guest_login_bottom1);
        rl_findtype_title = (RelativeLayout) findViewById(XmwR.id.rl_findtype_title);
        onekey.setOnClickListener(myClick);
        guest_login_bottom1.setOnClickListener(myClick);
        hasAccount.setOnClickListener(myClick);

        // The one-key guest registration entry appears only when isonekey is set.
        if (XmwTimeData.getInstance().isonekey) {
            onekey.setVisibility(View.VISIBLE);
        } else {

            onekey.setVisibility(View.GONE);
        }
        name_tv = (XmwEditText) findViewById(XmwR.id.dl_dl_edit1);

        pwd_tv = (XmwEditText) findViewById(XmwR.id.dl_dl_edit2);

        jiantou = (ImageView) findViewById(XmwR.id.more_dlimg);

        Login_btn = (Button) findViewById(XmwR.id.dl_dialog_button_cancel1);

        rl_regist_phone_title = (RelativeLayout) findViewById(XmwR.id.rl_regist_phone_title);
        ll_xmw_notice_bg = (RelativeLayout) findViewById(XmwR.id.ll_xmw_notice_bg);

        userlogin_bottom1 = (TextView) findViewById(XmwR.id.userlogin_bottom1);
        userlogin_bottom2 = (TextView) findViewById(XmwR.id.userlogin_bottom2);
        userlogin_bottom3 = (TextView) findViewById(XmwR.id.userlogin_bottom3);
        LinearLayout moreDl = (LinearLayout) findViewById(XmwR.id.more_dl);
        moreDl.setOnClickListener(more_dlclickListener);

        Login_btn.setOnClickListener(myClick);
        userlogin_bottom1.setOnClickListener(myClick);
        userlogin_bottom2.setOnClickListener(myClick);
        userlogin_bottom3.setOnClickListener(myClick);

        // Tapping the clear icon on the name field also empties the password, since the password
        // belongs to the name being cleared.
        name_tv.setOndelTouched(myOndelTouched);

        name_tv.setOnTouchListener(myOnTouch);

        rename_tv = (XmwEditText) findViewById(XmwR.id.re_name);

        repwd_tv = (XmwEditText) findViewById(XmwR.id.re_pwd);

        register_btn = (Button) findViewById(XmwR.id.register_btn);

        register_user_bottom1 = (TextView) findViewById(XmwR.id.register_user_bottom1);
        register_user_bottom2 = (TextView) findViewById(XmwR.id.register_user_bottom2);
        ll_regist_title = (LinearLayout) findViewById(XmwR.id.ll_regist_title);

        rl_find_psw_title = (RelativeLayout) findViewById(XmwR.id.rl_find_psw_title);

        register_btn.setOnClickListener(myClick);

        register_user_bottom1.setOnClickListener(myClick);
        register_user_bottom2.setOnClickListener(myClick);

        rephone_number = (XmwEditText) findViewById(XmwR.id.rephone_number);

        rephone_pw = (XmwEditText) findViewById(XmwR.id.rephone_pw);

        rephone_code = (XmwEditText) findViewById(XmwR.id.rephone_code);
        rephone_send = (Button) findViewById(XmwR.id.rephone_send);
        rephone_btn = (Button) findViewById(XmwR.id.rephone_btn);
        register_phone_bottom_1 = (TextView) findViewById(XmwR.id.register_phone_bottom_1);
        register_phone_bottom_2 = (TextView) findViewById(XmwR.id.register_phone_bottom_2);

        rephone_send.setOnClickListener(myClick);
        rephone_btn.setOnClickListener(myClick);

        register_phone_bottom_1.setOnClickListener(myClick);
        register_phone_bottom_2.setOnClickListener(myClick);
        tv_agreement = (TextView) findViewById(XmwR.id.tv_agreement);
        tv_agreement2 = (TextView) findViewById(XmwR.id.tv_agreement2);

        tv_agreement.setOnClickListener(myClick);
        tv_agreement2.setOnClickListener(myClick);

        // Must run before the setnextedit calls below, which use the get_code and find_pwd fields
        // looked up there.
        initphonefind();

        tv_select_country = (TextView) findViewById(XmwR.id.tv_select_country);
        tv_select_country.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowSelectCountry();
            }
        });

        name_tv.setnextedit(pwd_tv);
        rename_tv.setnextedit(repwd_tv);
        get_code.setnextedit(find_pwd);

        phonefind = (LinearLayout) findViewById(XmwR.id.xmw_phonefind);
        phonefind.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setView(pfind_resource);
            }
        });
        xmw_help = (LinearLayout) findViewById(XmwR.id.xmw_help);
        xmw_help.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // See helptencent: the first tap fetches, later taps open the help panel.
                if (helptencent.equalsIgnoreCase("")) {
                    gethelpmsg();
                } else {
                    handler.sendEmptyMessage(80);
                }

            }
        });
        inithelp();

        findViewById(XmwR.id.login_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing goes through message 21, which reports code 99 to the caller's callback
                // and finishes.
                handler.sendEmptyMessage(21);
            }
        });
        initWelcomeView();
    }

    /**
     * Writes the picked dial code onto the registration panel's label and into C_code, which is
     * the value actually sent.
     */
    @SuppressLint("NewApi")
    private void ShowSelectCountry() {
        mCountryPicker = CountryPicker.newInstance("Select Country");
        mCountryPicker.setListener(new CountryPickerListener() {
            @SuppressLint("NewApi")
            @Override
            public void onSelectCountry(String name, String code, String dialCode, int flagDrawableResID) {
                tv_select_country.setText(dialCode);
                C_code = tv_select_country.getText().toString();
                mCountryPicker.dismiss();
            }
        });
        mCountryPicker.show(getFragmentManager(), "COUNTRY_PICKER");
    }

    /**
     * Both post-login panels start hidden; showWelcome reveals them.
     */
    private void initWelcomeView() {
        rl_welcome = (RelativeLayout) findViewById(XmwR.id.rl_welcome);
        rl_update_user = (RelativeLayout) findViewById(XmwR.id.rl_update_user);
        wel_iv_icon = (ImageView) findViewById(XmwR.id.wel_iv_icon);
        up_iv_icon = (ImageView) findViewById(XmwR.id.up_iv_icon);
        rl_welcome.setVisibility(View.GONE);
        rl_update_user.setVisibility(View.GONE);

    }

    private void inithelp() {
        xmwhelp_back = (LinearLayout) findViewById(XmwR.id.xmwhelp_back);
        xmwhelp_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                backView(Login_resource2);
            }
        });
        findViewById(XmwR.id.help_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backView(Login_resource2);
            }
        });
    }

    /**
     * Wires the password-recovery panel. Its country picker writes to tv_select_country_find and
     * to the same C_code used for registration.
     */
    private void initphonefind() {
        xmw_phone = (XmwEditText) findViewById(XmwR.id.xmw_phone);
        get_code = (XmwEditText) findViewById(XmwR.id.get_code);
        find_pwd = (XmwEditText) findViewById(XmwR.id.find_pwd);
        tv_select_country_find = (TextView) findViewById(XmwR.id.tv_select_country_find);
        findViewById(XmwR.id.tv_select_country_find).setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                mCountryPicker = CountryPicker.newInstance("Select Country");
                mCountryPicker.setListener(new CountryPickerListener() {
                    @SuppressLint("NewApi")
                    @Override
                    public void onSelectCountry(String name, String code, String dialCode, int flagDrawableResID) {
                        tv_select_country_find.setText(dialCode);
                        C_code = tv_select_country_find.getText().toString();
                        mCountryPicker.dismiss();
                    }
                });
                mCountryPicker.show(getFragmentManager(), "COUNTRY_PICKER");
            }
        });
        findViewById(XmwR.id.find_back1).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                backView(findtype_resource);
            }
        });

        tv_sdk_version = (TextView) findViewById(XmwR.id.tv_sdk_version);
        tv_sdk_version.setText(XmwTimeData.getInstance().StrSDKVersion);
        cGetcode = (Button) findViewById(XmwR.id.cre_getcode);

        cGetcode.setOnClickListener(myClick);
        findViewById(XmwR.id.find_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backView(Login_resource2);
            }
        });
        find_pwd_btn = (RelativeLayout) findViewById(XmwR.id.find_pwd_btn);
        find_pwd_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // Only the new password is checked here: non-empty and at least six characters.
                // Phone and code go to the server as typed, and the null username leaves that
                // parameter out of resetpass.
                String userName = xmw_phone.getText().toString();
                String newPassWord = find_pwd.getText().toString();
                String captchaNum = get_code.getText().toString();
                if ("".equalsIgnoreCase(newPassWord)) {
                    showMessage(con.getResources().getString(XmwR.string.xmw_pwd_no_empty));
                    return;
                }
                if (newPassWord.length() < 6) {
                    showMessage(con.getResources().getString(XmwR.string.xmw_pwd_no_six));
                    return;
                }

                resetpass(null, userName, captchaNum, newPassWord);

            }
        });

    }

    /**
     * While a slide animation runs, every touch is dropped by returning false. On a press outside
     * the focused XmwEditText, the keyboard is hidden and the clear icons of the seven inputs are
     * turned off before normal dispatch. Other actions pass to the window and fall back to
     * onTouchEvent, which closes the dropdown.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!cantouch) {// 动画中禁止点击
            return false;
        }
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                name_tv.setClearDrawableVisible(false);
                pwd_tv.setClearDrawableVisible(false);
                rename_tv.setClearDrawableVisible(false);
                repwd_tv.setClearDrawableVisible(false);
                xmw_phone.setClearDrawableVisible(false);
                get_code.setClearDrawableVisible(false);
                find_pwd.setClearDrawableVisible(false);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * True when the focused view is an XmwEditText and the press lies outside its bounds, with the
     * window location compared against raw coordinates and strict inequalities. Example: a field
     * at left 100, top 400, sized 300 by 80 keeps the keyboard for a press at (250, 450) but hides
     * it at (250, 480), since the edge counts as outside. A null focus or another view type gives
     * false.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof XmwEditText)) {
            int[] leftTop = {0, 0};
            // 获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getRawX() > left && event.getRawX() < right && event.getRawY() > top && event.getRawY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    // /////////访问接口

    private void gethelpmsg() {
        // Fetches support contacts; on 200 it fills helptencent and the shared KFQQ and bbslink.
        // Any other status changes nothing, so the next help tap fetches again.
        AsyncHttpConnection http = AsyncHttpConnection.getInstance();
        ParamsWrapper params = new ParamsWrapper();
        params.put("client_id", XmwTimeData.getInstance().OAppId);
        http.Bget(help, params, new StringResponseHandler() {

            @Override
            protected void onResponse(String content, URL url, int stateCode) {
                if (stateCode == 200) {
                    try {
                        JSONObject object = new JSONObject(content);
                        helptencent = object.optString("qq", "");
                        XmwTimeData.getInstance().KFQQ = helptencent;
                        XmwTimeData.getInstance().bbslink = object.optString("bbs_link", "");
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Posts a registration. A named one sends username, password and an optional mobile to
     * registiUrl. A guest one (isGuest true) sends only device data to registiUrlFast and takes
     * its credentials from the reply. Both carry client_id, IMEI and, when non-empty, agent_id. On
     * success the pair is saved, then a named user returns to the filled login panel (message 4)
     * while a guest is logged in at once (message 7). Status 1001 and 1002 are the timeout and
     * connection-failure codes the other calls handle too.
     */
    private void callServiceHttpPost(String username, String phone, String password, boolean isGuest) {
        showProcess("Get information...");

        AsyncHttpConnection http = AsyncHttpConnection.getInstance();

        ParamsWrapper params = new ParamsWrapper();

        if (isGuest == false) {
            if (phone != null) {
                params.put("mobile", phone);
            }
            params.put("password", password);
            params.put("username", username);
        } else {
            if (myimei != null)
                params.put("imei", myimei);
        }

        params.put("client_id", XmwTimeData.getInstance().OAppId);
        params.put("IMEI", DeviceUtil.getInstance().IMEI(con));
        if (XmwTimeData.getInstance().agent_id != null && !XmwTimeData.getInstance().agent_id.equalsIgnoreCase("")) {
            params.put("agent_id", XmwTimeData.getInstance().agent_id);
        }

        String url = "";
        if (isGuest == false) {
            url = registiUrl;
        } else {

            url = registiUrlFast;
        }

        Log.e("callServiceHttpPost", "client_id = " + XmwTimeData.getInstance().OAppId);

        http.Bpost(url, params, new StringResponseHandler() {
            @Override
            protected void onResponse(String content, URL url, int stateCode) {

                XmwLog.i("callServiceHttpPost_stateCode   :" + stateCode);
                if (stateCode == 200) {
                    try {
                        JSONObject object = new JSONObject(content);
                        // NewLoginType 4 marks an account registration for RegistrationEvent and
                        // showWelcome.
                        XmwTimeData.getInstance().NewLoginType = 4;
                        RegistrationEvent(1);
                        logCompletedRegistrationEvent("account");
                        SendRegisterSuccess("1");
                        if (!isGuest) {
                            rename = username;
                            repass = password;
                            showMessage(con.getResources().getString(XmwR.string.xmw_regist_success));
                        } else {
                            rename = object.optString("username", "");
                            repass = object.optString("password", "");
                            Log.i("Registration", "你好呀" + rename);

                            // The guest's credentials are also kept in a file under the app's
                            // files directory, named after the user and opened for appending, with
                            // name and password written back to back. An image is made of them
                            // through ScreenShotUtil as well. The block runs only while external
                            // storage reports mounted, and failures inside it are ignored.
                            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                                String path = getFilesDir().getAbsolutePath() + "/xmwanuser";
                                String newpath = path + "/";
                                File destDir = new File(path);

                                if (!destDir.exists()) {
                                    destDir.mkdirs();
                                }
                                    File file = new File(newpath, rename);
                                    try {
                                        FileOutputStream fos = new FileOutputStream(file, true);
                                        fos.write(rename.getBytes());
                                        fos.write(repass.getBytes());
                                        fos.close();
                                    } catch (FileNotFoundException e) {
                                        e.printStackTrace();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }

                                try {
                                    ScreenShotUtil sst = new ScreenShotUtil(XmwLoginActivity.this);
                                    sst.createRegistView(rename, repass);
                                } catch (Exception e) {

                                }
                            }
                        }
                        // Saves the pair and makes it current before the panel change, so messages
                        // 4 and 7 fill the fields from rename and repass.
                        updatausers(rename, repass);
                        if (!isGuest) {
                            dismissProcess();
                            regtologin();
                        } else {
                            dismissProcess();
                            naoji();
                        }

                    } catch (Exception e) {
                        // Any failure after a 200, including a JSON error, counts as a failed
                        // registration for event 11.
                        dismissProcess();
                        SendRegisterSuccess("0");
                        showMessage(con.getResources().getString(XmwR.string.xmw_abnormal_data));
                        e.printStackTrace();
                    }
                } else {
                    switch (stateCode) {
                        case 1001:
                            dismissProcess();
                            SendRegisterSuccess("0");
                            showMessage(con.getResources().getString(XmwR.string.xmw_request_timed_out));
                            break;
                        case 1002:
                            dismissProcess();
                            SendRegisterSuccess("0");
                            showMessage(con.getResources().getString(XmwR.string.xmw_network_connection_failed));
                            break;

                        default:
                            dismissProcess();
                            SendRegisterSuccess("0");
                            try {
                                JSONObject object = new JSONObject(content);
                                String msg = object.optString("error_description", "");
                                showMessage(msg);
                            } catch (JSONException e) {
                                showMessage(con.getResources().getString(XmwR.string.xmw_network_connection_failed));
                                e.printStackTrace();

                            }
                            break;
                    }
                }
            }
        });
    }


    /**
     * Both this and callServiceHttpPost post a progress message; showProcess2 only prints the
     * text.
     */
    private void doRegister(String username, String phone, String password,
                            boolean isGuest) {
        showProcess("Registration...");
        callServiceHttpPost(username, phone, password, isGuest);
    }

    /**
     * Signs in with a name and password through loginUrl, using http.post rather than the Bpost
     * used elsewhere. On 200 with a non-empty authorization_code it makes the pair current and
     * saved, builds the access token, fires the login-day and success events and sends message 12.
     * An empty code, a parse error, 1001 or 1002 shows a tip and sends 81 back to the login panel.
     * Any other status shows the server's error_description and stays on the current panel.
     */
    private void doLogin(final String userName, final String pwd) {
        Log.e("LoginFlow", "调用doLogin--");
        // showloginAuto posts the progress message unless m_Dialog is set.
        showloginAuto("登录中...");
        AsyncHttpConnection http = AsyncHttpConnection.getInstance();
        ParamsWrapper params = new ParamsWrapper();
        params.put("account", userName);
        params.put("password", pwd);
        params.put("version", "300");
        params.put("client_id", XmwTimeData.getInstance().OAppId);
        if (XmwTimeData.getInstance().agent_id != null && !XmwTimeData.getInstance().agent_id.equalsIgnoreCase("")) {
            params.put("agent_id", XmwTimeData.getInstance().agent_id);
        }

        http.post(loginUrl, params, new StringResponseHandler() {

            @Override
            public void onResponse(String content, URL url, int statueCode) {
                XmwLog.i("url:" + url);
                XmwLog.i("stateCode:" + statueCode);
                if (statueCode == 200) {
                    try {
                        JSONObject object = new JSONObject(content);
                        real_name_auth = object.optString("real_name_auth", "");
                        String strAuth = object.optString("authorization_code", "");
                        int logindays = object.optInt("login_days", 0);
                        // The new-style token is stored even when the code check below fails.
                        XmwTimeData.getInstance().access_token_new = object.optString("token", "");
                        if (!"".equalsIgnoreCase(strAuth)) {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("authorization_code", strAuth);
                            XmwTimeData.getInstance().account = userName;
                            XmwConfigData.getInstance().account = userName;
                            rename = userName;
                            repass = pwd;
                            updatausers(rename, repass);
                            xmw_setToken(rename, repass, XmwTimeData.getInstance().OAppId);
                            LoginDayEvent(logindays);
                            SendLoginSuccess("1");
                            Message msg = new Message();
                            msg.what = 12;
                            msg.obj = jsonObject.toString();
                            handler.sendMessage(msg);

                        } else {
                            SendLoginSuccess("0");
                            String msgj = object.optString("error_description", "");
                            showMessage(con.getResources().getString(XmwR.string.xmw_login_fail) + "\n" + msgj);
                            dismissProcess();
                            handler.sendEmptyMessage(81);

                        }
                    } catch (JSONException e1) {
                        Log.e("JSONException : ", e1.toString());
                        SendLoginSuccess("0");
                        dismissProcess();
                        showMessage(con.getResources().getString(XmwR.string.xmw_network_connection_failed));
                        handler.sendEmptyMessage(81);
                        e1.printStackTrace();
                    } catch (Exception e1) {
                        SendLoginSuccess("0");
                        Log.e("Exception : ", e1.toString());
                        showMessage(con.getResources().getString(XmwR.string.xmw_network_connection_failed));
                        dismissProcess();
                        handler.sendEmptyMessage(81);
                        e1.printStackTrace();
                    }
                } else {
                    switch (statueCode) {
                        case 1001:
                            SendLoginSuccess("0");
                            showMessage(con.getResources().getString(XmwR.string.xmw_login_timed_out));
                            dismissProcess();
                            handler.sendEmptyMessage(81);
                            break;
                        case 1002:
                            SendLoginSuccess("0");
                            showMessage(con.getResources().getString(XmwR.string.xmw_network_connection_failed));
                            dismissProcess();
                            handler.sendEmptyMessage(81);
                            break;
                        default:
                            SendLoginSuccess("0");
                            try {
                                JSONObject object = new JSONObject(content);
                                String msgj = object.optString("error_description", "");
                                showMessage(con.getResources().getString(XmwR.string.xmw_login_fail) + "\n" + msgj);
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                            dismissProcess();
                            break;
                    }
                }
            }
        });
    }

    /**
     * Results go to the three helpers first. The switch then reads resultCode, since the bind and
     * upgrade screens are both started with request code 100. Code 11 saves a non-empty
     * newUser/newPsw pair and closes, 12 closes, and 99 clears IS_GUEST when the shared flag says
     * the user is no longer a guest, then closes. Other codes keep the activity open.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        mFbHelper.onActivityResult(requestCode, resultCode, intent);
        mGAuthHelper.onActivityResult(requestCode, resultCode, intent);
        mTwitterHelper.onActivityResult(requestCode, resultCode, intent);

        switch (resultCode) {
            case 11: {
                Bundle b = intent.getExtras();
                String name = b.getString("newUser");
                String psw = b.getString("newPsw");
                if (!(TextUtils.isEmpty(name)) && !(TextUtils.isEmpty(psw))) {
                    updatausers(name, psw);
                }
                handler.sendEmptyMessage(15);
            }
            break;
            case 12: {
                handler.sendEmptyMessage(15);
            }
            break;
            case 99: {
                if (!XmwTimeData.getInstance().IS_GUEST) {
                    IS_GUEST = false;
                }
                handler.sendEmptyMessage(15);
            }
            break;
            default:
                break;

        }

    }

    private WKDevice uuid;

    /**
     * Offers phone binding to a user without a validated phone. One button opens CommentActivity
     * for result 100 with type "0", and its result comes back through onActivityResult. The other
     * button closes the activity through message 15. The dialog cannot be cancelled, so one of the
     * two must be chosen.
     */
    private void showBindPhoneDialog() {
        final WKDialog dialog = new WKDialog(con, con.getResources().getString(XmwR.string.xmw_whether_bind), con.getResources().getString(XmwR.string.xmw_bind_check));
        dialog.setButtonText(con.getResources().getString(XmwR.string.xmw_nextup), con.getResources().getString(XmwR.string.xmw_to_bind));
        dialog.setCancelable(false);
        dialog.setPositiveButton(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                Intent intent = new Intent(XmwLoginActivity.this, CommentActivity.class);
                intent.putExtra("title", con.getResources().getString(XmwR.string.xmw_c_binphone_01));
                intent.putExtra("type", "0");
                startActivityForResult(intent, 100);

            }
        });
        dialog.setNegitiveButton(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                handler.sendEmptyMessage(15);
            }
        });
        dialog.show();
    }

    /**
     * Last step of the login chain, reached by message 14 after gethome. It may first show the
     * real-name dialog, then switches to the auto-login panel. A registered user gets the welcome
     * panel and closes after 800 ms when the phone is validated. Otherwise the bind dialog
     * appears, unless is_show_valid_mobile is 0, in which case nothing here closes the activity.
     */
    private void showWelcome(String nickname) {
        dismissProcess();
        // The prompt needs the game setting real_name_auth "1" and the user's status "0";
        // force_real_name_auth then only chooses the mandatory form. Example: settings "1"/"1"
        // with status "0" call showDialog(true), and "1"/"0" call showDialog(false).
        // real_name_auth "0" shows nothing, whatever the force flag says.
        if (XmwConfigData.getInstance().real_name_auth.equals("1")) {
            if ((XmwConfigData.getInstance().real_name_auth.equals("1") && real_name_auth.equals("0"))
                    || (XmwConfigData.getInstance().force_real_name_auth.equals("1") && real_name_auth.equals("0"))) {
                if (XmwConfigData.getInstance().force_real_name_auth.equals("1")) {
                    showDialog(true);
                } else {
                    showDialog(false);
                }
            }
        }
        setViewForLogin(Auto_login);
        if (!IS_GUEST) {
            XmwLog.e("正式用户");
            rl_welcome.setVisibility(View.VISIBLE);
            TextView tv = (TextView) findViewById(XmwR.id.auto_user);
            tv.setText(nickname);
            if (is_valid_mobile) {
                rl_update_user.setVisibility(View.GONE);
                handler.sendEmptyMessageDelayed(15, 800);
            } else {
                XmwLog.e(con.getResources().getString(XmwR.string.xmw_no_bind_phone));
                if (XmwTimeData.getInstance().is_show_valid_mobile == 0) {
                    Log.e("LoginUI", "不显示手机号绑定");
                } else {
                    showBindPhoneDialog();
                }
            }
        } else {
            // Guest branch. A second call after the upgrade tip has been shown just closes after
            // 800 ms. Third-party logins (types 1 to 3) show both the welcome and upgrade panels
            // with the provider nickname. Other guests see only the upgrade panel, whose tap opens
            // UpdataUserActivity. Unless that tap happened, message 15 closes the activity two
            // seconds later.
            if (hasShowUpdateTip) {
                handler.sendEmptyMessageDelayed(15, 800);
                return;
            }
            TextView tv = (TextView) findViewById(XmwR.id.auto_user);
            if (XmwTimeData.getInstance().NewLoginType == 1) {
                rl_welcome.setVisibility(View.VISIBLE);
                rl_update_user.setVisibility(View.VISIBLE);
                tv.setText(XmwTimeData.getInstance().Third_nickname);
            } else if (XmwTimeData.getInstance().NewLoginType == 2) {
                rl_welcome.setVisibility(View.VISIBLE);
                rl_update_user.setVisibility(View.VISIBLE);
                tv.setText(XmwTimeData.getInstance().Third_nickname);
            } else if (XmwTimeData.getInstance().NewLoginType == 3) {
                rl_welcome.setVisibility(View.VISIBLE);
                rl_update_user.setVisibility(View.VISIBLE);
                tv.setText(XmwTimeData.getInstance().Third_nickname);
            } else {
                // Set before the panel appears, so a repeat call takes the 800 ms exit above.
                hasShowUpdateTip = true;
                rl_welcome.setVisibility(View.GONE);
                rl_update_user.setVisibility(View.VISIBLE);
                XmwLog.e("试玩账号");
                rl_update_user.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        clickUpdate = true;
                        Intent intent = new Intent(XmwLoginActivity.this, UpdataUserActivity.class);
                        startActivityForResult(intent, 100);
                    }
                });
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!clickUpdate) {
                        handler.sendEmptyMessage(15);
                    }
                }
            }, 2000);

        }
    }

    /**
     * Tips go through message 1, so callers, network callbacks included, have the dialog created
     * on the handler's thread.
     */
    private void showMessage(String msg) {
        Message message = new Message();
        message.what = 1;
        message.obj = msg;
        handler.sendMessage(message);
    }

    /**
     * 生成 access_token 并显示悬浮窗
     *
     * @param userName 用户名
     * @param pwd      密码
     * @param oappid   游戏id
     */
    public void xmw_setToken(String userName, String pwd, String oappid) {

        // When isRonghe is set, only the progress is hidden: no token is built and the floating
        // view is not shown here.
        if (XmwMatrix.getInstance().isRonghe) {
            XmwMatrix.getInstance().disprogress();
        } else {
            try {
                // The token has the form name_H(H(name)+H(pwd))_appid_agent, where H is
                // MD5Ecnrypt.EncodeMD5Hex. Example: "abc", "pw1234", app "10" and agent "7" give
                // "abc_<digest>_10_7". If building it throws, the previous token stays in place.
                XmwTimeData.getInstance().access_token = userName
                        + "_"
                        + MD5Ecnrypt.EncodeMD5Hex(MD5Ecnrypt
                        .EncodeMD5Hex(userName)
                        + MD5Ecnrypt.EncodeMD5Hex(pwd))
                        + "_" + oappid + "_"
                        + XmwTimeData.getInstance().agent_id;

            } catch (Exception e) {
                Log.e("xmw_setToken : ", e.toString());
                e.printStackTrace();
            }
            XmwTimeData.getInstance().isLoginShow = false;
            XmwMatrix.getInstance().showXMWFloating();
        }
    }

    /**
     * Progress requests travel as message 91, so they can be made from any thread. The handler
     * passes them to showProcess2, which prints the text and calls XmwMatrix.progress; message 92
     * undoes it.
     */
    public void showProcess(String msg) {
        Message msu = new Message();
        msu.obj = msg;
        msu.what = 91;
        handler.sendMessage(msu);
    }

    public void showProcess2(String msg) {
        System.out.println("sdk tip2:" + msg);
        XmwMatrix.getInstance().progress();
    }

    public void dismissProcess() {
        Message msu = new Message();
        msu.what = 92;
        handler.sendMessage(msu);
    }

    public void dismissProcess2() {
        XmwMatrix.getInstance().disprogress();
    }

    /**
     * Used by doLogin.
     */
    private void showloginAuto(String msg) {
        if (m_Dialog != null) {
            return;
        }
        showProcess(msg);
    }

    /**
     * Clears progress before finishing, so the shared XmwMatrix indicator is not left showing.
     */
    private void killMe() {
        dismissProcess();
        finish();
    }

    /**
     * Message 4 returns to the login panel with rename and repass filled in and leaves the login
     * to the user.
     */
    private void regtologin() {

        handler.sendEmptyMessage(4);

    }

    /**
     * Message 7 fills the fields and logs in with rename and repass at once; used after a guest
     * registration.
     */
    private void naoji() {
        handler.sendEmptyMessage(7);
    }

    /**
     * Single UI dispatcher for every message code in this activity. It is built with the
     * no-argument Handler constructor in onCreate, so it runs on the main thread. Senders must set
     * rename, repass or view_resource before sending any message that reads them.
     */
    @SuppressLint("ResourceAsColor")
    private Handler createHandler() {
        return new Handler() {

            @SuppressWarnings("deprecation")
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        inittip((String) msg.obj);
                        break;
                    case 2:
                        // view_resource is set first, so setView only shows the guest panel and
                        // leaves the account-login panel alone.
                        view_resource = Login_resource;
                        setView(Login_resource);
                        break;
                    case 4:
                        backView(Login_resource2);
                        setnamepass(rename, repass);
                        break;
                    case 7:
                        setnamepass(rename, repass);
                        doLogin(rename, repass);
                        break;
                    case 12:
                        Log.e("LoginFlow", "登录成功！！！！！");
                        // Login success: both login panels are hidden and the caller gets code 0
                        // with the authorization JSON. Then 13 (config, home, welcome) and 101
                        // (device report) are queued, in that order.
                        findViewById(Login_resource).setVisibility(View.GONE);
                        findViewById(Login_resource2).setVisibility(View.GONE);
                        XmwTimeData.getInstance().isLoginShow = false;
                        XmwTimeData.getInstance().isLogin = true;
                        XmwMatrix.getInstance().curcallback.onFinished(0, (String) msg.obj);
                        handler.sendEmptyMessage(13);
                        sendEmptyMessage(101);
                        break;
                    case 13:
                        getConfig();
                        break;
                    case 14:
                        showWelcome(rename);
                        break;
                    case 15:
                        // Common exit after login: hides the welcome panels, shows the floating
                        // view and finishes.
                        rl_welcome.setVisibility(View.GONE);
                        rl_update_user.setVisibility(View.GONE);
                        XmwMatrix.getInstance().showXMWFloating();
                        killMe();
                        break;
                    case 20:
                        startFloat();
                        gethelpmsg();
                        // A stored isqiehuan of "1" opens the guest panel with the current pair
                        // filled in, instead of the automatic login. The flag is reset so the next
                        // start logs in again.
                        SharedPreferences sharedPreferences = getSharedPreferences("xmw", Activity.MODE_PRIVATE);
                        if (sharedPreferences.getString("isqiehuan", "0").equalsIgnoreCase("1")) {
                            setnamepass(rename, repass);
                            setView(Login_resource);
                            sharedPreferences.edit().putString("isqiehuan", "0").commit();
                        } else {
                            startLogin();
                        }
                        break;
                    case 21:
                        // Cancel: code 99 tells the caller that no login happened.
                        XmwTimeData.getInstance().isLoginShow = false;
                        XmwMatrix.getInstance().curcallback.onFinished(99, "");
                        killMe();
                        break;
                    case 30:
                        // Shows the dropdown arrow only when saved accounts exist. On the first
                        // pass after openfile it also starts the login (see is_toLogin).
                        LinearLayout optionsPop = (LinearLayout) findViewById(XmwR.id.more_dl);
                        if (optionsPop != null && mMainNames.size() > 0) {
                            optionsPop.setVisibility(View.VISIBLE);
                        } else {
                            optionsPop.setVisibility(View.INVISIBLE);
                        }
                        if (is_toLogin) {
                            is_toLogin = false;
                            handler.sendEmptyMessage(20);
                        }

                        break;
                    case 80:
                        // Help panel: shows the support email from XmwTimeData, underlined, and
                        // copies it to the clipboard on tap.
                        TextView tencentqq = (TextView) findViewById(XmwR.id.xmw_helptencentnum);
                        tencentqq.setText(con.getResources().getString(XmwR.string.xmw_kf_email) + XmwTimeData.getInstance().kf_email);
                        tencentqq.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                        tencentqq.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View arg0) {

                                Tools.copyToClipboard(XmwTimeData.getInstance().kf_email, XmwLoginActivity.con);

                            }
                        });
                        setView(help_resource);
                        break;
                    case 81:
                        XmwLog.i("login fail  切换到登陆界面");
                        setView(Login_resource2);
                        break;
                    case 90:

                        // Reruns the whole set-up, including setContentView and the account
                        // reload.
                        initXmwLoginActivity();
                        break;
                    case 91:
                        showProcess2((String) msg.obj);
                        break;
                    case 92:
                        dismissProcess2();
                        break;
                    case 100:
                        Button btn = (Button) msg.obj;
                        // 60 s countdown on the button that asked for the code, ticking once a
                        // second (see RephoneTimeCount).
                        new RephoneTimeCount(60000, 1000L, btn).start();
                        break;
                    case 101:
                        getDevices();
                        break;
                    case 1000:
                        XmwMatrix.getInstance().floatDialog.show();
                        break;
                    case 1001:
                        XmwMatrix.getInstance().floatDialog.dismiss();
                        break;
                    default:
                        break;
                }
            }

        };
    }

    // ---------------------对接----------------------

    public void getDevices() {
        // Reports this device for the logged-in account after message 101. If collecting the data
        // throws, the exception is swallowed and nothing is sent; platform reads like "android 9".
        try {

            String mac = Tools.getMac();
            String imei = uuid.getDeviceId();
            String phone = Build.MODEL; // 手机型号
            String systemV = Build.VERSION.RELEASE; // 系统版本
            String platform = "android " + systemV;
            postDevices(XmwTimeData.getInstance().account, imei, mac, phone, platform);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The post's reply is ignored.
     */
    private void postDevices(String account, String imei, String mac, String phone, String platform) {

        AsyncHttpConnection http = AsyncHttpConnection.getInstance();
        ParamsWrapper parmas = new ParamsWrapper();
        parmas.put("client_id", XmwTimeData.getInstance().OAppId);
        parmas.put("account", account);
        parmas.put("imei", imei);
        parmas.put("mac", mac);
        parmas.put("name", phone);
        parmas.put("platform", platform);

        http.Bpost(deviceUrl, parmas, new StringResponseHandler() {

            @Override
            public void onResponse(String content, URL url, int statueCode) {
            }

        });
    }

    // ---------------------------------------------------------

    @Override
    protected void onDestroy() {

        // Saves the account list on the way out when there is a current user; storeAccounts
        // rewrites the whole file. The dropdown is closed before the window goes away.
        if (!rename.equals("")) {
            storeAccounts(rename);
        }
        if (selectPopupWindow != null) {
            selectPopupWindow.dismiss();
            jiantou.setBackgroundResource(XmwR.drawable.xmw_new_dropdown);
        }
        dismissProcess();
        super.onDestroy();
    }

    /**
     * Back key: closes the dropdown when it is open. Otherwise the guest panel cancels the login
     * (21), the account panel goes back to the guest panel, and any other panel goes back to the
     * account panel. super is not called, and false is returned.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (selectPopupWindow != null && selectPopupWindow.isShowing()) {
                selectPopupWindow.dismiss();
                jiantou.setBackgroundResource(XmwR.drawable.xmw_new_dropdown);
            } else {

                if (getViewVisible(Login_resource)) {
                    handler.sendEmptyMessage(21);
                } else if (getViewVisible(Login_resource2)) {
                    backView(Login_resource);
                } else {
                    backView(Login_resource2);
                }

            }
            return false;
        }
        return false;
    }

    /**
     * Touches that no view consumed close the dropdown.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (selectPopupWindow != null && selectPopupWindow.isShowing()) {
            selectPopupWindow.dismiss();
            jiantou.setBackgroundResource(XmwR.drawable.xmw_new_dropdown);
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Progress is cleared on a configuration change.
        dismissProcess();
        super.onConfigurationChanged(newConfig);
    }

    // -----------------------

    public View.OnTouchListener myOnTouch = new View.OnTouchListener() {

        // Touching the name field closes the dropdown; returning false lets the field handle the
        // touch as usual.
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (selectPopupWindow != null) {
                selectPopupWindow.dismiss();
                jiantou.setBackgroundResource(XmwR.drawable.xmw_new_dropdown);

            }
            return false;
        }
    };

    public XmwEditText.OndelTouched myOndelTouched = new XmwEditText.OndelTouched() {

        @Override
        public void onItemOntouch() {
            pwd_tv.setText("");
        }
    };

    /*
     * 账号列表
     */
    private void initaccount() {
        // Fresh maps first; openfile then fills them and starts the automatic login through
        // is_toLogin and message 30.
        mMainNames = new ListOrderedMap();
        mUserNames = new ListOrderedMap();
        mPasswords = new ListOrderedMap();
        mUserPhone = new ListOrderedMap();
        mUsersetguest = new ListOrderedMap();
        mUsertimeless = new ListOrderedMap();
        openfile();

        XmwLog.i("mainnames:" + mMainNames.size());

    }

    /**
     * Chooses how to sign in at start. A stored login_type other than 0 reuses the third-party
     * session: 3 goes to GoogleStartLogin, any other non-zero value to ThirdStartLogin. With saved
     * accounts, an empty rename only fills the fields with the last entry and waits for the user,
     * while a known rename logs in directly. With no accounts the guest panel is shown.
     */
    public void startLogin() {
        Log.e("LoginFlow", "自动登录");
        if (XmwSPTool.getInt(con, "login_type") != 0) {
            if (XmwSPTool.getInt(con, "login_type") == 3) {
                GoogleStartLogin();
            } else {
                ThirdStartLogin();
            }
        } else if (mMainNames.size() > 0) {

            if (rename.equalsIgnoreCase("")) {
                // Index size-1 of mUserNames is also valid for mMainNames and mPasswords, because
                // the maps are parallel.
                setnamepass(mMainNames.getValue(mUserNames.size() - 1), mPasswords.getValue(mUserNames.size() - 1));
            } else {
                setnamepass(rename, repass);
                doLogin(rename, repass);
            }
        } else {
            view_resource = Login_resource;
            setView(Login_resource);
        }
    }

    /**
     * Returning Facebook or Twitter users sign in with the account and password the server
     * returned earlier, not through the provider. If neither value is stored, the guest panel
     * opens (message 2).
     */
    private void ThirdStartLogin() {
        String name = XmwSPTool.getString(con, "userName");
        String pwd = XmwSPTool.getString(con, "pwd");
        String avatar = XmwSPTool.getString(con, "avatar");
        String nickname = XmwSPTool.getString(con, "name");
        if (name.equals("") && pwd.equals("")) {
            handler.sendEmptyMessage(2);
        } else {
            XmwTimeData.getInstance().avatar = avatar;
            XmwTimeData.getInstance().Third_nickname = nickname;
            doLogin(name, pwd);
        }
    }

    /**
     * Reuses the stored Google profile and id token without a new provider sign-in. If the server
     * refuses them, DoGoogleLogin shows the failure and returns to the login panel.
     */
    private void GoogleStartLogin() {

        String name = XmwSPTool.getString(con, "name");
        String email = XmwSPTool.getString(con, "email");
        String avatar = XmwSPTool.getString(con, "avatar");
        String id = XmwSPTool.getString(con, "uid");
        String IdToken = XmwSPTool.getString(con, "IdToken");
        XmwTimeData.getInstance().avatar = avatar;
        XmwTimeData.getInstance().Third_nickname = name;
        DoGoogleLogin(name, email, id, IdToken);
    }

    /**
     * Builds the dropdown 2 px wider than the input row. showAsDropDown shifts it 1 px left, so it
     * overhangs the row by one pixel on each side. The adapter is attached only when the maps
     * exist.
     */
    private void initpop() {
        LinearLayout dl_dl_lin = (LinearLayout) findViewById(XmwR.id.dl_dl_lin);
        layout_option = this.getLayoutInflater().inflate(XmwR.layout.account_option, null);

        ListView vglist = (ListView) layout_option.findViewById(XmwR.id.account_options_list);
        selectPopupWindow = new PopupWindow(layout_option, dl_dl_lin.getWidth() + 2, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        if (mMainNames != null) {
            optionsAdapter = new XmwAccountAdapter(this, mMainNames.getAllValueList());
            optionsAdapter.setOnClicked(onItemClicked);
            vglist.setAdapter(optionsAdapter);
        }

    }

    /**
     * Removes the entry by position, rewrites the file, then re-adds the entry through
     * updatausers, which makes it the current pair and saves again.
     */
    private void updateNumberList(String name, String password, int position) {

        removeAccount(position);
        storeAccounts(null);
        updatausers(name, password);
        optionsAdapter.setList(mMainNames.getAllValueList());
        optionsAdapter.notifyDataSetChanged();

    }

    /**
     * Toggles the dropdown below the input row and swaps the arrow drawable to match. The popup is
     * kept unfocusable and closes on outside touches.
     */
    private void uploadOptionPop() {

        if (selectPopupWindow != null) {
            if (selectPopupWindow.isShowing()) {
                selectPopupWindow.dismiss();
                jiantou.setBackgroundResource(XmwR.drawable.xmw_new_dropdown);
                selectPopupWindow.setFocusable(false);
            } else {
                LinearLayout dl_dl_lin = (LinearLayout) findViewById(XmwR.id.dl_dl_lin);
                selectPopupWindow.showAsDropDown(dl_dl_lin, -1, // 分别为一个偏移值
                        0);
                jiantou.setBackgroundResource(XmwR.drawable.xmw_new_pullup);
                selectPopupWindow.setFocusable(false);
                selectPopupWindow.setOutsideTouchable(true);
                selectPopupWindow.update();
            }
        }
    }

    /**
     * Writes the whole list through savefile, whatever xmwid is.
     */
    public void storeAccounts(String xmwid) {
        savefile();
    }

    /**
     * Adds or updates an account and makes it current. A new name gets "0" for phone, guest and
     * timeless. A known name keeps those values and only updates its display name and password, so
     * its display resets to the user name until openfile rebuilds it from the stored phone. Ends
     * by refreshing the arrow (30) and saving.
     */
    public void updatausers(String username, String password) {
        this.rename = username;
        this.repass = password;

        if (mUserNames.getValue(username) == null) {
            mUserNames.put(username, username);
            mMainNames.put(username, username);
            mPasswords.put(username, password);
            mUserPhone.put(username, "0");
            mUsersetguest.put(username, "0");
            mUsertimeless.put(username, "0");

        } else {
            mUserNames.put(username, username);
            mMainNames.put(username, username);
            mPasswords.put(username, password);
        }

        handler.sendEmptyMessage(30);
        storeAccounts(username);
    }

    /**
     * Binds a phone to an account. The first loop removes an account whose user name equals the
     * phone, the second one whose stored phone equals it; each removes at most one, matching
     * case-insensitively. The account is then put with the phone, isguest "1", and the phone as
     * its display unless the phone is "0". Example: with "abc" and "5550100" saved, binding
     * 5550100 to abc removes the "5550100" entry, and abc then shows as 5550100.
     */
    public void updatausers(String username, String password, String mobilephone) {
        this.rename = username;
        this.repass = password;

        int p = 0;
        int b = 0;
        for (String s : mUserNames.getAllValueList()) {
            if (!s.equalsIgnoreCase(mobilephone)) {
                b++;
                continue;
            }
            mMainNames.remove(mUserNames.getValue(b));
            mUserPhone.remove(mUserNames.getValue(b));
            mPasswords.remove(mUserNames.getValue(b));
            mUsersetguest.remove(mUserNames.getValue(b));
            mUsertimeless.remove(mUserNames.getValue(b));
            mUserNames.remove(mUserNames.getValue(b));
            break;

        }

        for (String s : mUserPhone.getAllValueList()) {
            if (!s.equalsIgnoreCase(mobilephone)) {
                p++;
                continue;
            }
            mMainNames.remove(mUserNames.getValue(p));
            mUserPhone.remove(mUserNames.getValue(p));
            mPasswords.remove(mUserNames.getValue(p));
            mUsersetguest.remove(mUserNames.getValue(p));
            mUsertimeless.remove(mUserNames.getValue(p));
            mUserNames.remove(mUserNames.getValue(p));
            break;

        }

        mUserNames.put(username, username);
        mPasswords.put(username, password);
        mUserPhone.put(username, mobilephone);

        mUsersetguest.put(username, "1");
        mUsertimeless.put(username, "0");

        if (!mobilephone.equals("0")) {
            mMainNames.put(username, mobilephone);
        } else {
            mMainNames.put(username, username);
        }

        handler.sendEmptyMessage(30);
        storeAccounts(username);
    }

    /**
     * Each map is looked up by the key at this position, so mUserNames has to change last;
     * removing it first would shift the index to the next user. When the list empties the dropdown
     * is closed, which requires that it was created.
     */
    public void removeAccount(int position) {

        mMainNames.remove(mUserNames.getValue(position));
        mUserPhone.remove(mUserNames.getValue(position));
        mPasswords.remove(mUserNames.getValue(position));
        mUsersetguest.remove(mUserNames.getValue(position));
        mUsertimeless.remove(mUserNames.getValue(position));
        mUserNames.remove(mUserNames.getValue(position));

        if (mMainNames.size() == 0) {
            selectPopupWindow.dismiss();
            jiantou.setBackgroundResource(XmwR.drawable.xmw_new_dropdown);
            selectPopupWindow.setFocusable(false);
        }
        handler.sendEmptyMessage(30);

    }


    /**
     * Stores the list as JSON in the file "pandaName" through FileService.
     */
    private void savefile() {

        FileService service = new FileService(getApplicationContext());
        String fileName = "pandaName";
        String content = getStringParams();
        service.saveToSDCard(fileName, content);
    }

    /**
     * Builds {"name": current, "pass": current, "lists": "[...]"}, where lists is the array
     * serialised to a string; openfile parses it back with new JSONArray. Each entry takes name,
     * pass, phone, isguest and timeless from the same position u, e.g.
     * {"name":"abc","pass":"pw1234","phone":"0","isguest":"0","timeless":"0"}.
     */
    public String getStringParams() {
        JSONObject lastobject = new JSONObject();
        JSONArray listArray = new JSONArray();

        try {
            int u = 0;
            for (String s : mUserNames.getAllValueList()) {
                JSONObject object = new JSONObject();
                object.put("name", s);
                object.put("pass", mPasswords.getValue(u));
                object.put("phone", mUserPhone.getValue(u));
                object.put("isguest", mUsersetguest.getValue(u));
                object.put("timeless", mUsertimeless.getValue(u));
                listArray.put(object);
                u++;
            }
            lastobject.put("name", rename);
            lastobject.put("pass", repass);
            lastobject.putOpt("lists", listArray.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return lastobject.toString();
    }

    /**
     * 获取老用户的账号密码
     */
    private void getoldname() {
        // Carry-over of an account saved in the old preferences. The stored password is decoded
        // from Base64 and then through SimpleCrypto. isnewsdk is set only after success, so a
        // failure retries on the next start. The entry gets "0" markers and fills the fields, and
        // the file openfile parses next can override the same name.
        if (yxq_xmw_info.getBoolean("isnewsdk", false)) {
            return;
        }
        String name = yxq_xmw_info.getString("username", "");
        if (!"".equalsIgnoreCase(name)) {
            try {
                byte[] pass = SimpleCrypto.ees3DecodeECB(Base64.decode(yxq_xmw_info.getString("password", "")
                        .getBytes("UTF-8"), Base64.DEFAULT));
                String pwd = new String(pass, "UTF-8");
                mMainNames.put(name, name);
                mUserNames.put(name, name);
                mPasswords.put(name, pwd);
                mUserPhone.put(name, "0");
                mUsersetguest.put(name, "0");
                mUsertimeless.put(name, "0");
                setnamepass(name, pwd);

                yxq_xmw_info.edit().putBoolean("isnewsdk", true).commit();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reloads the maps from the file, with getoldname running after the clear and before the
     * parse. Missing phone, isguest or timeless fields default to "0". A parse error keeps what
     * was read before it, so a missing lists value leaves only the top-level pair. Ends by raising
     * is_toLogin and sending 30.
     */
    private void openfile() {

        Log.e("@@@@", "@@@@@@@@@");

        if (mUserNames != null && mPasswords != null) {
            mMainNames.clear();
            mUserNames.clear();
            mPasswords.clear();
            mUserPhone.clear();
            mUsersetguest.clear();
            mUsertimeless.clear();
        }

        FileService service = new FileService(getApplicationContext());
        String fileName = "pandaName";
        String content = service.readFromSDCard(fileName);

        getoldname();
        if (content != null) {
            JSONObject lastobject;

            try {
                lastobject = new JSONObject(content);
                rename = lastobject.optString("name", "");
                repass = lastobject.optString("pass", "");
                JSONArray mjarray = new JSONArray(lastobject.optString(
                        "lists"));

                for (int mi = 0; mi < mjarray.length(); mi++) {
                    String name = mjarray.getJSONObject(mi).optString("name",
                            "");
                    String pass = mjarray.getJSONObject(mi).optString("pass",
                            "");
                    String phone = mjarray.getJSONObject(mi).optString("phone",
                            "0");
                    String isguest = mjarray.getJSONObject(mi).optString(
                            "isguest", "0");
                    String timeless = mjarray.getJSONObject(mi).optString(
                            "timeless", "0");
                    mUserNames.put(name, name);
                    mPasswords.put(name, pass);
                    mUserPhone.put(name, phone);
                    mUsersetguest.put(name, isguest);
                    mUsertimeless.put(name, timeless);

                    // The display value is the phone when one is bound, matching setnamepass.
                    if (!phone.equals("0")) {
                        mMainNames.put(name, phone);
                    } else {
                        mMainNames.put(name, name);
                    }

                }
            } catch (JSONException e) {

                e.printStackTrace();
            }

        }
        is_toLogin = true;
        handler.sendEmptyMessage(30);

    }

    /**
     * Fetches the user's profile for showWelcome. It fills the shared avatar, nickname, coin and
     * contact fields and sets IS_GUEST and is_valid_mobile from "1" flags. Timeouts and connection
     * failures skip parsing, and a parse error is only logged, but message 14 is sent in every
     * case so the chain continues.
     */
    private void gethome() {
        showProcess("Get information...");
        AsyncHttpConnection http = AsyncHttpConnection.getInstance();
        ParamsWrapper params = new ParamsWrapper();
        params.put("account", XmwTimeData.getInstance().account);
        params.put("client_id", XmwTimeData.getInstance().OAppId);
        http.Bget(home, params, new StringResponseHandler() {

            @Override
            public void onResponse(String content, URL url, int stateCode) {

                dismissProcess();
                XmwLog.i("gethome_content:" + content);
                try {
                    if (stateCode == 1001 || stateCode == 1002) {
                        handler.sendEmptyMessage(14);
                        return;
                    }

                    JSONObject object = new JSONObject(content);
                    String is_guest = object.optString("is_guest", "");
                    String is_valid_mobile = object.optString("is_valid_mobile", "");
                    XmwTimeData.getInstance().avatar = object.optString("avatar", "");
                    XmwTimeData.getInstance().nickname = object.optString("nickname", "");
                    XmwTimeData.getInstance().coin = object.optString("coin", "");
                    XmwTimeData.getInstance().mobile = object.optString("mobile", "");
                    XmwTimeData.getInstance().is_valid_mobile = object.optString("is_valid_mobile", "");
                    XmwTimeData.getInstance().is_valid_email = object.optString("is_valid_email", "");

                    if (is_guest.equalsIgnoreCase("1")) {
                        IS_GUEST = true;
                        XmwTimeData.getInstance().IS_GUEST = true;
                    } else {
                        IS_GUEST = false;
                        XmwTimeData.getInstance().IS_GUEST = false;
                    }

                    if (is_valid_mobile.equalsIgnoreCase("1")) {
                        XmwLoginActivity.this.is_valid_mobile = true;
                    } else {
                        XmwLoginActivity.this.is_valid_mobile = false;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                handler.sendEmptyMessage(14);
            }
        });
    }

    /**
     * Loads per-game settings after login (message 13). On 200 it stores the real-name,
     * pay-password, small_amount, buoy, changeuser and deny_xmbpay values, using defaults for
     * missing keys. gethome follows whatever the status, so a failed config still reaches the
     * welcome step.
     */
    protected void getConfig() {
        AsyncHttpConnection http = AsyncHttpConnection.getInstance();
        ParamsWrapper params = new ParamsWrapper();
        params.put("client_id", XmwTimeData.getInstance().OAppId);
        params.put("agent_id", XmwTimeData.getInstance().agent_id);
        params.put("account", XmwTimeData.getInstance().account);
        http.Bpost(XmwTimeData.getInstance().ahost + "/config", params,
                new StringResponseHandler() {

                    @Override
                    protected void onResponse(String content, URL url, int stateCode) {
                        Log.e("config:", content);
                        if (stateCode == 200) {
                            JSONObject object;
                            try {
                                object = new JSONObject(content);
                                XmwConfigData.getInstance().real_name_auth= object.optString(
                                        "real_name_auth","");
                                XmwConfigData.getInstance().force_real_name_auth= object.optString(
                                        "force_real_name_auth","");
                                XmwTimeData.getInstance().has_set_pay_password = object.optString("has_set_pay_password", "");
                                XmwTimeData.getInstance().required_pay_password = object.optString("required_pay_password", "0");
                                XmwTimeData.getInstance().small_amount = object.optString("small_amount", "100");

                                // isOld follows the weixin object's payment field: "weixin_new"
                                // sets it, any other non-empty value clears it, and an absent
                                // field (the "{}" default) leaves it unchanged.
                                JSONObject weixinObj = new JSONObject(object.optString("weixin", "{}"));
                                if (!TextUtils.isEmpty(weixinObj.optString("payment"))) {
                                    if (weixinObj.optString("payment").equals("weixin_new")) {
                                        XmwConfigData.getInstance().isOld = true;
                                    } else {
                                        XmwConfigData.getInstance().isOld = false;
                                    }
                                }

                                object = new JSONObject(content);
                                XmwConfigData.getInstance().buoy = object
                                        .optString("buoy", "0");

                                XmwConfigData.getInstance().changeUser = object
                                        .optString("changeuser", "1");

                                XmwConfigData.getInstance().deny_xmbpay = object.optString("deny_xmbpay", "0");

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                        gethome();
                    }
                });

    }

    /**
     * Requests an SMS code for the phone typed in the given field. type names the purpose, and
     * is_verified is true only for password recovery. On 200 the requesting button starts its 60 s
     * countdown through message 100; other replies show the server's error_description.
     */
    private void getPhoneCode(String client_id, boolean is_verified, final Button btn, XmwEditText phone, String type) {
        String mobile = phone.getText().toString();
        // Example: "+44" is sent as "44", and an empty code becomes "1".
        if (C_code.equals("")) {
            C_code = "1";
        } else {
            C_code = C_code.replace("+", "");
        }
        showProcess(con.getResources().getString(XmwR.string.xmw_network_connection_failed) + "...");
        AsyncHttpConnection http = AsyncHttpConnection.getInstance();

        ParamsWrapper params = new ParamsWrapper();
        params.put("mobile", mobile);
        params.put("client_id", client_id);
        params.put("is_verified", is_verified);
        params.put("type", type);
        params.put("nationcode", C_code);
        http.Bpost(phonecodeurl, params, new StringResponseHandler() {

            @Override
            protected void onResponse(String content, URL url, int stateCode) {

                dismissProcess();

                try {
                    if (stateCode == 1001) {
                        showMessage(con.getResources().getString(XmwR.string.xmw_request_timed_out));
                        return;
                    } else if (stateCode == 1002) {
                        showMessage(con.getResources().getString(XmwR.string.xmw_network_connection_failed));
                        return;
                    }
                    if (stateCode == 200) {
                        Message msg = new Message();
                        msg.what = 100;
                        msg.obj = btn;
                        handler.sendMessage(msg);
                        showMessage(con.getResources().getString(XmwR.string.xmw_code_send_success));
                    } else {
                        JSONObject object = new JSONObject(content);
                        String msgString = object.optString(
                                "error_description", "");
                        showMessage(msgString);
                    }
                } catch (Exception e) {
                    showMessage(con.getResources().getString(XmwR.string.xmw_network_connection_failed));
                    Log.e("catch e", e.toString());
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Registers by phone with the captcha and the normalised dial code. On 200 the server returns
     * the generated username and password, which become the current saved pair. Message 4 then
     * shows the filled login panel without logging in. NewLoginType 5 tags the registration as
     * phone-based for the events.
     */
    private void phoneRegister(final String mobilephone, String password,
                               String appId, String captcha) {
        showProcess("Get Info...");
        if (C_code.equals("")) {
            C_code = "1";
        } else {
            C_code = C_code.replace("+", "");
        }
        AsyncHttpConnection http = AsyncHttpConnection.getInstance();
        ParamsWrapper params = new ParamsWrapper();
        params.put("mobile", mobilephone);
        params.put("password", password);
        params.put("client_id", appId);
        params.put("captcha", captcha);
        params.put("nationcode", C_code);

        if (XmwTimeData.getInstance().agent_id != null && !XmwTimeData.getInstance().agent_id.equalsIgnoreCase("")) {
            params.put("agent_id", XmwTimeData.getInstance().agent_id);
        }

        http.Bpost(phoneregister, params, new StringResponseHandler() {
            @Override
            protected void onResponse(String content, URL url, int stateCode) {

                Log.e("phoneRegister_stateCode", "" + stateCode);

                dismissProcess();
                try {
                    if (stateCode == 1001) {
                        SendRegisterSuccess("0");
                        showMessage(con.getResources().getString(XmwR.string.xmw_request_timed_out));
                        return;
                    } else if (stateCode == 1002) {
                        SendRegisterSuccess("0");
                        showMessage(con.getResources().getString(XmwR.string.xmw_network_connection_failed));
                        return;
                    }

                    if (stateCode == 200) {
                        JSONObject object = new JSONObject(content);

                        String username = object.optString("username");
                        String password = object.optString("password");
                        XmwTimeData.getInstance().NewLoginType = 5;
                        RegistrationEvent(1);
                        SendRegisterSuccess("1");
                        logCompletedRegistrationEvent("phone");
                        rename = username;
                        repass = password;

                        updatausers(rename, repass);
                        regtologin();
                    } else {
                        SendRegisterSuccess("0");
                        JSONObject object = new JSONObject(content);
                        String msg = object
                                .optString("error_description", "");
                        showMessage(msg);
                    }
                } catch (Exception e) {
                    SendRegisterSuccess("0");
                    showMessage(con.getResources().getString(XmwR.string.xmw_network_connection_failed));
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Binds the phone to the given account. On 200 the local list is updated through the
     * three-argument updatausers, so the account shows the phone.
     */
    public void bindphone(Context mContext, String account, final String mobilephone, String captcha) {
        showProcess("Binding..");
        AsyncHttpConnection http = AsyncHttpConnection.getInstance();

        ParamsWrapper params = new ParamsWrapper();
        params.put("account", account);
        params.put("mobile", mobilephone);
        params.put("captcha", captcha);

        http.Bpost(XmwTimeData.getInstance().bindPhone_url, params, new StringResponseHandler() {
            @Override
            protected void onResponse(String content, URL url, int stateCode) {

                dismissProcess();
                try {
                    if (stateCode == 1001) {
                        showMessage("request timeout");
                        return;
                    } else if (stateCode == 1002) {
                        showMessage("network connection is failed");
                        return;
                    }

                    if (stateCode == 200) {
                        showMessage("Bind Success");
                        updatausers(rename, repass, mobilephone);
                    } else {
                        JSONObject object = new JSONObject(content);
                        String msg = object
                                .optString("error_description", "");
                        showMessage(msg);
                    }
                } catch (Exception e) {
                    showMessage("network connection is failed");
                    e.printStackTrace();
                }

            }
        });

    }

    /**
     * Resets the password by phone and captcha, sending username only when one is given. On 200
     * the reply names the account, which is saved with the new password and phone and shown filled
     * in on the login panel. Progress is dismissed after every branch.
     */
    private void resetpass(String username, final String phone, String captchaNum, final String newPassWord) {
        showProcess("Revising..");

        AsyncHttpConnection http = AsyncHttpConnection.getInstance();

        ParamsWrapper params = new ParamsWrapper();
        params.put("mobile", phone);
        params.put("captcha", captchaNum);
        params.put("password", newPassWord);
        if (username != null) {
            params.put("username", username);
        }
        http.Bpost(accountfind, params, new StringResponseHandler() {

            @Override
            protected void onResponse(String content, URL url, int stateCode) {

                if (stateCode == 200) {
                    JSONObject mObject;
                    try {
                        mObject = new JSONObject(content);
                        repass = newPassWord;
                        rename = mObject.optString("username");
                        updatausers(rename, repass, phone);
                        regtologin();
                    } catch (JSONException e) {
                        showMessage(con.getResources().getString(XmwR.string.xmw_network_connection_failed));
                        e.printStackTrace();
                    }
                } else {
                    switch (stateCode) {
                        case 1001:

                            showMessage(con.getResources().getString(XmwR.string.xmw_request_timed_out));
                            break;
                        case 1002:

                            Log.e("1002 : ", content);
                            showMessage(con.getResources().getString(XmwR.string.xmw_network_connection_failed));
                            break;
                        default:
                            try {
                                JSONObject object = new JSONObject(content);
                                String msg = object.optString(
                                        "error_description", "");
                                showMessage(msg);
                            } catch (JSONException e) {
                                showMessage(con.getResources().getString(XmwR.string.xmw_network_connection_failed));
                                e.printStackTrace();

                            }
                            break;
                    }
                }
                dismissProcess();
            }
        });

    }

    // ------------

    public void doClick(View arg0) {
        // Shared click handler for the views wired to myClick, matched by identity. Rapid repeats
        // are dropped through Tools.isFastClick(1000). The source ids sent before a registration
        // are "5" for one-key guest, "7" for account and "6" for phone.
        if (Tools.isFastClick(1000)) {
            XmwLog.i("请勿重复点击");
            return;
        }
        if (arg0 == onekey) {// 一键注册
            if (selectPopupWindow != null) {
                selectPopupWindow.dismiss();
                jiantou.setBackgroundResource(XmwR.drawable.xmw_new_dropdown);
            }
            SendUserRegister("5");
            doRegister(null, null, null, true);
        } else if (arg0 == hasAccount) {
            setView(Login_resource2);
        } else if (arg0 == guest_login_bottom1) {
            setView(XmwR.id.register_phone);
        } else if (arg0 == guest_login_bottom2) {
            setView(Regist_resource);
        } else if (arg0 == Login_btn) {
            if (selectPopupWindow != null) {
                selectPopupWindow.dismiss();
                jiantou.setBackgroundResource(XmwR.drawable.xmw_new_dropdown);
            }
            String username = name_tv.getText().toString();
            String pwd = pwd_tv.getText().toString();
            // The login proceeds only when checkEditText accepts both fields.
            if (checkEditText(username, pwd)) {
                doLogin(username, pwd);
            }
        } else if (arg0 == userlogin_bottom1) { //手机登录
            tv_select_country.setVisibility(View.VISIBLE);
            setView(XmwR.id.register_phone);
        } else if (arg0 == userlogin_bottom2) { //账户注册
            setView(Regist_resource);
        } else if (arg0 == userlogin_bottom3) {
            setView(findtype_resource);
        } else if (arg0 == register_btn) {
            String username = rename_tv.getText().toString();
            String pwd = repwd_tv.getText().toString();
            if (checkEditText(username, pwd)) {
                SendUserRegister("7");
                doRegister(username, null, pwd, false);
            }
        } else if (arg0 == register_user_bottom1) {
            if (!tv_select_country.isShown()) {
                tv_select_country.setVisibility(View.VISIBLE);
            }
            setView(XmwR.id.register_phone);
        } else if (arg0 == register_user_bottom2) {
            setView(Login_resource2);
        } else if (arg0 == tv_agreement) {
            Intent i = new Intent();
            i.putExtra("title", con.getResources().getString(XmwR.string.xmw_c_regist_04));
            i.putExtra("titleurl", XmwTimeData.getInstance().regist_agreement_url);
            i.setClass(con, AccountActivity.class);
            startActivity(i);
        } else if (arg0 == tv_agreement2) {
            Intent i = new Intent();
            i.putExtra("title", con.getResources().getString(XmwR.string.xmw_c_regist_04));
            i.putExtra("titleurl", XmwTimeData.getInstance().regist_agreement_url);
            i.setClass(con, AccountActivity.class);
            startActivity(i);
        } else if (arg0 == rephone_btn) {
            String phoneMun = rephone_number.getText().toString().trim();
            String codeMun = rephone_code.getText().toString().trim();
            String pwd = rephone_pw.getText().toString().trim();
            // Phone registration only checks that the three trimmed fields are non-empty; length
            // rules are left to the server.
            if (phoneMun.equalsIgnoreCase("")) {
                showMessage(con.getResources().getString(XmwR.string.xmw_phone_no_empty));
                return;
            }
            if (codeMun.equalsIgnoreCase("")) {
                showMessage(con.getResources().getString(XmwR.string.xmw_veriycode_no_empty));
                return;
            }
            if (pwd.equalsIgnoreCase("")) {
                showMessage(con.getResources().getString(XmwR.string.xmw_pwd_no_empty));
                return;
            }
            SendUserRegister("6");
            phoneRegister(phoneMun, pwd, XmwTimeData.getInstance().OAppId, codeMun);
        } else if (arg0 == register_phone_bottom_1) {
            setView(Regist_resource);
        } else if (arg0 == register_phone_bottom_2) {
            setView(Login_resource2);
        } else if (arg0 == back_page_register_phone || arg0 == back_page_register_name) {
            backView(Login_resource2);
        } else if (arg0 == back_page_login) {
            backView(Login_resource);
        } else if (arg0 == xmw_bind_back) {
            handler.sendEmptyMessage(15);
        } else if (arg0 == xmw_bind_btn) {
            String phoneMun = xmw_bind_et1.getText().toString();
            String codeMun = xmw_bind_et2.getText().toString();
            if (phoneMun.equalsIgnoreCase("")) {
                showMessage(con.getResources().getString(XmwR.string.xmw_phone_no_empty));
                return;
            }
            if (codeMun.equalsIgnoreCase("")) {
                showMessage(con.getResources().getString(XmwR.string.xmw_veriycode_no_empty));
                return;
            }
            // Binds the phone to the current rename.
            bindphone(con, rename, phoneMun, codeMun);
        } else if (arg0 == rephone_send) {
            // Each code button passes itself, so its own countdown runs, along with the field
            // holding the phone and the purpose string.
            getPhoneCode(XmwTimeData.getInstance().OAppId, false, rephone_send, rephone_number, "xmwSregister");
        } else if (arg0 == cGetcode) {
            getPhoneCode(XmwTimeData.getInstance().OAppId, true, cGetcode, xmw_phone, "xmwSFind");
        } else if (arg0 == xmw_bind_getcode) {
            getPhoneCode(XmwTimeData.getInstance().OAppId, false, xmw_bind_getcode, xmw_bind_et1, "xmwSBind");
        }

    }

    /**
     * Checks in order and stops at the first failure, showing one tip: the name must be non-empty
     * and at least 4 characters, the password non-empty and at least 6. Example: "abc"/"pw1234"
     * fails on the name length; "abcd"/"pw12" fails on the password length.
     */
    public boolean checkEditText(String username, String pwd) {
        if ("".equalsIgnoreCase(username)) {
            showMessage(con.getResources().getString(XmwR.string.xmw_username_no_empty));
            return false;
        }
        if (username.length() < 4) {
            showMessage(con.getResources().getString(XmwR.string.xmw_username_no_six));
            return false;
        }
        if ("".equalsIgnoreCase(pwd)) {
            showMessage(con.getResources().getString(XmwR.string.xmw_pwd_no_empty));
            return false;
        }
        if (pwd.length() < 6) {
            showMessage(con.getResources().getString(XmwR.string.xmw_pwd_no_six));
            return false;
        }
        return true;

    }

    /**
     * Countdown shown on a code button. Each tick disables the button, turns it grey and shows the
     * whole seconds left by integer division, so 59 999 ms shows "59s". At the end the label, blue
     * background and enabled state come back.
     */
    public class RephoneTimeCount extends CountDownTimer {

        public Button btn;

        public RephoneTimeCount(long millisInFuture, long countDownInterval,
                                Button btn) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
            this.btn = btn;
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            btn.setText(con.getResources().getString(XmwR.string.xmw_get_code));
            btn.setBackgroundResource(XmwR.drawable.xmw_corner_blue);
            btn.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            btn.setEnabled(false);
            btn.setBackgroundResource(XmwR.drawable.xmw_butbggray);
            btn.setText(millisUntilFinished / 1000 + "s");

        }
    }

    /**
     * Real-name prompt, built on XmwMatrix's context rather than this activity. is_mast picks the
     * second label: exit game when verification is mandatory, later otherwise. One button opens
     * RealNameAuthActivity with the access token and agent id in the page address and the
     * mandatory flag as an extra. The other ends the process with System.exit(0) when mandatory,
     * or else just closes the dialog.
     */
    private void showDialog(boolean is_mast) {
        final WKDialog dialog = new WKDialog(XmwMatrix.getInstance().mcontext,
                con.getResources().getString(XmwR.string.xmw_real_name),
                con.getResources().getString(XmwR.string.xmw_real_name_tips));

        if (is_mast)
            dialog.setButtonText(con.getResources().getString(XmwR.string.xmw_immediate_real_name),
                    con.getResources().getString(XmwR.string.xmw_exit_game));
        else
            dialog.setButtonText(con.getResources().getString(XmwR.string.xmw_immediate_real_name),
                    con.getResources().getString(XmwR.string.xmw_later_on));

        dialog.setCancelable(false);
        dialog.setPositiveButton(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (is_mast) {
                    dialog.dismiss();
                    System.exit(0);
                } else {
                    dialog.dismiss();
                }
            }
        });
        dialog.setNegitiveButton(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                Intent intent = new Intent(XmwLoginActivity.this, RealNameAuthActivity.class);
                intent.putExtra("url", "https://m.sdkhost.example/sdk/v1/users/real_name?access_token=" + XmwTimeData.getInstance().access_token + "&agent_id=" + XmwTimeData.getInstance().agent_id);
                intent.putExtra("isMast", is_mast);//游戏是否强制认证
                startActivity(intent);
            }
        });

        dialog.show();
    }

    private static final String TAG = "XmwLoginActivity";

    @Override
    protected void onPause() {
        super.onPause();
        // Adjust is told of every pause and resume so it can track sessions.
        Adjust.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Adjust.onResume();
    }

    /**
     * Only value 1 counts as a new registration. It tracks the Adjust registration token and a
     * Facebook "Registration" event, then a completed-registration event named by NewLoginType: 3
     * Google, 2 Facebook, 1 Twitter, 4 account, 5 phone. Example: a Google sign-in whose reply has
     * isreg 1 logs method "Google".
     */
    public void RegistrationEvent(int value) {
        System.out.println("事件追踪 - register");
        if (value == 1) {
            AdjustEvent event = new AdjustEvent(XmwTimeData.getInstance().registration);
            Adjust.trackEvent(event);
            logger.logEvent("Registration");

            if (XmwTimeData.getInstance().NewLoginType == 3) {
                logCompletedRegistrationEvent("Google");
            } else if (XmwTimeData.getInstance().NewLoginType == 2) {
                logCompletedRegistrationEvent("FaceBook");
            } else if (XmwTimeData.getInstance().NewLoginType == 1) {
                logCompletedRegistrationEvent("Twitter");
            } else if (XmwTimeData.getInstance().NewLoginType == 4) {
                logCompletedRegistrationEvent("Account");
            } else if (XmwTimeData.getInstance().NewLoginType == 5) {
                logCompletedRegistrationEvent("Phone");
            }
        }
    }

    /**
     * Logs the standard Facebook completed-registration event, with the method as a parameter.
     */
    public void logCompletedRegistrationEvent(String method) {
        Bundle params = new Bundle();
        params.putString("fb_registration_method", method);
        logger.logEvent("fb_mobile_complete_registration", params);
    }

    /**
     * Login-day milestones: counts 1, 3 and 7 pick an Adjust token and a Facebook event, but the
     * Adjust track call runs for every count.
     */
    public void LoginDayEvent(int loginday) {
        System.out.println("事件追踪 - LoginDayEvent");
        String eventtoken = "";
        switch (loginday) {
            case 1:
                eventtoken = XmwTimeData.getInstance().next_day_login;
                logger.logEvent("next_day_login");
                break;
            case 3:
                eventtoken = XmwTimeData.getInstance().three_days_login;
                logger.logEvent("3_days_login");
                break;
            case 7:
                eventtoken = XmwTimeData.getInstance().seven_days_login;
                logger.logEvent("7_days_login");
                break;
        }

        AdjustEvent adjustEvent = new AdjustEvent(eventtoken);
        Adjust.trackEvent(adjustEvent);
    }

    /**
     * These four helpers store a value in XmwTimeData before SendEvent reads it: the source id for
     * event 8, the registration result for 11, the login result for 12 and the provider for 13.
     */
    private void SendUserRegister(String id) {
        XmwTimeData.getInstance().source_id = id;
        SendEvent("8");
    }

    private void SendRegisterSuccess(String isOk) {
        XmwTimeData.getInstance().isRegisterState = isOk;
        SendEvent("11");
    }

    private void SendLoginSuccess(String isOk) {
        XmwTimeData.getInstance().isLoginState = isOk;
        SendEvent("12");
    }

    private void SendClickThree(String id) {
        XmwTimeData.getInstance().three_source_id = id;
        SendEvent("13");

    }


    /**
     * Reports an event with device data, client and session ids and the game version. Event 8 adds
     * the source id. Event 11 adds isstate and the source id, plus the account on success. Event
     * 12 adds isstate, plus the account on success. Event 13 adds the provider code. The reply is
     * only logged.
     */
    private void SendEvent(final String actId) {
        Log.e("SendEventXmwLoginAct", actId);
        DeviceUtil deviceUtil = DeviceUtil.getInstance();
        String imei = deviceUtil.IMEI(con);
        String androidid = deviceUtil.ANDROIDID(con);
        String model = deviceUtil.getPhoneModel();
        String system_version = DeviceUtil.getSystemVersion();

        String app_version = DeviceUtil.getAppVersionName(con);

        AsyncHttpConnection http = AsyncHttpConnection.getInstance();
        ParamsWrapper params = new ParamsWrapper();

        params.put("imei", imei);
        params.put("androidid", androidid);
        params.put("model", model);
        params.put("client_id", XmwTimeData.getInstance().OAppId);
        params.put("system_version", system_version);
        params.put("app_version", app_version);
        params.put("actid", actId);
        // 会话id
        params.put("sessionid", XmwTimeData.getInstance().sessionID);
        params.put("game_version", XmwTimeData.getInstance().game_version);

        if (actId.equals("8")) {
            params.put("source_id", XmwTimeData.getInstance().source_id);
        } else if (actId.equals("11")) {
            if (XmwTimeData.getInstance().isRegisterState.equals("0")) {
                params.put("isstate", "0");
                params.put("source_id", XmwTimeData.getInstance().source_id);
            } else {
                params.put("account", XmwTimeData.getInstance().account);
                params.put("isstate", "1");
                params.put("source_id", XmwTimeData.getInstance().source_id);
            }

        } else if (actId.equals("12")) {
            if (XmwTimeData.getInstance().isLoginState.equals("0")) {
                params.put("isstate", "0");
            } else {
                params.put("account", XmwTimeData.getInstance().account);
                params.put("isstate", "1");
            }
        } else if (actId.equals("13")) {
            params.put("source_id", XmwTimeData.getInstance().three_source_id);
        }

        http.Bpost(XmwTimeData.getInstance().ahost + "/mobile/add", params, new StringResponseHandler() {
            @Override
            protected void onResponse(String content, URL url, int stateCode) {
                XmwLog.i(actId + ":" + content);
            }
        });
    }

    /**
     * Every view wired to this listener goes through doClick.
     */
    public View.OnClickListener myClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            doClick(v);
        }
    };


}
