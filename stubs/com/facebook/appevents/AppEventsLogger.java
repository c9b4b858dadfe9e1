package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import java.math.BigDecimal;
import java.util.Currency;

/**
 * Stand-in for Facebook's app-events logger: no network, nothing to do.
 */
public class AppEventsLogger {

    /**
     * Facebook's logger uses the context, but this stub ignores it.
     */
    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String name) {
    }

    public void logEvent(String name, Bundle params) {
    }

    public void logEvent(String name, double valueToSum, Bundle params) {
    }

    public void logPurchase(BigDecimal amount, Currency currency) {
    }
}
