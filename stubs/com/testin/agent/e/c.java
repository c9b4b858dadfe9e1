package com.testin.agent.e;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Replacement for the Testin crash agent's network tools: is the network up, and the crash
 * server's addresses.
 */
public class c {

    /** The crash server's base address (settable). */
    public static String host = "http://crash.sdkhost.example";

    public static boolean a(Context context) {
        NetworkInfo info = ((ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static String a(String path) {
        return host + path;
    }
}
