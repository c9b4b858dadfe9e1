package com.testin.agent.a;

/**
 * Worker for d.b(int, String, String); like e it builds a record, here with code 11, then sends
 * or saves it based on e.d.b, but no caller waits for it.
 */
class f extends Thread {
    final int kind;
    final String title;
    final String content;
    final d owner;

    f(d owner, int kind, String title, String content) {
        this.owner = owner;
        this.kind = kind;
        this.title = title;
        this.content = content;
    }

    @Override
    public void run() {
        com.testin.agent.b.a record = com.testin.agent.e.a.a(owner.context, kind, 11, "", title, content);
        try {
            if (com.testin.agent.e.d.b(owner.context) == 0) {
                owner.a(record);
            } else {
                com.testin.agent.e.a.a(owner.context, record);
            }
        } catch (Exception ex) {
            d.a(ex);
        }
    }
}
