/*
 * Checks the client's own status codes for failed requests by sending real POSTs to loopback
 * ports. One server socket accepts connections but never answers, which gives 1001 with the body
 * "timeout". The other port's socket has already been closed, which gives 1002. Each request
 * reports through a one-slot queue that the test polls with a limit.
 */
package com.calribex.asynchttp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calribex.asynchttp.support.ParamsWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/** The client's status codes for failures. */
@RunWith(RobolectricTestRunner.class)
public class AsyncHttpConnectionTest {

    /** Posts to url; the queue gets the answer: "status body". */
    private static BlockingQueue<String> send(String url) {
        // The queue holds one answer; add throws if a request ever answers a second time.
        final BlockingQueue<String> q = new ArrayBlockingQueue<String>(1);
        AsyncHttpConnection.getInstance().Bpost(url, new ParamsWrapper(), new StringResponseHandler() {
            @Override
            protected void onResponse(String content, URL u, int statusCode) {
                q.add(statusCode + " " + content);
            }
        });
        return q;
    }

    private static String answer(BlockingQueue<String> q) throws Exception {
        // Returns null if nothing arrives within 30 seconds, so a missing answer fails the
        // assertion instead of hanging the test.
        return q.poll(30, TimeUnit.SECONDS);
    }

    @Test
    public void timeoutIs1001AndNoConnectionIs1002() throws Exception {
        InetAddress lo = InetAddress.getLoopbackAddress();
        // With a backlog the kernel completes the connection even though nothing ever reads it, so
        // the request waits for a reply that never comes.
        ServerSocket silent = new ServerSocket(0, 5, lo);
        ServerSocket closed = new ServerSocket(0, 5, lo);
        // Closing the socket leaves the port unbound, so a connection to it is refused.
        closed.close();
        // The client's 15 s timeout is fixed: both requests run at once.
        BlockingQueue<String> slow = send("http://127.0.0.1:" + silent.getLocalPort() + "/x");
        BlockingQueue<String> none = send("http://127.0.0.1:" + closed.getLocalPort() + "/x");
        // The refused request answers quickly, while the silent one has to wait out the timeout.
        assertTrue(answer(none).startsWith("1002 "));
        assertEquals("1001 timeout", answer(slow));
        silent.close();
    }
}
