package com.adjust.sdk;

/**
 * Stand-in for the Adjust attribution SDK: no network, nothing to do.
 */
public class Adjust {

    public static void onResume() {
    }

    public static void onPause() {
    }

    public static void trackEvent(AdjustEvent event) {
    }
}
