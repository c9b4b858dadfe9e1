package com.calribex.calribex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.calribex.app.lib.XmwR;
import com.calribex.control.XmwMatrix;
import com.calribex.data.XmwTimeData;
import com.calribex.inface.XmwIDispatcherCallback;
import com.calribex.util.Tools;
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

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;

import stubserver.Backend;
import testutil.Ui;

/** The user center from the buoy: what it shows, its entries, switching account, its sections and phone binding. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {
    static MainActivity main;
    static String user, mobile;

    /**
     * Registers an account (with a phone number if bound), logs in through the game's login (landscape or
     * portrait), keeps an avatar as a Google login does, and taps the buoy: the center it opens.
     */
    static XmwUserCenterActivity center(boolean bound, boolean land) throws Exception {
        Backend.start();
        long n = System.nanoTime() % 100000000;
        user = "uc" + n;
        mobile = String.format("138%08d", n);
        post("http://open.sdkhost.example/v2/users", "username=" + user + "&password=pw1234&mobile=" + (bound ? mobile : ""));
        XmwMatrix.getInstance().floatDialog = null;
        // The tap guard keeps its last time across tests, while each test's clock starts again.
        Field guard = Tools.class.getDeclaredField("lastClick");
        guard.setAccessible(true);
        guard.setLong(null, Long.MIN_VALUE / 2);
        main = Robolectric.setupActivity(MainActivity.class);
        final Activity login = Robolectric.buildActivity(XmwLoginActivity.class,
                shadowOf(main).getNextStartedActivity().putExtra("isLandScape", land)).setup().get();
        ((TextView) login.findViewById(XmwR.id.dl_dl_edit1)).setText(user);
        ((TextView) login.findViewById(XmwR.id.dl_dl_edit2)).setText("pw1234");
        Ui.tick();
        login.findViewById(XmwR.id.dl_dialog_button_cancel1).performClick();
        assertTrue(Ui.until(() -> {
            Ui.tick();
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d instanceof WKDialog && d.isShowing()) {
                    d.findViewById(XmwR.id.xmw_v_neg).performClick();
                }
            }
            return login.isFinishing();
        }));
        XmwSPTool.putInt(main, "login_type", 3);
        XmwSPTool.putString(main, "avatar", "http://m.sdkhost.example/static/me.png");
        XmwMatrix.getInstance().floatDialog.findViewById(XmwR.id.xmw_buoy).performClick();
        return Robolectric.buildActivity(XmwUserCenterActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    static int post(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(form != null);
        if (form != null) {
            c.getOutputStream().write(form.getBytes());
        }
        return c.getResponseCode();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps an entry of the center: the section it opens, at request 100. */
    static IntentForResult tap(Activity center, int id) {
        Ui.tick();
        center.findViewById(id).performClick();
        IntentForResult r = shadowOf(center).getNextStartedActivityForResult();
        shadowOf(center).getNextStartedActivity();
        assertEquals(CommentActivity.class.getName(), r.intent.getComponent().getClassName());
        assertEquals(100, r.requestCode);
        return r;
    }

    static CommentActivity section(Intent i) {
        return Robolectric.buildActivity(CommentActivity.class, i).setup().get();
    }

    @Test
    public void centerShowsTheUserAndOpensEachSection() throws Exception {
        XmwUserCenterActivity c = center(true, true);
        assertEquals(user, text(c, XmwR.id.tv_user_name));
        assertEquals("138****" + mobile.substring(7), text(c, XmwR.id.tv_phone));
        assertEquals("0", text(c, XmwR.id.tv_xmb));
        ImageView icon = (ImageView) c.findViewById(XmwR.id.iv_user_icon);
        assertTrue(Ui.until(() -> shadowOf(((BitmapDrawable) icon.getDrawable()).getBitmap()).getCreatedFromStream() != null));
        assertEquals(c.getResources().getDisplayMetrics().widthPixels * 8 / 10, c.findViewById(XmwR.id.ll_root).getLayoutParams().width);

        int[] ids = {XmwR.id.tv_change_phone, XmwR.id.tv_change_psw, XmwR.id.tv_bind_email, XmwR.id.tv_gg, XmwR.id.tv_zx,
                XmwR.id.tv_lb, XmwR.id.tv_zd, XmwR.id.tv_kf, XmwR.id.tv_xmw};
        int[] titles = {XmwR.string.xmw_verify_phone_number, XmwR.string.xmw_verify_phone_number, XmwR.string.xmw_bind_email,
                XmwR.string.xmw_notice, XmwR.string.xmw_news, XmwR.string.xmw_pack, XmwR.string.xmw_account_bill,
                XmwR.string.xmw_player_services, XmwR.string.xmw_setting};
        IntentForResult r = null;
        for (int i = 0; i < ids.length; i++) {
            r = tap(c, ids[i]);
            assertEquals(c.getString(titles[i]), r.intent.getStringExtra("title"));
            assertEquals("120000000".substring(i, i + 1), r.intent.getStringExtra("type"));
        }
        CommentActivity s = section(r.intent);
        assertEquals(c.getString(XmwR.string.xmw_setting), text(s, XmwR.id.xmw_s_title));
        s.findViewById(XmwR.id.xmw_s_close).performClick();
        assertTrue(s.isFinishing());
        shadowOf(c).receiveResult(r.intent, shadowOf(s).getResultCode(), null);
        assertTrue(c.isFinishing());
    }

    @Test
    public void switchAccountLogsOutClosesAllAndTellsTheGame() throws Exception {
        XmwUserCenterActivity c = center(true, true);
        Dialog buoy = XmwMatrix.getInstance().floatDialog;
        final XmwIDispatcherCallback game = XmwMatrix.getInstance().changeUserCallback;
        final int[] got = {-1};
        XmwMatrix.getInstance().changeUserCallback = (what, msg) -> {
            got[0] = what;
            game.onFinished(what, msg);
        };
        c.findViewById(XmwR.id.tv_change).performClick();
        ShadowDialog.getLatestDialog().findViewById(XmwR.id.xmw_v_pos).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(c.isFinishing());

        c.findViewById(XmwR.id.tv_change).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(c.getString(XmwR.string.ensure), ((TextView) d.findViewById(XmwR.id.xmw_v_neg)).getText().toString());
        d.findViewById(XmwR.id.xmw_v_neg).performClick();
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
        XmwUserCenterActivity c = center(false, false);
        assertEquals(c.getString(XmwR.string.xmw_unbound_phone_number), text(c, XmwR.id.tv_phone));
        assertEquals(c.getResources().getDisplayMetrics().widthPixels * 85 / 100, c.findViewById(XmwR.id.ll_root).getLayoutParams().width);
        int[] ids = {XmwR.id.tv_gg, XmwR.id.tv_zx, XmwR.id.tv_zd, XmwR.id.tv_xmw, XmwR.id.tv_kf, XmwR.id.tv_bind_email, XmwR.id.tv_change_psw};
        String[] paths = {"notices", "news", "users/bills", "settings", "services", "users/email", "users/password"};
        for (int i = 0; i < ids.length; i++) {
            String url = shadowOf((WebView) section(tap(c, ids[i]).intent).findViewById(XmwR.id.xmw_s_web)).getLastLoadedUrl();
            assertTrue(url, url.startsWith("http://m.sdkhost.example/sdk/v1/" + paths[i] + "?"));
            assertEquals(200, post(url, null));
        }

        IntentForResult r = tap(c, XmwR.id.tv_change_phone);
        assertEquals("0", r.intent.getStringExtra("type"));
        CommentActivity s = section(r.intent);
        ((TextView) s.findViewById(XmwR.id.xmw_s_et1)).setText(mobile);
        ((TextView) s.findViewById(XmwR.id.xmw_s_et2)).setText("000000");
        s.findViewById(XmwR.id.xmw_s_ok).performClick();
        assertTrue(Ui.until(() -> "Wrong verification code".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
        s.findViewById(XmwR.id.xmw_s_send).performClick();
        assertTrue(Ui.until(() -> Backend.lastCode(mobile) != null));
        ((TextView) s.findViewById(XmwR.id.xmw_s_et2)).setText(Backend.lastCode(mobile));
        s.findViewById(XmwR.id.xmw_s_ok).performClick();
        assertTrue(Ui.until(s::isFinishing));
        assertEquals(99, shadowOf(s).getResultCode());
        shadowOf(c).receiveResult(r.intent, 99, null);
        assertEquals("138****" + mobile.substring(7), text(c, XmwR.id.tv_phone));
        assertEquals(c.getString(XmwR.string.xmw_change_the_phone_number), text(c, XmwR.id.tv_change_phone));
    }
}
