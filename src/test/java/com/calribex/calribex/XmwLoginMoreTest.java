/*
 * Covers the remaining login screen behaviour: saved accounts, Google, Facebook and Twitter
 * sign-in, help, the country picker, the agreement page, close, the prompts after login and the
 * guest upgrade. setUp resets state and passes null to each provider helper's signInForTest, so a
 * provider button fails until a test supplies a user. Outcomes are read from "game got" lines in
 * the XmwSDK log, counted by logins() and matched by gameGot(), from the saved-accounts file
 * through names(), and from shown dialogs through dialogWith(). switched() recreates what a switch
 * of account leaves, so the next Ui.login() shows the form instead of logging in again.
 */
package com.calribex.calribex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testutil.Ui.text;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.calribex.app.lib.XmwR;
import com.calribex.data.XmwTimeData;
import com.calribex.util.FileService;
import com.calribex.util.SimpleCrypto;
import com.calribex.util.XmwSPTool;
import com.cymeBex.TwitterHelper;
import com.cymeBex.TwitterUser;
import com.facebookSignIn.FacebookHelper;
import com.facebookSignIn.FacebookUser;
import com.google.firebase.auth.FirebaseUser;
import com.googleSignIn.GoogleSignInHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import stubserver.Backend;
import testutil.Ui;

/** Login screen jobs 6 to 8: saved accounts; Google, Facebook, Twitter; help, country, agreement, close, prompts, upgrade. */
@RunWith(RobolectricTestRunner.class)
public class XmwLoginMoreTest {

    @Before
    public void setUp() throws Exception {
        Ui.fresh();
        GoogleSignInHelper.signInForTest(null, null, null);
        FacebookHelper.signInForTest(null);
        TwitterHelper.signInForTest(null);
    }

    @Test
    public void savedAccountsFillLogInPickDeleteAndOldOneOnce() throws Exception {
        String a = "sa" + System.nanoTime(), o = "so" + System.nanoTime();
        Ui.account(a, "secret1", "");
        Ui.account(o, "secret1", "");
        // Stores an old-style saved login: the password encrypted with SimpleCrypto's KEY under
        // DESede/ECB/PKCS5Padding, then Base64 with default flags, in the yxq_xmw_info
        // preferences.
        Field k = SimpleCrypto.class.getDeclaredField("KEY");
        k.setAccessible(true);
        Cipher c = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec((byte[]) k.get(null), "DESede"));
        RuntimeEnvironment.getApplication().getSharedPreferences("yxq_xmw_info", 0).edit().putString("username", o)
                .putString("password", Base64.encodeToString(c.doFinal("secret1".getBytes()), 0)).commit();
        // After the switch the form is filled with the old account o; logging in as a then leaves
        // o followed by a in the saved list.
        switched();
        XmwLoginActivity l = Ui.login();
        assertEquals(o, text(l, XmwR.id.dl_dl_edit1));
        login(l, a);
        assertTrue(Ui.until(() -> logins() == 1));
        assertEquals(o + " " + a + " ", names());

        switched();
        XmwLoginActivity l2 = Ui.login();
        // The most recent account, a, is offered first after the next switch.
        assertEquals(a, text(l2, XmwR.id.dl_dl_edit1));
        Ui.type(l2, XmwR.id.dl_dl_edit1, "zz");
        // The popup list holds both saved accounts; in each row, child 0 picks the account and
        // child 1 deletes it.
        l2.findViewById(XmwR.id.more_dl).performClick();
        ListView list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(XmwR.id.account_options_list);
        assertEquals(2, list.getAdapter().getCount());
        cell(list, 1, 0).performClick();
        assertEquals(a, text(l2, XmwR.id.dl_dl_edit1));
        l2.findViewById(XmwR.id.more_dl).performClick();
        // Deleting row 0 removes o, leaving only a in the file.
        cell(list, 0, 1).performClick();
        assertEquals(a + " ", names());

