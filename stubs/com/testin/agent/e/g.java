package com.testin.agent.e;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.testin.agent.a.h;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Replacement for the Testin crash agent's helpers: Wi-Fi check, record time, stack text.
 */
public class g {

    /** Time stamp for the next record. */
    static long time;

    /** True when h.b's active network is Wi-Fi (false while h.b is unset). */
    public static boolean i() {
        Context context = h.b;
        if (context == null) {
            return false;
        }
        NetworkInfo info = ((ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** Sets the next record's time; null means now. */
    public static void a(Long t) {
        time = t == null ? System.currentTimeMillis() : t;
    }

    public static String a(Throwable ex) {
        StringWriter text = new StringWriter();
        ex.printStackTrace(new PrintWriter(text));
        return text.toString();
    }
}
