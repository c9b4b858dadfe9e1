package com.testin.agent.a;

/**
 * Worker for d.b(int, String, String); like e it builds a record, here with code 11, then sends
 * or saves it based on e.d.b, but no caller waits for it.
 */
class f extends Thread {
    final int a_3;
    final String b;
    final String c;
    final d d_2;

    f(d owner, int kind, String title, String content) {
        this.d_2 = owner;
        this.a_3 = kind;
        this.b = title;
        this.c = content;
    }

    @Override
    public void run() {
        com.testin.agent.b.a record = com.testin.agent.e.a.a(d_2.d_2, a_3, 11, "", b, c);
        try {
            if (com.testin.agent.e.d.b(d_2.d_2) == 0) {
                d_2.a(record);
            } else {
                com.testin.agent.e.a.a(d_2.d_2, record);
            }
        } catch (Exception ex) {
            d.a(ex);
        }
    }
}
