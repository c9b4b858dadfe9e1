/*
 * Tests the crash handler MainActivity installs as the default uncaught exception handler, reading
 * what reached Backend from its list of request lines. setUp gives each test the same start: an
 * empty request queue, a mobile network, reporting allowed off wifi, and mode 0, while tearDown
 * restores the host and removes the pass-on hook. The tests cover when a report is sent, when it
 * is held back and carried by the next send, and the separate path for exceptions caught inside
 * the SDK.
 */
package com.testin.agent.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.soltanor.cn.MainActivity;
import com.testin.agent.b.c;
import com.testin.agent.c.n;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubserver.Backend;

/** Crash reporting through d as MainActivity registers it, against the crash server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

    /**
     * Base URL the tests send to; tearDown puts it back after a test points it elsewhere.
     */
    private static final String HOST = "http://crash.sdkhost.example";
    private d handler;
    private Context ctx;

    @Before
    public void setUp() {
        Backend.start();
        Robolectric.buildActivity(MainActivity.class).setup();
        // The cast fails unless the activity's setup installed d as the default handler.
        handler = (d) Thread.getDefaultUncaughtExceptionHandler();
        // d keeps the first context it was given: the network and the stored queue are that one's.
        ctx = handler.context;
        h.b = ctx;
        // Clearing the stored queue keeps records from an earlier test out of this one's batches.
        ctx.getSharedPreferences("testin_requests", 0).edit().clear().commit();
        net(ConnectivityManager.TYPE_MOBILE);
        h.a.reportOnlyWifi = false;
        com.testin.agent.e.d.mode = 0;
        // Reset in case a previous test left it set.
        handler.handled = false;
    }

    @After
    public void tearDown() {
        d.appHandler = null;
        com.testin.agent.e.c.host = HOST;
    }

    @Test
    public void uncaughtExceptionIsSentWithStoredOneThenPassedOn() throws Exception {
        n stored = new n();
        stored.a("submit");
        stored.b("earlier crash");
        new c(ctx).a(stored);
        final boolean[] sentFirst = {false};
        // The hook checks, at the moment the crash is passed on, that the report has already been
        // sent: send first, then hand on.
        d.appHandler = () -> sentFirst[0] = sent("submore", "boom-1") != null;

        handler.uncaughtException(Thread.currentThread(), new IllegalStateException("boom-1"));

        assertTrue(sentFirst[0]);
        JSONArray batch = (JSONArray) body(sent("submore", "boom-1"));
        assertEquals("submit", batch.getJSONObject(0).getString("action"));
        String title = new JSONObject(batch.getJSONObject(0).getString("data")).getString("title");
        assertTrue(title.startsWith("java.lang.IllegalStateException: boom-1"));
        // The title carries the stack trace, whose frames include this test method.
        assertTrue(title.contains("at com.testin.agent.a.CrashReportTest.uncaught"));
        // The stored record rides along as the second entry, and after the send the test expects
        // c(ctx).b() to be null.
        assertEquals("store", batch.getJSONObject(1).getString("action"));
        assertTrue(batch.getJSONObject(1).getString("data").contains("earlier crash"));
        assertNull(new c(ctx).b());
    }

    @Test
    public void recordIsSavedWhenItCannotGoThenCarriedAlong() throws Exception {
        // Four ways a record is held back: no network, a mobile network with wifi-only reporting,
        // mode 1, and a server answering with an error.
        net(-1);
        crash("saved-offline");
        net(ConnectivityManager.TYPE_MOBILE);
        h.a.reportOnlyWifi = true;
        crash("saved-not-wifi");
        h.a.reportOnlyWifi = false;
        com.testin.agent.e.d.mode = 1;
        crash("saved-mode");
        com.testin.agent.e.d.mode = 0;
        // The server answers 404 for this path.
        com.testin.agent.e.c.host = HOST + "/gone?";
        crash("saved-refused");
        com.testin.agent.e.c.host = HOST;
        String[] saved = {"saved-offline", "saved-not-wifi", "saved-mode", "saved-refused"};
        for (String m : saved) {
            // None of the four may have reached the server.
            assertNull(m, sent("submore", m));
        }

        net(ConnectivityManager.TYPE_WIFI);
        h.a.reportOnlyWifi = true;
        // On wifi the next crash goes out, and its batch's second entry must carry all four held
        // records.
        crash("sent-wifi");

        JSONArray batch = (JSONArray) body(sent("submore", "sent-wifi"));
        String carried = batch.getJSONObject(1).getString("data");
        for (String m : saved) {
            assertTrue(m, carried.contains(m));
        }
        assertNull(new c(ctx).b());
    }

    @Test
    public void sdkExceptionIsReportedAndNeverThrows() throws Exception {
        d.a(new IllegalArgumentException("sdk-own"));
        JSONObject body = (JSONObject) body(sent("sdkcatch", "sdk-own"));
        // SDK-caught exceptions go out under action sdkcatch, with the exception text in field et.
        assertTrue(body.getString("et").startsWith("java.lang.IllegalArgumentException: sdk-own"));

        h.a.reportOnlyWifi = true;
        d.a(new IllegalArgumentException("sdk-not-wifi"));
        assertNull(sent("sdkcatch", "sdk-not-wifi"));
        h.a.reportOnlyWifi = false;
        // A null exception and a missing context must not throw; the test passes if these calls
        // return.
        d.a((Exception) null);
        h.b = null;
        d.a(new IllegalArgumentException("sdk-no-context"));
    }

    /** What d.a(0, ...) is given by uncaughtException; each call waits until its record is handled. */
    private void crash(String title) {
        handler.a(0, title, "");
    }

    /** Sets the active network to this type (-1: none). */
    private void net(int type) {
        // A negative type clears the active network; any other sets a connected network of that
        // type.
        shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                        NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** The last /cpi/crash request with this action and text, or null. */
    private static String sent(String action, String marker) {
        String[] hits = Backend.hits.toArray(new String[0]);
        // Newest first, so the latest matching request is returned.
        for (int i = hits.length - 1; i >= 0; i--) {
            if (hits[i].startsWith("/cpi/crash?") && hits[i].contains("action=" + action)
                    && hits[i].contains(marker)) {
                return hits[i];
            }
        }
        return null;
    }

    /** A request's JSON body. */
    private static Object body(String hit) throws Exception {
        // Everything after "body=", which is five characters long, is parsed as one JSON value,
        // array or object.
        return new JSONTokener(hit.substring(hit.indexOf("body=") + 5)).nextValue();
    }
}
