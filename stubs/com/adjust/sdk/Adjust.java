package com.adjust.sdk;

import java.util.List;
import java.util.Vector;

/**
 * Stand-in for the Adjust attribution SDK: no network; it keeps the tracked tokens and
 * whether a session is in front so a run can read them.
 */
public class Adjust {

    /** Tokens of tracked events, in order. */
    public static final List<String> events = new Vector<String>();
    public static boolean resumed;

    public static void onResume() {
        resumed = true;
    }

    public static void onPause() {
        resumed = false;
    }

    public static void trackEvent(AdjustEvent event) {
        events.add(event.token);
    }
}
