/*
 * Drives the user center from login to its sections under Robolectric. center() creates a fresh
 * account on the Backend, logs it in through the login activity, stores a login type and an
 * avatar, taps the floating buoy, and builds the center from the intent MainActivity then started.
 * Tests read the center's views and tap entries through tap(), which checks that each opens
 * CommentActivity for a result. They build that section with section() and drive it, then hand its
 * result code back to the center with receiveResult. The statics main, user and mobile hold the
 * last center() call's values, so center() runs first in each test and bind() relies on mobile.
 */
package com.calribex.calribex;

import static com.calribex.app.lib.XmwR.id.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testutil.Ui.text;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.calribex.control.XmwMatrix;
import com.calribex.data.XmwTimeData;
import com.calribex.inface.XmwIDispatcherCallback;
import com.calribex.util.XmwSPTool;
import com.calribex.view.WKDialog;
import com.soltanor.cn.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

import stubserver.Backend;
import testutil.Ui;

/** The user center from the buoy: what it shows, its entries, switching account, its sections and phone binding. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {
    /**
     * Set by center(); its shadow's queue of started activities supplies the login intent and then
     * the center intent.
     */
    static MainActivity main;
    /**
     * Set on each center() call; the assertions and bind() read them to check the name, the masked
     * phone and the code the Backend sent.
     */
    static String user, mobile;

    /** Logs a new account (with a phone if bound) in through the game's login, keeps an avatar as Google login does, taps the buoy. */
    static XmwUserCenterActivity center(boolean bound, boolean land) throws Exception {
        Ui.fresh();
        // nanoTime mod 100000000 keeps up to eight digits, so each run gets a new account: n =
        // 1234567 gives user uc1234567 and, with the zero padding of %08d, mobile 13801234567,
        // always eleven digits.
        long n = System.nanoTime() % 100000000;
        user = "uc" + n;
        mobile = String.format("138%08d", n);
        // An empty phone makes the account unbound, which the portrait test relies on to see "No
        // phone bound".
        Ui.account(user, "pw1234", bound ? mobile : "");
        XmwTimeData.getInstance().Third_nickname = ""; // as a fresh start, whatever a third-party login before left
        main = Robolectric.setupActivity(MainActivity.class);
        // The isLandScape extra sets the screen orientation; the same flag later decides the
        // center's width, checked as 80% when landscape and 85% when not.
        Activity login = Robolectric.buildActivity(XmwLoginActivity.class,
                shadowOf(main).getNextStartedActivity().putExtra("isLandScape", land)).setup().get();
        Ui.type(login, dl_dl_edit1, user);
        Ui.type(login, dl_dl_edit2, "pw1234");
        Ui.tap(login, dl_dialog_button_cancel1);
        // Each poll advances the UI and presses the negative button of any WKDialog that is
        // showing, until the login activity finishes.
        assertTrue(Ui.until(() -> {
            Ui.tick();
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d instanceof WKDialog && d.isShowing()) {
                    d.findViewById(xmw_v_neg).performClick(); // "next time" to binding
                }
            }
            return login.isFinishing();
        }));
        // The center loads its icon from this avatar URL; the first test waits for that bitmap to
        // be decoded from a stream.
        XmwSPTool.putInt(main, "login_type", 3);
        XmwSPTool.putString(main, "avatar", "http://m.sdkhost.example/static/me.png");
        // The buoy starts the center from MainActivity, so the next activity MainActivity started
        // is the center's intent.
        XmwMatrix.getInstance().floatDialog.findViewById(xmw_buoy).performClick();
        return Robolectric.buildActivity(XmwUserCenterActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /**
     * Opens a plain connection to the URL and returns its HTTP status; used to check that the
     * Backend answers each section page with 200.
     */
    static int get(String url) throws Exception {
        return ((HttpURLConnection) new URL(url).openConnection()).getResponseCode();
    }

    /** Taps an entry of the center: the section it opens, at request 100. */
    static IntentForResult tap(Activity center, int id) {
        Ui.tap(center, id);
        // The for-result start is also recorded as a plain started activity, so that one is
        // consumed too, keeping both queues in step for the next tap.
        IntentForResult r = shadowOf(center).getNextStartedActivityForResult();
        shadowOf(center).getNextStartedActivity();
        assertEquals(CommentActivity.class.getName(), r.intent.getComponent().getClassName());
        assertEquals(100, r.requestCode);
        return r;
    }

    /**
     * setup() runs create, start and resume, so the section has already loaded its page or form
     * when it is returned.
     */
    static CommentActivity section(Intent i) {
        return Robolectric.buildActivity(CommentActivity.class, i).setup().get();
    }

    /**
     * The center sizes its root layout as a fraction of the screen width; the tests compare
     * against that fraction.
     */
    static int width(Activity a) {
        return a.findViewById(ll_root).getLayoutParams().width;
    }

    @Test
    public void centerShowsTheUserAndOpensEachSection() throws Exception {
        XmwUserCenterActivity c = center(true, true);
        assertEquals(user, text(c, tv_user_name));
        // The phone is masked to its first three digits, four stars and the digits from index 7:
        // 13801234567 shows as 138****4567.
        assertEquals("138****" + mobile.substring(7), text(c, tv_phone));
        assertEquals("0", text(c, tv_xmb));
        ImageView icon = (ImageView) c.findViewById(iv_user_icon);
        // The icon counts as loaded once its drawable's bitmap was created from a stream, that is,
        // once the avatar was downloaded and decoded.
        assertTrue(Ui.until(() -> shadowOf(((BitmapDrawable) icon.getDrawable()).getBitmap()).getCreatedFromStream() != null));
        // Integer arithmetic: a width of 1080 pixels gives 1080 * 8 / 10 = 864.
        assertEquals(c.getResources().getDisplayMetrics().widthPixels * 8 / 10, width(c));

        // ids and titles are parallel arrays; with a bound phone, both the phone entry and the
        // password entry first open "Verify phone".
        int[] ids = {tv_change_phone, tv_change_psw, tv_bind_email, tv_gg, tv_zx,
                tv_lb, tv_zd, tv_kf, tv_xmw};
        String[] titles = {"Verify phone", "Verify phone", "Bind email", "Notice", "News", "Gift packs", "Bills",
                "Customer service", "Settings"};
        IntentForResult r = null;
        for (int i = 0; i < ids.length; i++) {
            r = tap(c, ids[i]);
            assertEquals(titles[i], r.intent.getStringExtra("title"));
            // Character i of the nine-character string gives the expected type: "1" for the phone
            // entry, "2" for the password entry, "0" for every other entry.
            assertEquals("120000000".substring(i, i + 1), r.intent.getStringExtra("type"));
        }
        // After the loop, r holds the last entry's intent, the Settings section.
        CommentActivity s = section(r.intent);
        assertEquals("Settings", text(s, xmw_s_title));
        s.findViewById(xmw_s_close).performClick();
        assertTrue(s.isFinishing());
        // Handing the closed section's result code back makes the center finish as well.
        shadowOf(c).receiveResult(r.intent, shadowOf(s).getResultCode(), null);
        assertTrue(c.isFinishing());
    }

    @Test
    public void switchAccountLogsOutClosesAllAndTellsTheGame() throws Exception {
        XmwUserCenterActivity c = center(true, true);
        Dialog buoy = XmwMatrix.getInstance().floatDialog;
        // Keeps the game's own callback, so the wrapper below records the code and still forwards
        // every call.
        XmwIDispatcherCallback game = XmwMatrix.getInstance().changeUserCallback;
        int[] got = {-1};
        XmwMatrix.getInstance().changeUserCallback = (what, msg) -> {
            got[0] = what;
            game.onFinished(what, msg);
        };
        c.findViewById(tv_change).performClick();
        // The positive button cancels the switch: the dialog goes away and the center stays open.
        ShadowDialog.getLatestDialog().findViewById(xmw_v_pos).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(c.isFinishing());

        c.findViewById(tv_change).performClick();
        // Reopens the dialog; here the negative button, labelled OK, is the one that logs out.
        TextView logout = (TextView) ShadowDialog.getLatestDialog().findViewById(xmw_v_neg);
        assertEquals("OK", logout.getText().toString());
        logout.performClick();
        // Logout clears the login flag and the stored avatar, finishes the center, hides and drops
        // the buoy, reports 1 to the game and starts the login activity again.
        assertFalse(XmwTimeData.getInstance().isLogin);
        assertEquals("", XmwSPTool.getString(c, "avatar"));
        assertTrue(c.isFinishing());
        assertFalse(buoy.isShowing());
        assertNull(XmwMatrix.getInstance().floatDialog);
        assertEquals(1, got[0]);
        assertEquals(XmwLoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void sectionsShowTheirPagesAndABoundPhoneShowsOnReturn() throws Exception {
        // Unbound and in portrait: the phone line shows the prompt and the root width is 85% of
        // the screen.
        XmwUserCenterActivity c = center(false, false);
        assertEquals("No phone bound", text(c, tv_phone));
        assertEquals(c.getResources().getDisplayMetrics().widthPixels * 85 / 100, width(c));
        // Parallel arrays: each entry's web view must load an https page under /sdk/v1/ with that
        // path followed by a query string.
        int[] ids = {tv_gg, tv_zx, tv_zd, tv_xmw, tv_kf, tv_bind_email, tv_change_psw};
        String[] paths = {"notices", "news", "users/bills", "settings", "services", "users/email", "users/password"};
        for (int i = 0; i < ids.length; i++) {
            // Taps the entry, builds its section and reads the URL its web view last loaded.
            String url = shadowOf((WebView) section(tap(c, ids[i]).intent).findViewById(xmw_s_web)).getLastLoadedUrl();
            assertTrue(url, url.startsWith("https://m.sdkhost.example/sdk/v1/" + paths[i] + "?"));
            assertEquals(200, get(url));
        }

        // Without a bound phone, the phone entry opens with type "0", the bind form.
        IntentForResult r = tap(c, tv_change_phone);
        assertEquals("0", r.intent.getStringExtra("type"));
        CommentActivity s = section(r.intent);
        // A wrong code first: the toast shows and the section stays open, so the second bind()
        // retypes both fields.
        bind(s, false);
        assertTrue(Ui.until(() -> "Wrong verification code".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
        bind(s, true);
        assertTrue(Ui.until(s::isFinishing));
        // Returning the section's result makes the center refresh: the masked number shows and the
        // entry is relabelled "Change phone".
        shadowOf(c).receiveResult(r.intent, shadowOf(s).getResultCode(), null);
        assertEquals("138****" + mobile.substring(7), text(c, tv_phone));
        assertEquals("Change phone", text(c, tv_change_phone));

        // Now verified, the password entry checks the phone first, then shows the reset page.
        r = tap(c, tv_change_psw);
        // Type "2" is the verify step; a correct code then switches the same section to the
        // password page.
        assertEquals("2", r.intent.getStringExtra("type"));
        CommentActivity v = section(r.intent);
        bind(v, true);
        WebView web = (WebView) v.findViewById(xmw_s_web);
        assertTrue(Ui.until(() -> web.getVisibility() == View.VISIBLE));
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("/sdk/v1/users/password?"));
        assertEquals("Reset password", text(v, xmw_s_title));
    }

    /** Fills a phone section with the number and a wrong code, or the code it has the server send; taps bind. */
    static void bind(CommentActivity s, boolean send) throws Exception {
        // Types the number each time, since one section may be filled more than once.
        Ui.type(s, xmw_s_et1, mobile);
        if (send) {
            s.findViewById(xmw_s_send).performClick();
            // Waits until the Backend has recorded a code for this number, then types that code;
            // without send, "000000" is typed, which the tests expect to be refused.
            assertTrue(Ui.until(() -> Backend.lastCode(mobile) != null));
        }
        Ui.type(s, xmw_s_et2, send ? Backend.lastCode(mobile) : "000000");
        s.findViewById(xmw_s_ok).performClick();
    }
}
