package com.testin.agent.e;

import android.content.Context;

import com.testin.agent.a.h;
import com.testin.agent.c.n;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Replacement for the Testin crash agent's record tools: make, save and serialise records.
 */
public class a {

    /** Makes a record stamped with the time g.a(Long) set; the first call keeps context in h.b. */
    public static com.testin.agent.b.a a(Context context, int kind, int code, String tag,
            String title, String content) {
        if (h.b == null) {
            h.b = context;
        }
        return new com.testin.agent.b.a(kind, code, tag, title, content, context.getPackageName(),
                g.time);
    }

    /** Saves a record as a stored request; the next successful send takes it along. */
    public static void a(Context context, com.testin.agent.b.a record) {
        n request = new n();
        if (record.c() == 11) {
            request.a("exception");
            request.b(b(record));
        } else {
            request.a("submit");
            request.b(a(record));
        }
        new com.testin.agent.b.c(context).a(request);
    }

    /** A crash: {"type", "tag", "title", "content", "pkg", "time"}. */
    public static String a(com.testin.agent.b.a record) {
        return json("type", record.kind, "tag", record.tag, "title", record.title,
                "content", record.content, "pkg", record.pkg, "time", record.time);
    }

    /** A caught exception: {"et" (the title), "content", "pkg", "time"}. */
    public static String b(com.testin.agent.b.a record) {
        return json("et", record.title, "content", record.content, "pkg", record.pkg,
                "time", record.time);
    }

    private static String json(Object... pairs) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < pairs.length; i += 2) {
                json.put((String) pairs[i], pairs[i + 1]);
            }
        } catch (JSONException e) {
            ;
        }
        return json.toString();
    }
}
