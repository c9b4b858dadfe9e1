package com.testin.agent.a;

/**
 * Worker for d.a(int, String, String); it builds a record with code 10, then sends or saves it
 * based on e.d.b.
 */
class e extends Thread {
    final int a_3;
    final String b;
    final String c;
    final d d_2;

    e(d owner, int kind, String title, String content) {
        this.d_2 = owner;
        this.a_3 = kind;
        this.b = title;
        this.c = content;
    }

    @Override
    public void run() {
        com.testin.agent.b.a record = com.testin.agent.e.a.a(d_2.d_2, a_3, 10, "",
                b, c);
        switch (com.testin.agent.e.d.b(d_2.d_2)) {
            case 0:
                d_2.a(record);

                break;
            case 1:
                try {
                    // Saved only, and e is set so the waiting caller returns.
                    com.testin.agent.e.a.a(d_2.d_2, record);
                } catch (Exception ex) {
                    d.a(ex);
                } finally {
                    d_2.e = true;
                }

                break;
            default:
                ;
        }
        super.run();
    }
}