        // Without a switch the login signs a in again; o is not re-imported from the old
        // preferences, so the list stays as a alone.
        XmwLoginActivity l3 = Ui.login();
        assertTrue(Ui.until(() -> a.equals(text(l3, XmwR.id.auto_user))));
        assertEquals(2, logins());
        assertEquals(a + " ", names());
    }

    @Test
    public void googleFacebookTwitterLoginAndFailures() throws Exception {
        // nanoTime gives ids no other run used; the expected accounts put gg_, fb_ or tw_ before
        // each provider's id.
        long id = System.nanoTime();
        FacebookUser f = new FacebookUser();
        f.facebookID = "f" + id;
        f.name = "Fay";
        f.token_for_business = "biz";
        TwitterUser t = new TwitterUser();
        t.id = id;
        t.name = "Tom";
        Runnable[] signIn = {() -> GoogleSignInHelper.signInForTest(new FirebaseUser("Gina", "g@x.example", ""), "g" + id, "tok"),
                () -> FacebookHelper.signInForTest(f), () -> TwitterHelper.signInForTest(t)};
        int[] button = {XmwR.id.rl_gg_login, XmwR.id.rl_fb_login, XmwR.id.rl_tw_login};
        String[] fail = {"Google登录失败", "FaceBook登录失败", "Twitter登录失败"};
        String[] nick = {"Gina", "Fay", "Tom"}, account = {"gg_g" + id, "fb_f" + id, "tw_" + id};
        // For each provider: a tap with no signed-in user shows that provider's failure toast;
        // after signing in, a tap shows the welcome with the nickname, sets the account, and one
        // tick finishes the activity.
        for (int i = 0; i < 3; i++) {
            XmwLoginActivity l = Ui.login();
            tap(l, button[i]);
            assertEquals(fail[i], ShadowToast.getTextOfLatestToast());
            signIn[i].run();
            tap(l, button[i]);
            String n = nick[i], acc = account[i];
            assertTrue(Ui.until(() -> n.equals(text(l, XmwR.id.auto_user))));
            assertEquals(acc, XmwTimeData.getInstance().account);
            Ui.tick();
            assertTrue(l.isFinishing());
            // The next start logs in with it again, until a switch of account.
            XmwTimeData.getInstance().account = "";
            XmwLoginActivity l2 = Ui.login();
            assertTrue(Ui.until(() -> n.equals(text(l2, XmwR.id.auto_user))));
            // The account was cleared just before, so finding it set again shows this start logged
            // in on its own.
            assertEquals(acc, XmwTimeData.getInstance().account);
            // The switch stops that automatic login before the next provider is tried.
            switched();
        }
        // Signed in, but the server refuses: its message shows.
        GoogleSignInHelper.signInForTest(new FirebaseUser("Gina", "g@x.example", ""), "", "tok");
        // An empty Google id makes the server refuse the login, and its message shows in a dialog.
        tap(Ui.login(), XmwR.id.rl_gg_login);
        assertTrue(Ui.until(() -> dialogWith(XmwR.id.xmw_v_msg, "Login failed\nMissing account id") != null));
    }

    @Test
    public void helpCountryPickerAgreementAndClose() throws Exception {
        XmwLoginActivity l = Ui.login();
        View help = l.findViewById(XmwR.id.xmwhelp_view);
        // Taps help on every poll until the help view is shown.
        assertTrue(Ui.until(() -> {
            l.findViewById(XmwR.id.xmw_help).performClick();
            return help.isShown();
        }));
        assertEquals("Service email: support@sdkhost.example", text(l, XmwR.id.xmw_helptencentnum));
        // Tapping the service line copies the bare email address to the clipboard.
        l.findViewById(XmwR.id.xmw_helptencentnum).performClick();
        assertEquals("support@sdkhost.example",
                l.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());

        l.findViewById(XmwR.id.tv_select_country).performClick();
        Ui.tick();
        DialogFragment picker = (DialogFragment) l.getFragmentManager().findFragmentByTag("COUNTRY_PICKER");
        ListView countries = (ListView) picker.getView();
        int i = 0;
        while (!countries.getAdapter().getItem(i).toString().startsWith("Malaysia ")) i++;
        countries.performItemClick(null, i, i);
        Ui.tick();
        assertEquals("+60", text(l, XmwR.id.tv_select_country));
        assertFalse(picker.isAdded());

        tap(l, XmwR.id.tv_agreement);
        Intent page = shadowOf(l).getNextStartedActivity();
        assertEquals("User agreement", page.getStringExtra("title"));
        // The agreement page opens with the registration agreement URL held in XmwTimeData.
        assertEquals(XmwTimeData.getInstance().regist_agreement_url, page.getStringExtra("titleurl"));

        // Closing reports code 99 to the game and finishes the activity.
        l.findViewById(XmwR.id.login_close).performClick();
        Ui.tick();
        assertTrue(gameGot("99:"));
        assertTrue(l.isFinishing());
    }

    @Test
    public void afterLoginRealNameAndBindPhonePrompts() throws Exception {
        String a = "rn" + System.nanoTime();
        Ui.account(a, "secret1", "");
        // Turns real-name checks on at the Backend; the finally block turns them off so later
        // tests see them off.
        Backend.realNameAuth = "1";
        try {
            // A Google login has no real-name answer of its own: it still gets its welcome.
            GoogleSignInHelper.signInForTest(new FirebaseUser("Rin", "r@x.example", ""), "r" + a, "tok");
            XmwLoginActivity g = Ui.login();
            tap(g, XmwR.id.rl_gg_login);
            assertTrue(Ui.until(() -> "Rin".equals(text(g, XmwR.id.auto_user))));
            switched();

            XmwLoginActivity l = Ui.login();
            login(l, a);
            assertTrue(Ui.until(() -> a.equals(text(l, XmwR.id.auto_user))));
            // Declining the real-name dialog still opens the page with isMast false; the default
            // of true makes the check fail if the extra is missing.
            dialogWith(XmwR.id.xmw_v_title, "Real-name verification").findViewById(XmwR.id.xmw_v_neg).performClick();
            Intent rn = shadowOf(l).getNextStartedActivity();
            assertFalse(rn.getBooleanExtra("isMast", true));
            // The page's address carries the access token: it goes over https only.
            String url = rn.getStringExtra("url");
            assertTrue(url.startsWith("https://") && Ui.http(url, null).contains("id_card"));

            // The bind-phone prompt follows; its positive button opens Bind phone, and any
            // returned result lets the login finish.
            dialogWith(XmwR.id.xmw_v_title, "Bind your phone?").findViewById(XmwR.id.xmw_v_pos).performClick();
            Intent bind = shadowOf(l).getNextStartedActivity();
            assertEquals("Bind phone", bind.getStringExtra("title"));
            shadowOf(l).receiveResult(bind, 99, null);
            Ui.tick();
            assertTrue(l.isFinishing());
        } finally {
            Backend.realNameAuth = "0";
        }
    }

    @Test
    public void guestUpgradeKeepsTheNewAccount() throws Exception {
        XmwLoginActivity l = Ui.login();
        tap(l, XmwR.id.onekey);
        View up = l.findViewById(XmwR.id.rl_update_user);
        assertTrue(Ui.until(up::isShown));
        up.performClick();
        Intent i = shadowOf(l).getNextStartedActivity();
        // Runs pending main-thread work; the login must stay open while the upgrade page is shown.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(l.isFinishing());
        Activity u = Robolectric.buildActivity(UpdataUserActivity.class, i).setup().get();
        String name = "up" + System.nanoTime();
        Ui.type(u, XmwR.id.xmw_s_et1, name);
        Ui.type(u, XmwR.id.xmw_s_et2, "secret2");
        u.findViewById(XmwR.id.xmw_s_ok).performClick();
        assertTrue(Ui.until(u::isFinishing));
        // Returns the upgrade page's result code and intent to the login, which then finishes.
        shadowOf(l).receiveResult(i, shadowOf(u).getResultCode(), shadowOf(u).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(l.isFinishing());
        XmwLoginActivity next = Ui.login();
        // The next start logs in automatically with the upgraded name, the second successful login
        // in the log.
        assertTrue(Ui.until(() -> name.equals(text(next, XmwR.id.auto_user))));
        assertEquals(2, logins());
    }

    /** What the user center's switch of account leaves. */
    private static void switched() {
        // Clears the preferences XmwSPTool keeps, then sets isqiehuan to "1" in the xmw
        // preferences.
        XmwSPTool.clearPreference(RuntimeEnvironment.getApplication(), null);
        RuntimeEnvironment.getApplication().getSharedPreferences("xmw", 0).edit().putString("isqiehuan", "1").commit();
    }

    private static void login(Activity l, String name) {
        Ui.type(l, XmwR.id.dl_dl_edit1, name);
        Ui.type(l, XmwR.id.dl_dl_edit2, "secret1");
        // Uses this class's tap, so one UI tick follows the press.
        tap(l, XmwR.id.dl_dialog_button_cancel1);
    }

    private static void tap(Activity a, int id) {
        Ui.tap(a, id);
        Ui.tick();
    }

    private static View cell(ListView list, int row, int i) {
        // Builds a fresh row view from the adapter and returns child i; the click is handled on
        // that view.
        return ((ViewGroup) list.getAdapter().getView(row, null, list)).getChildAt(i);
    }

    static boolean gameGot(String what) {
        // Matches log messages by prefix, so "99:" matches any message that code 99 sends.
        return ShadowLog.getLogsForTag("XmwSDK").stream().anyMatch(x -> x.msg.startsWith("game got " + what));
    }

    private static long logins() {
        // Counts each successful login reported to the game, that is, code 0 with a JSON message.
        return ShadowLog.getLogsForTag("XmwSDK").stream().filter(x -> x.msg.startsWith("game got 0: {")).count();
    }

    /** The names in the saved-accounts file, in order. */
    private static String names() throws Exception {
        // Reads the pandaName file, parses its "lists" string as a JSON array and joins the names,
        // each followed by a space: two entries x and y give "x y ".
        JSONArray a = new JSONArray(new JSONObject(new FileService(RuntimeEnvironment.getApplication()).readFromSDCard("pandaName")).getString("lists"));
        String n = "";
        for (int i = 0; i < a.length(); i++) n += a.getJSONObject(i).getString("name") + " ";
        return n;
    }

    /** The newest shown dialog with this text in view id. */
    private static Dialog dialogWith(int id, String text) {
        // Keeps overwriting found while it scans, so the last matching dialog in shown order wins;
        // returns null when none matches.
        Dialog found = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            View v = d.findViewById(id);
            if (d.isShowing() && v instanceof TextView && text.equals(((TextView) v).getText().toString())) found = d;
        }
        return found;
    }
}
