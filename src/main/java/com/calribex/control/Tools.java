package com.calribex.control;

/**
 * Click guard for the SDK screens.
 */
public class Tools {

    /** True when the last accepted tap was under a second ago (see util.Tools.isFastClick). */
    public static boolean isFastClick() {
        return com.calribex.util.Tools.isFastClick(1000);
    }
}
