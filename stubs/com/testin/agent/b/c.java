package com.testin.agent.b;

import android.content.Context;
import android.content.SharedPreferences;

import com.testin.agent.c.n;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Replacement for the Testin crash agent's stored requests: saved requests kept in shared
 * preferences ("testin_requests", key "list": a JSON array) until a send delivers them.
 */
public class c {

    private final SharedPreferences sp;
    private int taken;

    public c(Context context) {
        sp = context.getSharedPreferences("testin_requests", Context.MODE_PRIVATE);
    }

    private JSONArray list() {
        try {
            return new JSONArray(sp.getString("list", "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    /** Stores a request. */
    public void a(n request) {
        synchronized (c.class) {
            sp.edit().putString("list", list().put(request.a()).toString()).commit();
        }
    }

    /** The stored requests as one (action "store", data their JSON array), or null if none. */
    public n b() {
        JSONArray list = list();
        taken = list.length();
        if (taken == 0) {
            return null;
        }
        n request = new n();
        request.a("store");
        request.b(list.toString());
        return request;
    }

    /** The requests b() gave were delivered: they are dropped. */
    public void a(int id) {
        synchronized (c.class) {
            JSONArray list = list();
            JSONArray rest = new JSONArray();
            for (int i = taken; i < list.length(); i++) {
                rest.put(list.opt(i));
            }
            sp.edit().putString("list", rest.toString()).commit();
        }
    }

    /** The requests b() gave were not delivered: they stay stored for a later send. */
    public void b(int id) {
    }
}
