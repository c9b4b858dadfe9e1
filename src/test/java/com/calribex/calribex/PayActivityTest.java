/*
 * Covers the pay screen opened by the game's pay call: the methods its grid shows and pre-selects,
 * the signed order sent to the server, and the screen each method hands off to. It also covers the
 * wallet install offer, server error toasts, help, and back or close. pay creates an account, sets
 * paysort, makes the call from a bare activity and builds the PayActivity that call starts. go
 * taps pay and returns the next intent started. The game's callback writes its code into result,
 * which the Google Play tests also read, so both classes reset it to -1 in setUp.
 */
package com.calribex.calribex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;

import com.calribex.app.lib.XmwR;
import com.calribex.control.XmwMatrix;
import com.calribex.data.XmwTimeData;
import com.calribex.model.PayInfo;
import com.calribex.view.XmwInstallTipDialog;
import com.calribex.view.XmwPayAdaper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import testutil.Ui;

/** The pay screen from the game's pay call: methods, the order, the hand-off to each method, back and help. */
@RunWith(RobolectricTestRunner.class)
public class PayActivityTest {
    /** The last code the game's callback got. */
    static int result;

    @Before
    public void setUp() throws Exception {
        Ui.fresh();
        result = -1;
    }

    /** An account on the server (made once), then the game's pay call; the pay screen it opens. */
    static PayActivity pay(String account, String amount, int paysort) throws Exception {
        // Makes sure the account exists on the stub server with this password; the next line makes
        // it the current one.
        Ui.account(account, "secret1", "");
        XmwTimeData.getInstance().account = account;
        // paysort decides which methods the screen offers: with 1 the grid has five cells.
        XmwTimeData.getInstance().paysort = paysort;
        Activity game = Robolectric.setupActivity(Activity.class);
        PayInfo info = new PayInfo();
        info.amount = amount;
        // The callback keeps the game's code in result for the assertions.
        XmwMatrix.getInstance().pay(game, info, (what, msg) -> result = what);
        PayActivity a = Robolectric.buildActivity(PayActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        // Runs the screen's queued setup work before the test looks at it.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    static void tap(PayActivity a, int id) {
        Ui.tap(a, id);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the grid's cell i; true when only it is checked afterwards. */
    static boolean choose(PayActivity a, int i) {
        GridView g = a.findViewById(XmwR.id.xmwgridview);
        // Clicks the view the adapter builds for the cell, as a user's tap would.
        g.getAdapter().getView(i, null, g).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return checked(a) == i;
    }

    static int checked(PayActivity a) {
        GridView g = a.findViewById(XmwR.id.xmwgridview);
        int n = -1;
        for (int i = 0; i < g.getCount(); i++) {
            // n ends as -1 for no checked cell, as the index for exactly one, or as -2 once a
            // second checked cell appears; cells 1 and 3 checked give 1, then -2.
            if (((XmwPayAdaper.paytype) g.getAdapter().getItem(i)).ischecked) n = n == -1 ? i : -2;
        }
        return n;
    }

    /** Pay, then the screen the pay screen opens. */
    static Intent go(PayActivity a) throws Exception {
        tap(a, XmwR.id.xmw_paygo);
        return opened(a);
    }

    static Intent opened(PayActivity a) throws Exception {
        // The next screen may start only after a server reply, so the test waits; peek leaves the
        // intent for get to take.
        assertTrue(Ui.until(() -> shadowOf(a).peekNextStartedActivity() != null));
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void payScreenChoosesAMethodAndOpensItWithASignedOrder() throws Exception {
        PayActivity a = pay("payer1", "0.99", 1);
        assertEquals("$ 0.99", Ui.text(a, XmwR.id.payorderinfomsg));
        assertEquals(5, ((GridView) a.findViewById(XmwR.id.xmwgridview)).getCount());
        // On first use cell 1 is pre-selected.
        assertEquals(1, checked(a));
        assertTrue(choose(a, 0));
        Intent i = go(a);
        assertEquals(GooglePayActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("0.99", i.getStringExtra("amount"));
        assertEquals("item_0_99", i.getStringExtra("sku"));
        // The order request names google and carries the signature the SDK computed for it.
        assertTrue(Ui.hit(0, "payment=google") && Ui.hit(0, "sign=" + XmwMatrix.getInstance().payInfo.sign));
        assertTrue(a.isFinishing());
        // The last choice is pre-selected next time.
        assertEquals(0, checked(pay("payer1", "0.99", 1)));
    }

    @Test
    public void molMethodsOpenTheWebPaymentAndCodapayAsksACountryFirst() throws Exception {
        String[] payments = {"molwallet", "molcard", "codapay"};
        // Cell n maps to payments[n - 2]: 2 is molwallet, 3 molcard and 4 codapay.
        for (int n = 2; n <= 4; n++) {
            PayActivity a = pay("payer2", "3", 1);
            choose(a, n);
            tap(a, XmwR.id.xmw_paygo);
            // codapay first asks for a country and sends no order until one is picked; item 2 is
            // Philippines, as the check after the loop shows.
            if (n == 4) {
                AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
                assertFalse(Ui.hit(0, "payment=codapay"));
                shadowOf(d).clickOnItem(2);
            }
            Intent i = opened(a);
            assertEquals(PayPalActivity.class.getName(), i.getComponent().getClassName());
            assertTrue(Ui.hit(0, "payment=" + payments[n - 2]) && i.getStringExtra("order_serial").length() > 0);
        }
        assertTrue(Ui.hit(0, "country=Philippines"));
    }

    @Test
    public void webPaymentPageOpensAndClosingReportsToTheGame() throws Exception {
        // With paysort 2 the default choice leads straight to the web payment screen.
        Intent i = go(pay("payer3", "2", 2));
        PayPalActivity p = Robolectric.buildActivity(PayPalActivity.class, i).setup().get();
        String url = shadowOf((WebView) p.findViewById(XmwR.id.xmw_s_web)).getLastLoadedUrl();
        // The page is the configured Paypal_url with the order serial as its first query
        // parameter.
        assertTrue(url.startsWith(XmwTimeData.getInstance().Paypal_url + "?order_serial=" + i.getStringExtra("order_serial")));
        p.findViewById(XmwR.id.xmw_s_close).performClick();
        // Closing the web payment page reports 1 to the game.
        assertEquals(1, result);
        assertTrue(p.isFinishing());
    }

    @Test
    public void missingWalletOffersItsStorePageAndServerErrorsShowTheirMessage() throws Exception {
        // Under paysort 4, cell 0 needs a wallet app that is not installed, so an install tip
        // dialog appears.
        PayActivity a = pay("payer4", "1", 4);
        choose(a, 0);
        tap(a, XmwR.id.xmw_paygo);
        assertTrue(Ui.until(() -> ShadowDialog.getLatestDialog() instanceof XmwInstallTipDialog));
        ShadowDialog.getLatestDialog().findViewById(XmwR.id.xmw_v_pos).performClick();
        Intent market = opened(a);
        // The dialog's positive button opens the wallet package's page through the Play Store app.
        assertEquals("market://details?id=" + XmwTimeData.getInstance().wallet_packagename, market.getDataString());
        assertEquals("com.android.vending", market.getPackage());

        // The server rejects amount "0"; its message is shown as a toast and the screen stays
        // open.
        PayActivity b = pay("payer4", "0", 1);
        tap(b, XmwR.id.xmw_paygo);
        assertTrue(Ui.until(() -> "Payment error: Invalid amount".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(b.isFinishing());
    }

    @Test
    public void helpOpensAndReturnsAndBackOrCloseReport99() throws Exception {
        PayActivity a = pay("payer5", "1", 1);
        View help = a.findViewById(XmwR.id.xmwhelp_view), main = a.findViewById(XmwR.id.pay_view2);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // Help is opened twice and closed once by its back button and once by the back key;
        // neither close reports to the game.
        for (int i = 0; i < 2; i++) {
            tap(a, XmwR.id.payhelpabout);
            assertTrue(help.getVisibility() == View.VISIBLE && main.getVisibility() == View.GONE);
            if (i == 0) tap(a, XmwR.id.help_back);
            else a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(help.getVisibility() == View.GONE && main.getVisibility() == View.VISIBLE);
        }
        assertEquals(-1, result);
        // Back on the main view reports 99 and closes the screen.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(result == 99 && a.isFinishing());

        result = -1;
        PayActivity b = pay("payer5", "1", 1);
        tap(b, XmwR.id.pay_back);
        assertTrue(result == 99 && b.isFinishing());

        // A result handed in as message 103 reaches the game as it is: 1 is a success.
        result = -1;
        PayActivity c = pay("payer5", "1", 1);
        // Sends a handler message with what 103 and obj 1; the game then gets 0 and the screen
        // closes.
        c.mHandler.obtainMessage(103, 1).sendToTarget();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(result == 0 && c.isFinishing());
    }
}
