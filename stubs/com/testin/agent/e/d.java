package com.testin.agent.e;

import android.content.Context;

/**
 * Replacement for the Testin crash agent's settings (settable fields).
 */
public class d {

    /** Send timeout in milliseconds. */
    public static int timeout = 30000;
    /** 0 sends records at once, 1 only saves them for a later send. */
    public static int mode = 0;

    public static int f(Context context) {
        return timeout;
    }

    public static int b(Context context) {
        return mode;
    }
}
