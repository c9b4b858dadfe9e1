package com.testin.agent.a;

import android.content.Context;

/**
 * Replacement for the Testin crash agent's shared state: the settings and the app's Context.
 */
public class h {

    /** The settings. */
    public static final h a = new h();
    /** The app's Context: e.a keeps the first one it makes a record with. */
    public static Context b;

    public boolean reportOnlyWifi;

    public boolean isReportOnlyWifi() {
        return reportOnlyWifi;
    }
}
