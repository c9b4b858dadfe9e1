package com.calribex.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * The SDK's stored values (shared preferences "xmw_sp"): strings, ints and serializable objects
 * (kept as Base64 of their Java serialization).
 */
public class XmwSPTool {
    private static final String FILE = "xmw_sp";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static void putString(Context context, String key, String value) {
        sp(context).edit().putString(key, value).commit();
    }

    /** The value, or "" when none is stored. */
    public static String getString(Context context, String key) {
        return sp(context).getString(key, "");
    }

    public static void putInt(Context context, String key, int value) {
        sp(context).edit().putInt(key, value).commit();
    }

    /** The value, or 0 when none is stored. */
    public static int getInt(Context context, String key) {
        return sp(context).getInt(key, 0);
    }

    public static void putObject(Context context, String key, Object value) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(value);
        out.close();
        putString(context, key, Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT));
    }

    /** The stored object, or def when none is stored or it cannot be read. */
    public static Object getObject(Context context, String key, Object def) {
        String s = getString(context, key);
        if (s.isEmpty()) {
            return def;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(s, Base64.DEFAULT)));
            Object o = in.readObject();
            in.close();
            return o;
        } catch (Exception e) {
            e.printStackTrace();
            return def;
        }
    }

    /** Removes key, or every stored value when key is null. */
    public static void clearPreference(Context context, String key) {
        SharedPreferences.Editor editor = sp(context).edit();
        if (key == null) {
            editor.clear();
        } else {
            editor.remove(key);
        }
        editor.commit();
    }
}
