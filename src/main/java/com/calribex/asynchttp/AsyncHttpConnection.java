package com.calribex.asynchttp;

import com.calribex.asynchttp.support.ParamsWrapper;
import com.calribex.util.FileService;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * The SDK's HTTP client. Each request runs with HttpURLConnection on its own worker thread, and the
 * handler is called on that thread with the body (the error body for an HTTP error), the URL and
 * the status. A timeout answers 1001 with content "timeout"; no connection (refused, unknown host,
 * any other I/O failure) answers 1002.
 */
public class AsyncHttpConnection {
    private static final AsyncHttpConnection INSTANCE = new AsyncHttpConnection();
    private static final int TIMEOUT_MS = 15000;

    public static AsyncHttpConnection getInstance() {
        return INSTANCE;
    }

    /** GET, the parameters in the query string. */
    public void Bget(String url, ParamsWrapper params, StringResponseHandler handler) {
        String query = params.toQuery();
        start("GET", query.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + query, null, handler);
    }

    /** POST, the parameters form-encoded in the body. */
    public void Bpost(String url, ParamsWrapper params, StringResponseHandler handler) {
        start("POST", url, params.toQuery(), handler);
    }

    /** The same as Bpost (the account login uses this name). */
    public void post(String url, ParamsWrapper params, StringResponseHandler handler) {
        Bpost(url, params, handler);
    }

    private void start(final String method, final String url, final String body, final StringResponseHandler handler) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                request(method, url, body, handler);
            }
        }, "xmw-http");
        t.setDaemon(true);
        t.start();
    }

    private static void request(String method, String url, String body, StringResponseHandler handler) {
        URL u = null;
        HttpURLConnection c = null;
        String content;
        int status;
        try {
            u = new URL(url);
            c = (HttpURLConnection) u.openConnection();
            c.setConnectTimeout(TIMEOUT_MS);
            c.setReadTimeout(TIMEOUT_MS);
            c.setRequestMethod(method);
            if (body != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = c.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            status = c.getResponseCode();
            InputStream in = status >= 400 ? c.getErrorStream() : c.getInputStream();
            content = in == null ? "" : FileService.read(in);
        } catch (SocketTimeoutException e) {
            status = 1001;
            content = "timeout";
        } catch (IOException e) {
            status = 1002;
            content = e.toString();
        } finally {
            if (c != null) {
                c.disconnect();
            }
        }
        handler.onResponse(content, u, status);
    }
}
