package com.testin.agent.c;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Replacement for the Testin crash agent's request: an action and its data.
 */
public class n {

    private String action;
    private String data;

    public void a(String action) {
        this.action = action;
    }

    public void b(String data) {
        this.data = data;
    }

    /** {"action": ..., "data": ...}; unset parts are left out. */
    public JSONObject a() {
        JSONObject json = new JSONObject();
        try {
            json.put("action", action);
            json.put("data", data);
        } catch (JSONException e) {
            ;
        }
        return json;
    }
}
