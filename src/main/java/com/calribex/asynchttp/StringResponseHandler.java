package com.calribex.asynchttp;

import java.net.URL;

/**
 * Receives the answer of one AsyncHttpConnection request, on the request's worker thread (not the
 * UI thread). statusCode is the HTTP status, or 1001 (timeout, content "timeout") or 1002 (no
 * connection).
 */
public abstract class StringResponseHandler {

    protected abstract void onResponse(String content, URL url, int statusCode);
}
