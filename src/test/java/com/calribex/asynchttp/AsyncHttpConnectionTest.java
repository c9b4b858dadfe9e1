package com.calribex.asynchttp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calribex.asynchttp.support.ParamsWrapper;
import com.calribex.data.XmwTimeData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import stubserver.Backend;

/** The client's status codes for failures, and the backend rules that login and phone registration rest on. */
@RunWith(RobolectricTestRunner.class)
public class AsyncHttpConnectionTest {

    /** Posts key/value pairs to url and waits for the answer: "status body". */
    private static BlockingQueue<String> send(String url, String... kv) {
        final BlockingQueue<String> q = new ArrayBlockingQueue<String>(1);
        ParamsWrapper p = new ParamsWrapper();
        for (int i = 0; i < kv.length; i += 2) {
            p.put(kv[i], kv[i + 1]);
        }
        AsyncHttpConnection.getInstance().Bpost(url, p, new StringResponseHandler() {
            @Override
            protected void onResponse(String content, URL u, int statusCode) {
                q.add(statusCode + " " + content);
            }
        });
        return q;
    }

    private static String answer(BlockingQueue<String> q) throws Exception {
        return q.poll(30, TimeUnit.SECONDS);
    }

    @Test
    public void timeoutIs1001AndNoConnectionIs1002() throws Exception {
        InetAddress lo = InetAddress.getLoopbackAddress();
        ServerSocket silent = new ServerSocket(0, 5, lo);
        ServerSocket closed = new ServerSocket(0, 5, lo);
        closed.close();
        // The client's 15 s timeout is fixed: both requests run at once.
        BlockingQueue<String> slow = send("http://127.0.0.1:" + silent.getLocalPort() + "/x");
        BlockingQueue<String> none = send("http://127.0.0.1:" + closed.getLocalPort() + "/x");
        assertTrue(answer(none).startsWith("1002 "));
        assertEquals("1001 timeout", answer(slow));
        silent.close();
    }

    @Test
    public void backendRefusesWrongPasswordAndWrongCode() throws Exception {
        Backend.start();
        String v2 = XmwTimeData.getInstance().ahost, mobile = "1" + System.nanoTime() % 1000000000L;
        assertTrue(answer(send(v2 + "/captcha_codes", "mobile", mobile, "is_verified", "false")).startsWith("200 "));
        String code = Backend.lastCode(mobile), wrong = code.equals("111111") ? "222222" : "111111";
        assertTrue(answer(send(v2 + "/users/mobile/register", "mobile", mobile, "password", "pw1", "captcha", wrong))
                .contains("Wrong verification code"));
        assertTrue(answer(send(v2 + "/users/mobile/register", "mobile", mobile, "password", "pw1", "captcha", code)).startsWith("200 "));
        String login = XmwTimeData.getInstance().ohost + "/oauth2/authorize";
        assertTrue(answer(send(login, "account", mobile, "password", "pw2")).contains("Wrong account or password"));
        assertTrue(answer(send(login, "account", mobile, "password", "pw1")).contains("authorization_code"));
    }
}
