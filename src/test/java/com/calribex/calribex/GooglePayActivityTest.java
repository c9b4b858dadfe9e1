/*
 * Runs the Google Play purchase screen that the game's pay call opens, against the stub backend,
 * with IabHelper.markPaidForTest marking a sku as owned. At start the screen shows a confirm
 * dialog with the amount. Confirming an owned purchase consumes it, sends the notification,
 * reports 0, and clears the stored record and order. Confirming an unpaid one reports 99. The last
 * test covers missing extras, a leftover owned purchase handled at setup, and a stored record that
 * is sent again at start.
 */
package com.calribex.calribex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.android.vending.util.IabHelper;
import com.android.vending.util.Purchase;
import com.calribex.data.XmwTimeData;
import com.calribex.util.XmwSPTool;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import testutil.Ui;

/** The Google Play purchase, from the game's pay call with Google Play chosen. */
@RunWith(RobolectricTestRunner.class)
public class GooglePayActivityTest {
    private final XmwTimeData data = XmwTimeData.getInstance();

    @Before
    public void setUp() throws Exception {
        Ui.fresh();
        // -1 means the game's callback has not been called yet.
        PayActivityTest.result = -1;
    }

    /** The game's pay call (Google Play only), pay, then the Google Play screen it opens. */
    private static Intent order(String account, String amount) throws Exception {
        // With paysort 6 the pay screen offers only Google Play, and pressing pay opens its
        // screen.
        return PayActivityTest.go(PayActivityTest.pay(account, amount, 6));
    }

    private static GooglePayActivity start(Intent i) {
        GooglePayActivity g = Robolectric.buildActivity(GooglePayActivity.class, i).setup().get();
        // Idling the main looper runs the work queued during start, such as showing the confirm
        // dialog.
        shadowOf(Looper.getMainLooper()).idle();
        return g;
    }

    private static void confirm() {
        // Presses the positive button of the newest dialog and then runs the work it posted.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void paidPurchaseIsConsumedNotifiedAndReported0() throws Exception {
        Intent i = order("gpayer1", "1.99");
        GooglePayActivity g = start(i);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("1.99"));
        // The sku follows the amount, as 0.99 gives item_0_99 in the pay tests: 1.99 gives
        // item_1_99, which is marked as owned here.
        IabHelper.markPaidForTest("item_1_99");
        confirm();
        assertTrue(Ui.until(() -> PayActivityTest.result == 0));
        // The notification path ends with the order's payload, its serial.
        assertTrue(Ui.hit(0, "/v2/notification/" + i.getStringExtra("payload")));
        // Once the notification is done, both stored traces of the order are gone.
        assertNull(XmwSPTool.getObject(g, data.PayRecord, null));
        assertEquals("", XmwSPTool.getString(g, data.XmwPayOrder));
        assertTrue(g.isFinishing());
    }

    @Test
    public void unpaidReports99AndBackAsksWhetherToGiveUp() throws Exception {
        Intent i = order("gpayer2", "3");
        GooglePayActivity g = start(i);
        confirm();
        assertTrue(PayActivityTest.result == 99 && g.isFinishing());

        // Reset so that any report from the back dialog would show.
        PayActivityTest.result = -1;
        g = start(i);
        g.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("是放弃支付", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        confirm();
        // Giving up reports nothing to the game and only closes the screen.
        assertTrue(PayActivityTest.result == -1 && g.isFinishing());
    }

    @Test
    public void missingExtrasCloseLeftoverIsConsumedFirstAndStoredRecordIsSentAgain() throws Exception {
        // Without extras the screen shows a toast and closes at once.
        GooglePayActivity g = start(new Intent());
        assertEquals("订单信息有误，请重新购买", ShadowToast.getTextOfLatestToast());
        assertTrue(g.isFinishing());

        // An owned purchase of the sku checked at setup (SKU's first value) is consumed and
        // notified instead of asking.
        IabHelper.markPaidForTest("10001");
        start(order("gpayer3", "5"));
        // No confirm dialog appears, because the leftover purchase is handled first.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(Ui.until(() -> Ui.hit(0, "productId\":\"10001")));

        // A purchase stored before its notification finished is sent again by the next start.
        Intent i = order("gpayer3", "6");
        String serial = i.getStringExtra("payload");
        // Stores a record and the order serial, as if a notification had been cut off before it
        // finished.
        XmwSPTool.putObject(g, data.PayRecord, new Purchase("item_6", serial));
        XmwSPTool.putString(g, data.XmwPayOrder, serial);
        start(i);
        assertTrue(Ui.until(() -> Ui.hit(0, "/v2/notification/" + serial)));
    }
}
