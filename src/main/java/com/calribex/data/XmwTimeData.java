package com.calribex.data;

import android.os.Handler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * The SDK's session data: host and page settings, the game's ids and event tokens, and what the
 * server said about the logged-in user.
 */
public class XmwTimeData {
    private static final XmwTimeData INSTANCE = new XmwTimeData();

    // Hosts and pages
    public String ohost = "http://open.sdkhost.example";
    public String ahost = ohost + "/v2";
    public String ahostv3 = ohost + "/v3";
    public String GoogleLoginUrl = ohost + "/v2/google/login";
    public String bindPhone_url = ahost + "/mobile/bind";
    public String Paypal_url = "http://m.sdkhost.example/paypal";
    public String regist_agreement_url = "http://m.sdkhost.example/agreement";

    // The game's settings
    public String OAppId = "10001";
    public String agent_id = "";
    public String game_version = "1.0";
    public String StrSDKVersion = "v3.0.0";
    public boolean isonekey = true;
    public int is_show_valid_mobile = 1;
    /** Which pay grid set (PayUtil) the pay screen shows, 1 to 6. */
    public int paysort = 1;
    public List<String> countryList = new ArrayList<String>(Arrays.asList(
            "Indonesia", "Malaysia", "Philippines", "Singapore", "Thailand", "Vietnam"));
    public String currency = "USD";
    /** The game's Google Play licence key. */
    public String base64EncodedPublicKey = "";
    public String twitterApiKey = "";
    public String twitterSecreteKey = "";
    public String wallet_packagename = "com.sdkhost.wallet";
    public String wallet_name = "Wallet";
    /** The wallet app's icon URL. */
    public String wallet_icon = "http://m.sdkhost.example/static/wallet.png";
    public String wallet_desc = "Install the wallet app to pay from your wallet balance.";
    public String kf_email = "support@sdkhost.example";
    public String KFQQ = "";
    public String bbslink = "";

    // Event tracking
    public String new_app_token = "xmwapp";
    public String environment = "sandbox";
    public String ActiveNew = "xmwpay";
    public String registration = "xmwreg";
    public String login_event_token = "xmwlgn";
    public String next_day_login = "xmwd1l";
    public String three_days_login = "xmwd3l";
    public String seven_days_login = "xmwd7l";
    public String gps_adid;
    public String android_id = "";
    public String sessionID = UUID.randomUUID().toString();
    public String source_id = "";
    public String three_source_id = "";
    public String isRegisterState = "0";
    public String isLoginState = "0";

    // Preference keys of a Google Play purchase whose server notification is not confirmed yet
    public String PayRecord = "PayRecord";
    public String XmwPayOrder = "XmwPayOrder";

    // Session
    public boolean islandscape = false;
    public boolean isLogin = false;
    public boolean isLoginShow = false;
    public boolean IsChangeUser = false;
    public boolean IS_GUEST = false;
    /** 0 account, 1 Twitter, 2 Facebook, 3 Google, 4 registered, 5 phone. */
    public int NewLoginType = 0;
    public String account = "";
    public String access_token = "";
    public String access_token_new = "";
    public String token_for_business = "";
    public String Third_nickname = "";
    public String nickname = "";
    public String avatar = "";
    public String coin = "";
    public String mobile = "";
    public String is_valid_mobile = "0";
    public String is_valid_email = "0";
    public String has_set_pay_password = "";
    public String required_pay_password = "0";
    public String small_amount = "100";
    public String productid = "";
    /** The open pay screen's handler. */
    public Handler handler;

    public static XmwTimeData getInstance() {
        return INSTANCE;
    }
}
