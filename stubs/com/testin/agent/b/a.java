package com.testin.agent.b;

/**
 * Replacement for the Testin crash agent's crash record.
 */
public class a {

    public final int kind;
    public final int code;
    public final String tag;
    public final String title;
    public final String content;
    public final String pkg;
    public final long time;

    public a(int kind, int code, String tag, String title, String content, String pkg, long time) {
        this.kind = kind;
        this.code = code;
        this.tag = tag;
        this.title = title;
        this.content = content;
        this.pkg = pkg;
        this.time = time;
    }

    /** The record's code: 10 a crash ("submit"), 11 a caught exception ("exception"). */
    public int c() {
        return code;
    }
}
