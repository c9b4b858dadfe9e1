package com.android.vending.util;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for a Google Play purchase: sku, developer payload, its JSON and signature.
 */
public class Purchase implements Serializable {

    private final String sku;
    private final String developerPayload;
    private final String originalJson;

    public Purchase(String sku, String developerPayload) {
        this.sku = sku;
        this.developerPayload = developerPayload;
        JSONObject json = new JSONObject();
        try {
            json.put("productId", sku);
            json.put("developerPayload", developerPayload);
            json.put("purchaseState", 0);
            // Google Play issues real purchase tokens; this stub builds one from the sku.
            json.put("purchaseToken", "token-" + sku);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        originalJson = json.toString();
    }

    public String getSku() {
        return sku;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    /** No real key signs it: a fixed text. */
    public String getSignature() {
        return "test-signature";
    }
}
