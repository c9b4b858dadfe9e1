package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.List;
import java.util.Vector;

/**
 * Stand-in for Facebook's app-events logger: no network; it keeps the logged event names
 * (purchases as "purchase amount currency") so a run can read them.
 */
public class AppEventsLogger {

    /** Logged events, in order. */
    public static final List<String> events = new Vector<String>();

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String name) {
        events.add(name);
    }

    public void logEvent(String name, Bundle params) {
        events.add(name);
    }

    public void logEvent(String name, double valueToSum, Bundle params) {
        events.add(name);
    }

    public void logPurchase(BigDecimal amount, Currency currency) {
        events.add("purchase " + amount + " " + currency);
    }
}
