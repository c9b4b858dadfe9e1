/*
 * Hosts a web login page in a resized dialog window and turns a completed sign-in into the SDK's
 * logged-in state. The page reports a result in one of two ways: it calls the jsObject bridge's
 * loginCallback, or it navigates to a URL carrying an oauth token, which WebViewLoginClient
 * intercepts. Either way, message 1 is posted to mHandler. Message 1 records tracking and notifies
 * the XmwMatrix callback; getConfig then queues message 2, which fetches the user's home data and
 * ends with message 3 closing the activity. The close button and the back key both return to
 * XmwLoginActivity.
 */
package com.calribex.calribex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.facebook.appevents.AppEventsLogger;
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
import com.calribex.util.Tools;
import com.calribex.util.WKDevice;

import java.net.URL;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {
	WebView webView;
	Handler mHandler;
	private Window window ;
	/**
	 * Keyed by account name and updated together by UpdateUsers. getStringParams reads the other
	 * five maps by each name's position in mUserNames, so entries are expected to line up by
	 * index.
	 */
	private ListOrderedMap mMainNames, mUserNames, mPasswords, mUserPhone,mUsersetguest,mUsertimeless;
	private String account, pwd;
	RelativeLayout rl_close, online_error_btn_retry;
	LinearLayout loading;
	/**
	 * title comes from the "title" extra and picks the login method. url is the page loaded, and
	 * its host is what the bridge compares against.
	 */
	String title, url;
	// The host of the page the WebView shows; the bridge answers only the login page's host.
	private volatile String pageHost;
	/**
	 * Set to 1 or 2 by initUI and reported by logCompletedRegistrationEvent.
	 */
	private int login_method;
	TextView tv;
	private WKDevice uuid;
	RelativeLayout rl_gongao_bg;
	private AppEventsLogger logger;
	/**
	 * Both endpoints are built once, when the activity object is constructed, from the ahost value
	 * in XmwTimeData at that moment.
	 */
	private String deviceUrl = XmwTimeData.getInstance().ahost + "/devices";
	private String home = XmwTimeData.getInstance().ahost + "/users/home";
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		window = this.getWindow();
		// Window features must be requested before content is set, so this runs before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		window.setType(WindowManager.LayoutParams.TYPE_APPLICATION);
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		window.setContentView(XmwR.layout.notice_dialog);
		// The handler is created before initUI starts loading the page, so callbacks from the page
		// always find mHandler set.
		mHandler = createHandler();	
		logger = AppEventsLogger.newLogger(this);
		title = getIntent().getStringExtra("title");
		url = getIntent().getStringExtra("login_url");
		uuid = new WKDevice(getApplicationContext());
		initUI(window);
		initAccount();
	}

	/**
	 * The maps start empty on every launch, and nothing here reads back the saved file. The file
	 * written by SaveFile therefore holds only the accounts added during this activity's lifetime.
	 */
	private void initAccount() {
		mMainNames = new ListOrderedMap();
		mUserNames = new ListOrderedMap();
		mPasswords = new ListOrderedMap();
		mUserPhone = new ListOrderedMap();
		mUsersetguest = new ListOrderedMap();
		mUsertimeless = new ListOrderedMap();
		XmwLog.i("MainNames:" + mMainNames.size());
	}

	private void initUI(Window window) {
		tv = (TextView) window.findViewById(XmwR.id.hw_login_title);

		// Any title other than "1" selects method 2.
		if(title.equals("1")){
			tv.setText("Twitter");
			login_method=1;
		}else{
			tv.setText("FaceBook");
			login_method=2;
		}
		rl_close = (RelativeLayout) window.findViewById(XmwR.id.rl_close);
		rl_close.setVisibility(View.VISIBLE);
		rl_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				BackXmwLoginActivity();
			}
		});
		loading = (LinearLayout) window.findViewById(XmwR.id.loding);
		online_error_btn_retry = (RelativeLayout) window.findViewById(XmwR.id.online_error_btn_retry);
		webView = (WebView) window.findViewById(XmwR.id.webview);
		rl_gongao_bg=(RelativeLayout)window.findViewById(XmwR.id.rl_gongao_bg);
		setParams(window.getAttributes());
		initWebView();
		webView.setWebChromeClient(new WebChromeClient());
		webView.setWebViewClient(new WebViewLoginClient());
		
		//清楚cookie
		CookieSyncManager.createInstance(this);  
		// Stored cookies are wiped before the first load, so the login page starts without an
		// earlier session.
		CookieManager.getInstance().removeAllCookie();
		CookieSyncManager.getInstance().sync();
		
		// On API 21 and later only third-party cookies are refused for this WebView; older
		// versions refuse all cookies.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {  
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, false);  
        } else {  
            CookieManager.getInstance().setAcceptCookie(false);  
        }
		
		webView.loadUrl(url);
	}
	
	/**
	 * Opens XmwLoginActivity with isLandScape set to true and finishes this activity. Used by both
	 * the close button and the back key.
	 */
	private void BackXmwLoginActivity(){
		Bundle bundle=new Bundle();
		bundle.putBoolean("isLandScape", true);
		Intent intent=new Intent(LoginActivity.this,XmwLoginActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
		this.finish();
	}
	

	@SuppressLint("SetJavaScriptEnabled")
	@SuppressWarnings("deprecation")
	private void initWebView() {	
		webView.getSettings().setJavaScriptEnabled(true);
		// Page script reaches loginCallback through the global name "jsObject".
		webView.addJavascriptInterface(new jsObject(), "jsObject");
	}

	/**
	 * Writes sizes straight into the window's attributes object. Landscape example: a 1920x1080
	 * display with rect.top 60 gives height (1080-60)*8/10 = 816 and width 1920*618/1000 = 1186.
	 * Portrait example: 1080x1920 gives a square 864x864 box.
	 */
	private void setParams(ViewGroup.LayoutParams params) {
		DisplayMetrics metric = new DisplayMetrics();
		window.getWindowManager().getDefaultDisplay().getMetrics(metric);
		Rect rect = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		if (XmwTimeData.getInstance().islandscape) {
			params.height = (metric.heightPixels-rect.top)*8/10;
			params.width = metric.widthPixels*618/1000;
		} else {
			if (metric.heightPixels > metric.widthPixels) {
				params.width = metric.widthPixels*8/10;
				params.height = params.width;
			} else {
				params.height = (metric.heightPixels-rect.top)*8/10;
				params.width = params.height;
			}
		}
	}

	/**
	 * A new account gets "0" for phone, guest and timeless. For a known account only the name and
	 * password are refreshed and those three values are kept. Either way the whole list is then
	 * saved.
	 */
	public void UpdateUsers(String accounts, String pwds) {
		this.account = accounts;
		this.pwd = pwds;
		if (mUserNames.getValue(account) == null) {
			mUserNames.put(account, account);
			mMainNames.put(account, account);
			mPasswords.put(account, pwd);
			mUserPhone.put(account, "0");
			mUsersetguest.put(account, "0");
			mUsertimeless.put(account, "0");
		} else {
			mUserNames.put(account, account);
			mMainNames.put(account, account);
			mPasswords.put(account, pwd);
		}
		storeAccounts();
	}

	public void storeAccounts() {
		/**
		 * 保存到应用的私有存储
		 */
		SaveFile();

	}

	/**
	 * 保存至本地文件
	 */
	private void SaveFile() {
		FileService fileService = new FileService(getApplicationContext());
		fileService.saveToSDCard("pandaName", getStringParams());
	}

	/**
	 * Returns {"name","pass","lists"} for the current account. "lists" holds the user array
	 * serialized to a string, so readers must parse it a second time. Counter i pairs each name
	 * with the other maps' values at the same position.
	 */
	public String getStringParams() {
		JSONObject jsonObject = new JSONObject();
		JSONArray jsonArray = new JSONArray();
		try {
			Iterator<String> iterator = mUserNames.getAllValueList().iterator();
			int i = 0;
			while (iterator.hasNext()) {
				String name = iterator.next();
				JSONObject userObject = new JSONObject();
				userObject.put("name", name);
				userObject.put("pass", mPasswords.getValue(i));
				userObject.put("phone", mUserPhone.getValue(i));
				userObject.put("isguest", mUsersetguest.getValue(i));
				userObject.put("timeless", mUsertimeless.getValue(i));
				jsonArray.put(userObject);
				i++;
			}
			jsonObject.put("name", account);
			jsonObject.put("pass", pwd);
			jsonObject.putOpt("lists", jsonArray.toString());

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}

	/**
	 * When isRonghe is set, no token is built; the progress indicator is only dismissed. Otherwise
	 * the token is name_MD5(MD5(name)+MD5(password))_appId_agentId, so user "a", app "7" and agent
	 * "3" give "a_<hex>_7_3". If hashing fails, the old token is left in place.
	 */
	public void xmw_setToken(String userName, String password, String appId) {
		if (XmwMatrix.getInstance().isRonghe) {
			XmwMatrix.getInstance().disprogress();
		} else {
			try {
				XmwTimeData.getInstance().access_token = userName + "_" + MD5Ecnrypt.EncodeMD5Hex(MD5Ecnrypt.EncodeMD5Hex(userName) + MD5Ecnrypt.EncodeMD5Hex(password))
						+ "_" + appId + "_" + XmwTimeData.getInstance().agent_id;
			} catch (Exception e) {
				Log.e("xmw_setToken : ", e.toString());
				e.printStackTrace();
			}
		}
	}

	/**
	 * Retry hides the button and reloads. onPageStarted and onPageFinished then toggle the loading
	 * view and bring the WebView back.
	 */
	private void showErrorView() {
		online_error_btn_retry.setVisibility(View.VISIBLE);
		webView.setVisibility(View.GONE);
		online_error_btn_retry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				online_error_btn_retry.setVisibility(View.GONE);
				webView.reload();
			}
		});
	}

	private void SendLoginSuccess(String isLoginState) {
		// Set before SendEvent, because SendEvent reads this global to decide whether to include
		// the account.
		XmwTimeData.getInstance().isLoginState = isLoginState;
		SendEvent("12");
	}
	
	private void SendEvent(final String actid) {
		Log.e("SendEventLoginActivity", actid);
		AsyncHttpConnection httpConnection = AsyncHttpConnection.getInstance();
		ParamsWrapper paramsWrapper = new ParamsWrapper();
		paramsWrapper.put("imei", DeviceUtil.getInstance().IMEI(LoginActivity.this));
		paramsWrapper.put("androidid", DeviceUtil.getInstance().ANDROIDID(LoginActivity.this));
		paramsWrapper.put("model", DeviceUtil.getInstance().getPhoneModel());
		paramsWrapper.put("client_id", XmwTimeData.getInstance().OAppId);
		paramsWrapper.put("system_version", DeviceUtil.getSystemVersion());
		paramsWrapper.put("app_version", DeviceUtil.getAppVersionName(LoginActivity.this));
		paramsWrapper.put("actid", actid);
		paramsWrapper.put("sessionid", XmwTimeData.getInstance().sessionID);
		paramsWrapper.put("game_version", XmwTimeData.getInstance().game_version);
		// "0" reports a state without an account; any other value sends the account saved in
		// XmwTimeData.
		if (XmwTimeData.getInstance().isLoginState.equals("0")) {
			paramsWrapper.put("isstate", "0");
		} else {
			paramsWrapper.put("account", XmwTimeData.getInstance().account);
			paramsWrapper.put("isstate", "1");
		}
		// The server's reply is only logged and never changes state.
		httpConnection.Bpost(XmwTimeData.getInstance().ahost + "/mobile" + "/add", paramsWrapper, new StringResponseHandler() {
			@Override
			protected void onResponse(String results, URL requestUrl, int statusCode) {
				XmwLog.i(actid+":" + results);
			}
		});
	}
		
	
	
	private Handler createHandler() { 
		 // Built on the main thread, so this handler runs on the UI looper. The bridge callback
		 // arrives on a WebView background thread and passes its work here for that reason.
		 return new Handler() {
			   //重写下面的方法  
			   @Override
			   public void handleMessage(Message msg) {
			    super.handleMessage(msg);
			    switch (msg.what) {
			    	case 1:
			    		Log.e("HW", "登录成功！！");
			    		Adjust.trackEvent(new AdjustEvent(XmwTimeData.getInstance().login_event_token));
						SendLoginSuccess("1");
						XmwTimeData.getInstance().isLoginShow = false;
						XmwTimeData.getInstance().isLogin = true;
						XmwMatrix.getInstance().curcallback.onFinished(0, (String) msg.obj);
						rl_gongao_bg.setVisibility(View.GONE);
						// getConfig posts message 2 as soon as its request is sent, so home
						// loading does not wait for the config reply.
						getConfig();
						getDevices();
			    		break;
			    	case 2:
			    		getHome();
			    		break;
					case 3:
						// Reached only from getHome's response, including the error path, so the
						// activity always closes once that reply arrives.
						XmwMatrix.getInstance().showXMWFloating();
						Toast.makeText(LoginActivity.this, "Login Successful", Toast.LENGTH_SHORT).show();
						finish();
						break;
					default:
						break;
			    }
			   }  
		};  
	} 
	
	public void getDevices() {
		try {
			// Any failure while reading device identifiers is caught here, and in that case no
			// device record is posted.
			String macString = Tools.getMac();
			String imeiString = uuid.getDeviceId();
			String modelString = android.os.Build.MODEL;
			String osString = android.os.Build.VERSION.RELEASE;
			postDevices(XmwTimeData.getInstance().account,imeiString,macString, modelString, "android "+osString);
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}
	
	private void postDevices(String account, String imei, String mac, String name, String platform) {
		AsyncHttpConnection httpConnection = AsyncHttpConnection.getInstance();
		ParamsWrapper paramsWrapper = new ParamsWrapper();
		paramsWrapper.put("client_id", XmwTimeData.getInstance().OAppId);
		paramsWrapper.put("account", account);
		paramsWrapper.put("imei", imei);
		paramsWrapper.put("mac", mac);
		paramsWrapper.put("name", name);
		paramsWrapper.put("platform", platform);
		httpConnection.Bpost(deviceUrl, paramsWrapper, new StringResponseHandler() {
			@Override
			public void onResponse(String results, URL requestUrl, int statusCode) {
				Log.e("LoginActivity", "postDevices_content: " + results);
			}
		});
	}
	
	
	protected void getConfig() {
		AsyncHttpConnection httpConnection = AsyncHttpConnection.getInstance();
		ParamsWrapper paramsWrapper = new ParamsWrapper();
		paramsWrapper.put("client_id", XmwTimeData.getInstance().OAppId);
		paramsWrapper.put("agent_id", XmwTimeData.getInstance().agent_id);
		paramsWrapper.put("account", XmwTimeData.getInstance().account);
		httpConnection.Bpost(XmwTimeData.getInstance().ahost + "/config", paramsWrapper, new StringResponseHandler() {
			@Override
			protected void onResponse(String results, URL requestUrl, int statusCode) {
				Log.e("config:", results);
				// Config fields change only on status 200. Parse errors leave whatever values were
				// already set.
				if (statusCode == 200) {
					try {
						JSONObject jsonObject = new JSONObject(results);
						XmwConfigData.getInstance().real_name_auth = jsonObject.optString("real_name_auth", "");
						XmwConfigData.getInstance().force_real_name_auth = jsonObject.optString("force_real_name_auth", "");
						XmwTimeData.getInstance().has_set_pay_password = jsonObject.optString("has_set_pay_password", "");
						XmwTimeData.getInstance().required_pay_password = jsonObject.optString("required_pay_password", "0");
						XmwTimeData.getInstance().small_amount = jsonObject.optString("small_amount", "100");
						// "weixin" arrives as JSON text inside a string, so it is parsed
						// separately. A missing key becomes an empty object.
						JSONObject weixinObject = new JSONObject(jsonObject.optString("weixin", "{}"));
						// isOld is true only for "weixin_new" and is left unchanged when payment
						// is empty.
						if (!TextUtils.isEmpty(weixinObject.optString("payment"))) {
							if (weixinObject.optString("payment").equals("weixin_new")) {
								XmwConfigData.getInstance().isOld = true;
							} else {
								XmwConfigData.getInstance().isOld = false;
							}
						}
						XmwConfigData.getInstance().buoy = jsonObject.optString("buoy", "0");
						XmwConfigData.getInstance().changeUser = jsonObject.optString("changeuser", "1");
						XmwConfigData.getInstance().deny_xmbpay = jsonObject.optString("deny_xmbpay", "0");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
		mHandler.sendEmptyMessage(2);
	}

	private void getHome() {
		// The progress shown here is cleared by disprogress2 at the start of the response.
		XmwMatrix.getInstance().showProgress();
		AsyncHttpConnection httpConnection = AsyncHttpConnection.getInstance();
		ParamsWrapper paramsWrapper = new ParamsWrapper();
		paramsWrapper.put("account", XmwTimeData.getInstance().account);
		paramsWrapper.put("client_id", XmwTimeData.getInstance().OAppId);
		httpConnection.Bget(home, paramsWrapper, new StringResponseHandler() {
			@Override
			public void onResponse(String results, URL requestUrl, int statusCode) {
				XmwMatrix.getInstance().disprogress2();
					XmwLog.i("getHome_content:" + results);
					String is_guest = "";
					try {
						// For status 1001 or 1002 the body is not parsed and the activity is
						// closed at once. Otherwise the profile fields are copied into
						// XmwTimeData, with "1" matched case-insensitively as a guest.
						if (statusCode==1001 || statusCode==1002) {
							mHandler.sendEmptyMessage(3);
							return;
						}else {
							JSONObject jsonObject = new JSONObject(results);
							is_guest = jsonObject.optString("is_guest", "");
							XmwTimeData.getInstance().avatar = jsonObject.optString("avatar","");
							XmwTimeData.getInstance().nickname = jsonObject.optString("nickname","");
							XmwTimeData.getInstance().coin = jsonObject.optString("coin", "");
							XmwTimeData.getInstance().mobile = jsonObject.optString("mobile", "");
							XmwTimeData.getInstance().is_valid_mobile = jsonObject.optString("is_valid_mobile", "");
							XmwTimeData.getInstance().is_valid_email = jsonObject.optString("is_valid_email", "");
							if (is_guest.equalsIgnoreCase("1")) {
								XmwTimeData.getInstance().IS_GUEST = true;
							} else {
								XmwTimeData.getInstance().IS_GUEST = false;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
						// Sent even when parsing throws, so a bad body still closes the activity.
						mHandler.sendEmptyMessage(3);
			}

		});
	}
	
	
	@Override
	public boolean onKeyDown(final int KeyCode, final KeyEvent event) {
		// The back key is consumed so the user returns to the login chooser rather than leaving
		// the flow.
		if (KeyCode == KeyEvent.KEYCODE_BACK) {
			BackXmwLoginActivity();
			return true;
		}
		return super.onKeyDown(KeyCode, event);
	}
	
	

	@Override
	protected void onResume() {
		webView.onResume();
		webView.resumeTimers();
		super.onResume();
		Adjust.onResume();
	}

	@Override
	protected void onPause() {
		webView.onPause();
		// pauseTimers pauses JavaScript timers for every WebView in the process, not only this
		// one.
		webView.pauseTimers();
		super.onPause();
		Adjust.onPause();
	}

	@Override
	protected void onDestroy() {
		if (webView != null) {
			// The page is blanked and the view detached before destroy. Setting the field to null
			// makes the client's page callbacks skip their visibility changes.
			webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
			webView.clearHistory();
			((ViewGroup) webView.getParent()).removeView(webView);
			webView.destroy();
			webView = null;
		}
		super.onDestroy();
	}
	
	/**
	 * 事件追踪
	 * */
	public void RegistrationEvent(int new_ID){
		// Only the value 1 counts as a new registration; other values track nothing.
		if(new_ID==1){
			System.out.println("事件追踪 - register");
			Adjust.trackEvent(new AdjustEvent(XmwTimeData.getInstance().registration));
			
			//注册
			logger.logEvent("Registration");
			
			//fb统计注册事件传入登录方式
			logCompletedRegistrationEvent(login_method);
		}		
	}
    
    /**
     * fb统计注册事件传入登录方式(1:twitter; 2:facebook)
     * */
    public void logCompletedRegistrationEvent(int login_m) {
    	// Values other than 1 or 2 report an empty registration method.
    	String  loginMethodString ="";
    	if(login_m==1)
    		loginMethodString = "Twitter";
    	else if(login_m==2)
    		loginMethodString = "FaceBook";
   
        Bundle parameters = new Bundle();
        parameters.putString("fb_registration_method", loginMethodString);
        logger.logEvent("fb_mobile_complete_registration", parameters);
    }
    
    

	public class jsObject {
		@JavascriptInterface
		public void loginCallback(String login_way, String code, String token, int is_newid, String accounts, String pwds) {
			Log.e("LoginActivity", "loginCallback");
			// Calls are ignored unless the page that last started loading is on the same host as
			// the launch url.
			if (!TextUtils.equals(pageHost, Uri.parse(url).getHost())) {
				return;
			}
			// A null or empty code only reports state "0" to the server. No login message is sent
			// and the activity stays open.
			if (code != null && !"".equals(code)) {
				Log.e("LoginActivity", "type = " + login_way + "\ncode = " + code + "\ntoken = " + token + "\nisnew = " + is_newid + "\naccount = " + accounts);
				account = accounts;
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("authorization_code", code);
					// The account is stored globally before message 1 is posted, because the
					// handler's SendLoginSuccess, getConfig and getDevices read it from
					// XmwTimeData.
					XmwTimeData.getInstance().account = accounts;
					XmwConfigData.getInstance().account = accounts;
					//事件追踪：如果is_newid==1，则是用户第一次登录
					RegistrationEvent(is_newid);
					UpdateUsers(accounts, pwds);
					xmw_setToken(accounts, pwds,XmwTimeData.getInstance().OAppId);
					Message msg = new Message();
					msg.what = 1;
					msg.obj = jsonObject.toString();
					mHandler.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else {
				SendLoginSuccess("0");
			}

		}
	}

	private class WebViewLoginClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.e("login_success1", url);
			Log.e("login_success2", Tools.getURloauth_token(url));
			// URLs without an oauth token are loaded in this same WebView. A URL with a token is
			// not loaded at all; it becomes message 1 with the token as authorization_code. This
			// path leaves the account and the saved user list unchanged.
			if (Tools.getURloauth_token(url).equals("")) {
				view.loadUrl(url);
			} else {
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("authorization_code", Tools.getURloauth_token(url));
					Message msg = new Message();
					msg.what = 1;
					msg.obj = jsonObject.toString();
					mHandler.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			Log.e("login", "description = " + description + "\nfailingUrl = " + failingUrl);
			// Any load error replaces the page with the retry view.
			showErrorView();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if (webView != null) {
				loading.setVisibility(View.GONE);
				webView.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// Updated on every navigation, so the bridge always checks the page currently being
			// loaded.
			pageHost = Uri.parse(url).getHost();
			if (webView != null) {
				loading.setVisibility(View.VISIBLE);
				webView.setVisibility(View.GONE);
			}
		}
	}
}
