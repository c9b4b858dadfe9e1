/*
 * Drives the gift flow against the stub backend. A new user's center is opened, its gift pack
 * section is entered and the test waits for the three-item list, then taps the third gift to reach
 * its detail screen. The tests claim the code and check the detail screen, the list row, the code
 * screen and the clipboard. They also cover a claim with no stock left and a claim with an expired
 * token. The last test covers the web screen's back, its close and the gift2 panel. The helpers
 * chain: gifts feeds detail, and the intent started by a claim feeds web.
 */
package com.calribex.calribex;

import static com.calribex.app.lib.XmwR.id.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testutil.Ui.text;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.calribex.data.XmwTimeData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.Backend;
import testutil.Ui;

/** Gift codes from the center's gift pack section, and the web screen that shows a code or a page. */
@RunWith(RobolectricTestRunner.class)
public class GiftTest {

    /** The gift pack section of a new user's center, once its list has come. */
    static CommentActivity gifts() throws Exception {
        // The center is opened with both flags set; the intent that tapping tv_lb starts is handed
        // to section, which builds the gift screen.
        Intent i = UserCenterTest.tap(UserCenterTest.center(true, true), tv_lb).intent;
        CommentActivity s = UserCenterTest.section(i);
        // The list arrives asynchronously, so the test polls until all three gifts are listed.
        assertTrue(Ui.until(() -> list(s).getCount() == 3));
        return s;
    }

    static ListView list(CommentActivity s) {
        return (ListView) s.findViewById(xmw_s_list);
    }

    /** Taps the third gift (3 codes in all): its detail screen. */
    static GiftDetailActivity detail(CommentActivity s) {
        // Position and id 2 pick the third gift; the intent this starts is then built and set up
        // as the detail screen.
        list(s).performItemClick(null, 2, 2);
        return Robolectric.buildActivity(GiftDetailActivity.class, shadowOf(s).getNextStartedActivity()).setup().get();
    }

    static XmwWebActivity web(Intent i) {
        return Robolectric.buildActivity(XmwWebActivity.class, i).setup().get();
    }

    @Test
    public void claimGetsTheCodeMarksTheGiftAndCopiesIt() throws Exception {
        // Gift "3" is set to 2 left; against the bar's maximum of 3 that is 2/3, shown rounded as
        // 67%.
        Backend.giftLeft("3", 2);
        CommentActivity s = gifts();
        GiftDetailActivity d = detail(s);
        assertEquals("VIP pack", text(d, tv_gift_title));
        assertEquals("Enter the code in Settings > Gift code", text(d, tv_gift_use));
        assertEquals("Gem x100, Hero shard x10", text(d, tv_gift_content));
        assertEquals("Valid until: 2099-12-31", text(d, tv_gift_time));
        assertEquals("Left: 67%", text(d, tv_resume));
        ProgressBar bar = (ProgressBar) d.findViewById(pb);
        assertEquals(3, bar.getMax());
        assertEquals(2, bar.getProgress());

        d.findViewById(tv_get_code).performClick();
        // A one-slot array lets the lambda keep the started intent for use after polling.
        Intent[] next = {null};
        assertTrue(Ui.until(() -> (next[0] = shadowOf(d).getNextStartedActivity()) != null));
        assertTrue(Ui.until(() -> text(d, tv_get_code).equals("Received")));
        // After the claim, the section's list row for this gift shows the received state.
        assertEquals("VIP pack  Received", list(s).getItemAtPosition(2));
        XmwWebActivity w = web(next[0]);
        String code = text(w, tv_code);
        // The code is passed as the failure message, so a wrong value appears in the report.
        assertTrue(code, code.startsWith("GIFT3-"));
        w.findViewById(btn_copy).performClick();
        ClipboardManager cm = (ClipboardManager) w.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(code, cm.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void emptyCodeFailsServerErrorClosesAndCloseClosesTheSection() throws Exception {
        // With nothing left the claim fails with a toast, and the button keeps its Claim text.
        Backend.giftLeft("3", 0);
        CommentActivity s = gifts();
        GiftDetailActivity d = detail(s);
        d.findViewById(tv_get_code).performClick();
        assertTrue(Ui.until(() -> "Failed to claim the gift".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
        assertEquals("Claim", text(d, tv_get_code));
        // A token the server rejects turns the next claim into a server error, which finishes the
        // detail screen with a data-error toast.
        XmwTimeData.getInstance().access_token_new = "expired";
        d.findViewById(tv_get_code).performClick();
        assertTrue(Ui.until(d::isFinishing));
        assertEquals("Failed to get data", ShadowToast.getTextOfLatestToast());

        // A fresh detail screen is opened on the section, which is still open.
        d = detail(s);
        d.findViewById(tv_close).performClick();
        // The detail's result is delivered to the section by hand; the section then finishes with
        // 100 too.
        shadowOf(s).receiveResult(d.getIntent(), shadowOf(d).getResultCode(), null);
        assertTrue(s.isFinishing());
        assertEquals(100, shadowOf(s).getResultCode());
    }

    @Test
    public void webPageBackStepsThroughHistoryThenLeavesAndCloseReturns100() {
        // Two pages on the same host; b is reached by a link from a.
        String a = "http://m.sdkhost.example/sdk/v1/notices", b = "http://m.sdkhost.example/sdk/v1/news";
        Intent i = new Intent(RuntimeEnvironment.getApplication(), XmwWebActivity.class).putExtra("type", "web").putExtra("url", a);
        XmwWebActivity w = web(i);
        WebView wb = (WebView) w.findViewById(wb_content);
        assertEquals("Details", text(w, tv_title));
        assertEquals(a, shadowOf(wb).getLastLoadedUrl());
        // History entries are pushed by hand, because the shadow WebView records loads but not
        // history.
        shadowOf(wb).pushEntryToHistory(a);
        // True means the screen's client handled the link itself, loading b in the same view.
        assertTrue(shadowOf(wb).getWebViewClient().shouldOverrideUrlLoading(wb, b));
        assertEquals(b, shadowOf(wb).getLastLoadedUrl());
        shadowOf(wb).pushEntryToHistory(b);
        // The first back returns to a; the second has no history left, so it leaves the screen.
        w.findViewById(tv_back).performClick();
        assertEquals(a, wb.getUrl());
        assertFalse(w.isFinishing());
        w.findViewById(tv_back).performClick();
        assertTrue(w.isFinishing());

        // A new screen on the same intent checks close, which finishes with result 100.
        w = web(i);
        w.findViewById(tv_close).performClick();
        assertTrue(w.isFinishing());
        assertEquals(100, shadowOf(w).getResultCode());

        // The second gift type shows the gift panel with its recovery text.
        w = web(new Intent(RuntimeEnvironment.getApplication(), XmwWebActivity.class).putExtra("type", "gift2"));
        assertEquals(View.VISIBLE, w.findViewById(ll_gift).getVisibility());
        assertEquals("Recovery success", text(w, tv_name));
    }
}
