/*
 * Exercises the first five login flows of XmwLoginActivity against the Backend. start() resets
 * state, sets the buoy config and is_show_valid_mobile, builds the login screen through Ui.login,
 * and replaces the game callback with one that appends "what msg" to the game list. Each test then
 * types into fields and taps views by id through small helpers, and checks visibility, field text,
 * the game list and the requests the Backend received. tipSays waits for the tip dialog with an
 * exact message and presses its OK, so each refused step is acknowledged before the next tap.
 */
package com.calribex.calribex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.calribex.app.lib.XmwR;
import com.calribex.control.XmwMatrix;
import com.calribex.data.XmwConfigData;
import com.calribex.data.XmwTimeData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stubserver.Backend;
import testutil.Ui;

/** Login screen jobs 1 to 5: account login, registration, one-key guest, phone registration, password reset. */
@RunWith(RobolectricTestRunner.class)
public class XmwLoginActivityTest {
    /**
     * One entry per callback to the game, as code, space, message; a successful login starts with
     * "0 " followed by JSON.
     */
    private final List<String> game = new ArrayList<>();
    private XmwLoginActivity login;

    @Before
    public void start() throws Exception {
        Ui.fresh();
        XmwConfigData.getInstance().buoy = "0";
        XmwTimeData.getInstance().is_show_valid_mobile = 1;
        login = Ui.login();
        // Replaces the game's callback after the activity is built, so every later report lands in
        // game.
        XmwMatrix.getInstance().curcallback = (what, msg) -> game.add(what + " " + msg);
        // Each test starts once the guest view is shown, the screen the login opens on.
        assertTrue(Ui.until(() -> shown(XmwR.id.login_view_guest)));
    }

    @Test
    public void accountLogin() throws Exception {
        String name = unique("acc");
        Ui.account(name, "secret1", "");
        // hasAccount switches from the guest view to the account form.
        tap(XmwR.id.hasAccount);
        type(XmwR.id.dl_dl_edit1, name);
        type(XmwR.id.dl_dl_edit2, "wrong12");
        tap(XmwR.id.dl_dialog_button_cancel1);
        // A wrong password shows the tip, leaves the form shown and tells the game nothing.
        tipSays("Login failed\nWrong account or password");
        assertTrue(shown(XmwR.id.login_view));
        assertTrue(game.isEmpty());

        type(XmwR.id.dl_dl_edit2, "secret1");
        tap(XmwR.id.dl_dialog_button_cancel1);
        // On success the welcome view shows the name and the game gets code 0 with an
        // authorization_code.
        assertTrue(Ui.until(() -> shown(XmwR.id.rl_welcome)));
        assertTrue(game.get(0), game.get(0).startsWith("0 {\"authorization_code\":\""));
        assertEquals(name, text(XmwR.id.auto_user));
        assertTrue(Ui.hit(0, "/v2/config?", name) && Ui.hit(0, "/v2/users/home?", name));
        ShadowDialog.getLatestDialog().findViewById(XmwR.id.xmw_v_neg).performClick(); // "Next time" on the bind-phone prompt
        // After "Next time" is pressed, one tick lets the buoy show and the login activity finish.
        Ui.tick();
        assertTrue(XmwMatrix.getInstance().floatDialog.isShowing());
        assertTrue(login.isFinishing());
    }

    @Test
    public void registerThenLogin() throws Exception {
        String name = unique("reg");
        tap(XmwR.id.hasAccount);
        // userlogin_bottom2 opens registration; success closes that view and fills the login form
        // with the new name and password.
        tap(XmwR.id.userlogin_bottom2);
        type(XmwR.id.re_name, name);
        type(XmwR.id.re_pwd, "secret2");
        tap(XmwR.id.register_btn);
        tipSays("Registered successfully");
        assertTrue(Ui.until(() -> name.equals(text(XmwR.id.dl_dl_edit1))));
        assertFalse(shown(XmwR.id.register_view));
        assertEquals("secret2", text(XmwR.id.dl_dl_edit2));
        tap(XmwR.id.dl_dialog_button_cancel1);
        assertTrue(Ui.until(() -> game.size() > 0));
        assertTrue(game.get(0).startsWith("0 ") && Ui.hit(0, "/oauth2/authorize?", name));
    }

