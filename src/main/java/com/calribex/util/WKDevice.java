package com.calribex.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * This device's id for the SDK: a random UUID made once and kept in its own preferences
 * ("xmw_device"), so clearing the SDK's stored values keeps it.
 */
public class WKDevice {
    private final Context context;

    public WKDevice(Context context) {
        this.context = context;
    }

    public String getDeviceId() {
        SharedPreferences sp = context.getSharedPreferences("xmw_device", Context.MODE_PRIVATE);
        String id = sp.getString("uuid", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            sp.edit().putString("uuid", id).commit();
        }
        return id;
    }
}
