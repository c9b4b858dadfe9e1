/*
 * Worker thread started by d.a(kind, title, content) that builds a crash record of type 10.
 * Depending on com.testin.agent.e.d.b(context), it hands the record to its owner to send or stores
 * it.
 */
package com.testin.agent.a;

class e extends Thread {
    final int kind;
    final String title;
    final String content;
    final d owner;

    e(d owner, int kind, String title, String content) {
        this.owner = owner;
        this.kind = kind;
        this.title = title;
        this.content = content;
    }

    @Override
    public void run() {
        // Type 10 makes d.a(record) take its "submit" branch.
        com.testin.agent.b.a record = com.testin.agent.e.a.a(owner.context, kind, 10, "",
                title, content);
        switch (com.testin.agent.e.d.b(owner.context)) {
            case 0:
                owner.a(record);

                break;
            case 1:
                try {
                    // Saved only, and handled is set so the waiting caller returns.
                    com.testin.agent.e.a.a(owner.context, record);
                } catch (Exception ex) {
                    d.a(ex);
                } finally {
                    owner.handled = true;
                }

                break;
            default:
                ;
        }
        // Thread.run does nothing here, because no Runnable was passed to the constructor.
        super.run();
    }
}
