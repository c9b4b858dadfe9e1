package com.android.vending.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for Google Play's in-app billing helper. Nothing is paid: setup succeeds, the
 * inventory is empty and every purchase fails, unless a test has called markPaidForTest(sku).
 * Listeners are called at once on the calling thread.
 */
public class IabHelper {

    /** Skus a test marked paid: owned until consumed. */
    private static final Set<String> paid = new HashSet<String>();

    public IabHelper(Context context, String base64PublicKey) {
    }

    /** The sku shows as owned and purchases of it succeed until it is consumed. */
    public static synchronized void markPaidForTest(String sku) {
        paid.add(sku);
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        listener.onIabSetupFinished(new IabResult(0, "Setup successful."));
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener)
            throws IabAsyncInProgressException {
        Inventory inventory = new Inventory();
        synchronized (IabHelper.class) {
            for (String sku : paid) {
                inventory.purchases.put(sku, new Purchase(sku, ""));
            }
        }
        listener.onQueryInventoryFinished(new IabResult(0, "Inventory refresh successful."), inventory);
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData)
            throws IabAsyncInProgressException {
        boolean ok;
        synchronized (IabHelper.class) {
            ok = paid.contains(sku);
        }
        if (ok) {
            listener.onIabPurchaseFinished(new IabResult(0, "Success"), new Purchase(sku, extraData));
        } else {
            listener.onIabPurchaseFinished(new IabResult(1, "User canceled."), null);
        }
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener)
            throws IabAsyncInProgressException {
        boolean ok;
        synchronized (IabHelper.class) {
            ok = paid.remove(purchase.getSku());
        }
        listener.onConsumeFinished(purchase, ok ? new IabResult(0, "Successful consume of sku "
                + purchase.getSku()) : new IabResult(8, "Item not owned"));
    }

    /** Purchases answer at once, so no result is ever waited for. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public static class IabAsyncInProgressException extends Exception {
    }
}
