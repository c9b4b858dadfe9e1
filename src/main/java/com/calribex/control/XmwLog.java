package com.calribex.control;

import android.content.Context;
import android.util.Log;

import com.calribex.asynchttp.AsyncHttpConnection;
import com.calribex.asynchttp.StringResponseHandler;
import com.calribex.asynchttp.support.ParamsWrapper;
import com.calribex.data.XmwTimeData;

import java.net.URL;

/**
 * The SDK's log: logcat lines under one tag, and error reports sent to the server's /logs.
 */
public class XmwLog {
    private static final String TAG = "XmwSDK";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    /** Logs an error and posts it (client_id, account, title, message) to ahost + "/logs". */
    public static void sendLog(Context context, String title, String message) {
        e(title + ": " + message);
        ParamsWrapper params = new ParamsWrapper();
        params.put("client_id", XmwTimeData.getInstance().OAppId);
        params.put("account", XmwTimeData.getInstance().account);
        params.put("title", title);
        params.put("message", message);
        AsyncHttpConnection.getInstance().Bpost(XmwTimeData.getInstance().ahost + "/logs", params, new StringResponseHandler() {
            @Override
            protected void onResponse(String content, URL url, int statusCode) {
                i("sendLog: " + statusCode);
            }
        });
    }
}
