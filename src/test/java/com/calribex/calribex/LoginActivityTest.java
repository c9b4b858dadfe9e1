/*
 * Tests the web login screen for Facebook (title "2") and Twitter (title "1"). The screen loads
 * the login page, exposes a jsObject bridge whose loginCallback finishes the login, and also
 * accepts a redirect carrying oauth_token. A bridge call made while another site's page is loading
 * leaves no trace. A successful login closes the screen and gives the game code 0 with the
 * authorization code. It also saves the account in the pandaName file, requests config and home
 * for that account, and shows the floating buoy.
 */
package com.calribex.calribex;

import static com.calribex.calribex.XmwLoginMoreTest.gameGot;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testutil.Ui.text;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calribex.app.lib.XmwR;
import com.calribex.control.XmwMatrix;
import com.calribex.data.XmwConfigData;
import com.calribex.util.FileService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import stubserver.Backend;
import testutil.Ui;

/** Job 9: the web login (LoginActivity) for Facebook and Twitter. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private static final String PAGE = "http://open.sdkhost.example/v2/facebook/login";

    @Before
    public void setUp() throws Exception {
        Ui.fresh();
        // The app as started (no buoy yet): the game's login screen; the web login opens over it.
        XmwConfigData.getInstance().buoy = "0";
        Ui.login();
    }

    private static LoginActivity open(String title) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class);
        // title picks the provider, and login_url is the page the WebView loads.
        return Robolectric.buildActivity(LoginActivity.class, i.putExtra("title", title).putExtra("login_url", PAGE)).setup().get();
    }

    private static LoginActivity.jsObject js(WebView web) {
        // The bridge is looked up under the name the page calls it by, jsObject.
        return (LoginActivity.jsObject) shadowOf(web).getJavascriptInterface("jsObject");
    }

    @Test
    public void pageLogsIn() throws Exception {
        LoginActivity l = open("2");
        WebView web = l.findViewById(XmwR.id.webview);
        assertEquals("FaceBook", text(l, XmwR.id.hw_login_title));
        assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
        WebViewClient client = shadowOf(web).getWebViewClient();
        // A page of another site, reached from the login page, gets no answer from the bridge.
        client.onPageStarted(web, "http://elsewhere.example/", null);
        // A planted answer given while another site's page is current; the assertions below check
        // that it leaves no trace.
        js(web).loginCallback("2", "planted", "", 0, "planted", "pw");
        client.onPageStarted(web, PAGE, null);
        // When the page finishes loading, the loading indicator is hidden.
        client.onPageFinished(web, PAGE);
        assertEquals(View.GONE, l.findViewById(XmwR.id.loding).getVisibility());
        // The page's part: its form posts the ID and name, then hands the answer to jsObject.loginCallback.
        JSONObject r = new JSONObject(Ui.http(PAGE, "facebookID=w" + System.nanoTime() + "&name=Web"));
        String account = r.getString("account"), code = r.getString("authorization_code");
        // Passed as the page would pass them: provider, the code, an empty string, isreg, account
        // and password from the server's answer.
        js(web).loginCallback("2", code, "", r.getInt("isreg"), account, r.getString("passwd"));
        assertTrue(Ui.until(l::isFinishing));
        assertTrue(gameGot("0: {\"authorization_code\":\"" + code + "\"}"));
        String saved = new FileService(RuntimeEnvironment.getApplication()).readFromSDCard("pandaName");
        assertTrue(saved.contains(account) && !saved.contains("planted") && !gameGot("0: {\"authorization_code\":\"planted"));
        // Nothing is written under an xmwan folder on external storage.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "xmwan").exists());
        // Both follow-up requests carry the new account.
        assertTrue(Ui.hit(0, "/v2/config?", "=" + account) && Ui.hit(0, "/v2/users/home?", "=" + account));
        assertTrue(XmwMatrix.getInstance().floatDialog.isShowing());
    }

    @Test
    public void noCodeIsAFailedLoginAndAnOauthTokenRedirectLogsIn() throws Exception {
        LoginActivity l = open("1");
        assertEquals("Twitter", text(l, XmwR.id.hw_login_title));
        WebView web = l.findViewById(XmwR.id.webview);
        shadowOf(web).getWebViewClient().onPageStarted(web, PAGE, null);
        // Hits are counted from here, so only requests caused by this callback are checked.
        int from = Backend.hits.size();
        // An empty code is a failed login: it sends /mobile/add with actid=12 and isstate=0, and
        // the screen stays open.
        js(web).loginCallback("1", "", "", 0, "", "");
        assertTrue(Ui.until(() -> Ui.hit(from, "/mobile/add?", "actid=12", "isstate=0")));
        assertFalse(l.isFinishing());

        // nanoTime makes the token unique for each run, so the game's answer can be matched to it.
        String token = "t" + System.nanoTime();
        // A redirect that carries oauth_token logs in with that token as the authorization code.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://cb.example/done?oauth_token=" + token + "&oauth_verifier=v");
        assertTrue(Ui.until(l::isFinishing));
        assertTrue(gameGot("0: {\"authorization_code\":\"" + token + "\"}"));
    }
}
