package com.testin.agent.e;

import android.content.Context;

/**
 * Replacement for the Testin crash agent's settings: the send timeout and the (settable) mode.
 */
public class d {

    /** 0 sends records at once, 1 only saves them for a later send. */
    public static int mode = 0;

    /** Send timeout in milliseconds. */
    public static int f(Context context) {
        return 30000;
    }

    public static int b(Context context) {
        return mode;
    }
}