    @Test
    public void oneKeyGuest() throws Exception {
        // Marks external storage as mounted so the guest flow can write its picture to the shared
        // Pictures directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        tap(XmwR.id.onekey);
        assertTrue(Ui.until(() -> shown(XmwR.id.rl_update_user)));
        assertTrue(game.get(0).startsWith("0 "));
        // The guest's generated name and password are read back from the login fields.
        String name = text(XmwR.id.dl_dl_edit1), pass = text(XmwR.id.dl_dl_edit2);
        assertTrue(name.startsWith("guest") && Ui.hit(0, "/oauth2/authorize?", name));
        // Kept in the app's own storage, not on shared storage where other apps read.
        assertEquals(name + pass, new String(Files.readAllBytes(new File(login.getFilesDir(), "xmwanuser/" + name).toPath())));
        assertFalse(new File(Environment.getExternalStorageDirectory(), "xmwanuser").exists());
        // Only the picture's existence with some content is checked: a length above zero.
        File pic = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "xmwan_" + name + ".png");
        assertTrue(pic.length() > 0);
        Ui.tick(); // the upgrade offer stays two seconds
        assertTrue(login.isFinishing());
    }

    @Test
    public void phoneRegistration() throws Exception {
        // A numeric prefix keeps the result all digits, so it works as a phone number.
        String phone = unique("555");
        tap(XmwR.id.guest_login_bottom1);
        type(XmwR.id.rephone_number, phone);
        tap(XmwR.id.rephone_send);
        tipSays("Code sent");
        TextView send = login.findViewById(XmwR.id.rephone_send);
        // After sending, the button is disabled and shows a countdown such as "60s"; one tick must
        // change that text.
        assertFalse(send.isEnabled());
        String count = send.getText().toString();
        Ui.tick();
        assertTrue(count + " then " + send.getText(), count.matches("[0-9]+s") && !count.equals(send.getText().toString()));
        type(XmwR.id.rephone_code, Backend.lastCode(phone));
        type(XmwR.id.rephone_pw, "secret4");
        tap(XmwR.id.rephone_btn);
        // Success fills the login form with the phone as name and the chosen password, and hides
        // the phone page.
        assertTrue(Ui.until(() -> phone.equals(text(XmwR.id.dl_dl_edit1))));
        assertFalse(shown(XmwR.id.register_phone));
        assertEquals("secret4", text(XmwR.id.dl_dl_edit2));
    }

    @Test
    public void findPasswordByPhone() throws Exception {
        String name = unique("fnd"), phone = unique("556");
        Ui.account(name, "oldpass1", phone);
        tap(XmwR.id.hasAccount);
        // userlogin_bottom3 opens password recovery, and xmw_phonefind picks recovery by phone.
        tap(XmwR.id.userlogin_bottom3);
        tap(XmwR.id.xmw_phonefind);
        type(XmwR.id.xmw_phone, phone);
        tap(XmwR.id.cre_getcode);
        tipSays("Code sent");
        type(XmwR.id.get_code, Backend.lastCode(phone));
        type(XmwR.id.find_pwd, "newpass1");
        tap(XmwR.id.find_pwd_btn);
        assertTrue(Ui.until(() -> phone.equals(text(XmwR.id.dl_dl_edit1))));
        assertFalse(shown(XmwR.id.xmw_phonefindview));
        assertEquals("newpass1", text(XmwR.id.dl_dl_edit2));
        // Logging in with the phone and the new password proves the reset took effect.
        tap(XmwR.id.dl_dialog_button_cancel1);
        assertTrue(Ui.until(() -> game.size() > 0));
        assertTrue(game.get(0).startsWith("0 "));
    }

    @Test
    public void accountFieldsAreRefused() throws Exception {
        String name = unique("ref");
        tap(XmwR.id.hasAccount);
        // Each row is name, password, expected tip, in the order the form checks them: an empty
        // name, "abc" at three characters under the minimum of four, an empty password, then
        // "12345" at five characters under six.
        String[][] cases = {{"", "secret1", "Please enter a username"}, {"abc", "secret1", "Username needs at least 4 characters"},
                {name, "", "Please enter a password"}, {name, "12345", "Password needs at least 6 characters"}};
        for (String[] c : cases) {
            type(XmwR.id.dl_dl_edit1, c[0]);
            type(XmwR.id.dl_dl_edit2, c[1]);
            tap(XmwR.id.dl_dialog_button_cancel1);
            tipSays(c[2]);
        }
        // None of the refused attempts reached the authorize endpoint for this name.
        assertFalse(Ui.hit(0, "/oauth2/authorize?", name));
    }

    @Test
    public void phonePagesRefuseBadInput() throws Exception {
        String phone = unique("557");
        tap(XmwR.id.guest_login_bottom1);
        // Empty fields are refused one by one: phone, code, then password; after that the server
        // refuses the code "123456".
        tap(XmwR.id.rephone_btn);
        tipSays("Please enter your phone number");
        type(XmwR.id.rephone_number, phone);
        tap(XmwR.id.rephone_btn);
        tipSays("Please enter the code");
        type(XmwR.id.rephone_code, "123456");
        tap(XmwR.id.rephone_btn);
        tipSays("Please enter a password");
        type(XmwR.id.rephone_pw, "secret5");
        tap(XmwR.id.rephone_btn);
        tipSays("Wrong verification code");
        assertTrue(shown(XmwR.id.register_phone));

        // Leaves the phone page for the account form and goes on to recovery by phone.
        tap(XmwR.id.register_phone_bottom_2);
        tap(XmwR.id.userlogin_bottom3);
        tap(XmwR.id.xmw_phonefind);
        type(XmwR.id.xmw_phone, phone);
        // With the code and password both empty, the recovery page asks for the password first;
        // its length check also comes before the code.
        tap(XmwR.id.find_pwd_btn);
        tipSays("Please enter a password");
        type(XmwR.id.find_pwd, "12345");
        tap(XmwR.id.find_pwd_btn);
        tipSays("Password needs at least 6 characters");
        type(XmwR.id.get_code, "123456");
        type(XmwR.id.find_pwd, "newpass1");
        // With every field valid, the server refuses a number no account uses, and the page stays
        // open.
        tap(XmwR.id.find_pwd_btn);
        tipSays("Mobile number not registered");
        assertTrue(shown(XmwR.id.xmw_phonefindview));
    }

    private static String unique(String prefix) {
        // nanoTime / 1000 counts microseconds and mod 10000000 keeps up to seven digits, with no
        // padding: "555" with 1234567 gives 5551234567, though a smaller remainder gives a shorter
        // string.
        return prefix + (System.nanoTime() / 1000 % 10000000);
    }

    private boolean shown(int id) {
        // Checks only this view's own visibility flag, not whether its parents are shown.
        return login.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private String text(int id) {
        return Ui.text(login, id);
    }

    private void type(int id, String s) {
        Ui.type(login, id, s);
    }

    private void tap(int id) {
        Ui.tap(login, id);
    }

    /** Waits for the tip dialog with this text, then taps its OK. */
    private static void tipSays(String expected) throws Exception {
        // Polls the latest dialog and matches its message view's text exactly; a missing or hidden
        // dialog counts as not yet shown.
        assertTrue(expected, Ui.until(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            View m = d != null && d.isShowing() ? d.findViewById(XmwR.id.xmw_v_msg) : null;
            return m != null && expected.equals(((TextView) m).getText().toString());
        }));
        // Presses OK so the tip is gone before the test's next tap.
        ShadowDialog.getLatestDialog().findViewById(XmwR.id.xmw_v_pos).performClick();
    }
}
