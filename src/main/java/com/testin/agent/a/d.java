package com.testin.agent.a;

import android.content.Context;
import android.text.TextUtils;

import com.testin.agent.TestinUncaughtExceptionHandler;
import com.testin.agent.c.n;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * TESTIN crash exception handle
 */
public class d implements Thread.UncaughtExceptionHandler {

    public static TestinUncaughtExceptionHandler appHandler;

    private Thread.UncaughtExceptionHandler defaultHandler;
    volatile boolean handled = false;
    boolean f = false;
    Context context = null;

    /** Returns the instance of crash handler
     * @param context Context of application
     */
    public static d a(Context context) {
        // The first caller's context is kept; contexts passed later are ignored.
        if (instance == null) {
            instance = new d(context);
        }
        return instance;
    }

    private d(Context ctx) {
        context = ctx;
        // Captured at construction so uncaughtException can pass the crash on to it.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    /** Send crash data to server.
     *  @param record record to be sent
     **/
    void a(com.testin.agent.b.a record) {
        n flushRequest = new n();
        com.testin.agent.b.c requestDAO = new com.testin.agent.b.c(context);
        n storeRequest = requestDAO.b();

        // If either check fails, the record is saved with e.a.a instead of sent, and handled is set
        // so a waiting caller returns.
        if ( !com.testin.agent.e.c.a(context) || (!com.testin.agent.e.g.i() && h.a.isReportOnlyWifi()) ) {
            com.testin.agent.e.a.a(context, record);

            handled = true;
            return;
        }

        String data = null;
        // Only 10 and 11 set an action and data; any other value still puts flushRequest in the
        // batch.
        switch (record.c()) {
            case 10:
                flushRequest.a("submit");
                data = com.testin.agent.e.a.a(record);

                flushRequest.b(data);

                break;
            case 11:
                flushRequest.a("exception");
                data = com.testin.agent.e.a.b(record);

                flushRequest.b(data);

                break;
            default:
                break;
        }

        JSONArray requests = new JSONArray();
        requests.put(flushRequest.a());
        // The stored request from requestDAO.b() goes out in the same batch.
        if (storeRequest != null) {
            requests.put(storeRequest.a());
        }

        try {
            com.testin.agent.e.g.a((Long) null);

            int timeoutValue = com.testin.agent.e.d.f(context);
            String results = k.a(com.testin.agent.e.c.a("/cpi/crash"), requests.toString(),
                    "submore", timeoutValue);
            if (TextUtils.isEmpty(results)) {
                com.testin.agent.e.a.a(context, record);
            } else {
                // Only "en" equal to 0 leads to requestDAO.a(-1); any other value saves the record
                // again.
                int status = new JSONObject(results).getInt("en");
                if (status != 0) {
                    com.testin.agent.e.a.a(context, record);

                    if (storeRequest != null) {
                        requestDAO.b(-1);
                    }
                } else {
                    if (storeRequest != null) {
                        requestDAO.a(-1);
                    }
                }
            }
        } catch (Exception ex) {
            com.testin.agent.e.a.a(context, record);
            a(ex);
        } finally {
            // Runs on every path, so the wait loop in a(int, String, String) can end.
            handled = true;
        }
    }

    /** Send crash data
     *  @param ex exception instance
     **/
    public static void a(Exception ex) {
        // Swallows every exception so reporting a failure never throws.
        try {
            if (!com.testin.agent.e.g.i() && h.a.isReportOnlyWifi()) {
                return;
            }

            JSONObject requestData = new JSONObject();
            requestData.put("et", com.testin.agent.e.g.a(ex));
            String data = requestData.toString();

            if (com.testin.agent.e.c.a(h.b)) {
                k.a(com.testin.agent.e.c.a("/cpi/crash"), data, "sdkcatch", 30000);
            }
        } catch (Exception e) {
            ;
        }
    }

    /**
     * Submits a record on a worker thread and waits until it has been handled.
     * @param kind crash type
     */
    public void a(final int kind, final String title, final String content) {
        if (context == null) {
            a(new Exception("mContext is null"));
            return;
        }

        com.testin.agent.e.g.a((Long) null);

        e worker = new e(this, kind, title, content);
        handled = false;
        worker.start();

        // Blocks the caller until a(record) or the worker sets handled.
        while (!handled) {
            try {
                Thread.sleep(1);
            } catch (Exception ex) {
                a(ex);
            }
        }
    }
    /**
     * Submits a record on a worker thread without waiting.
     * @param kind crash type
     */
    public void b(final int kind, final String title, final String content) {
        if (context == null) {
            return;
        }

        if (f) {
            return;
        }

        com.testin.agent.e.g.a((Long) null);

        f worker = new f(this, kind, title, content);
        worker.start();
    }


    @Override
    public void uncaughtException(Thread thread, Throwable ex) {

        // handled stays true once a submission has been handled, so every later uncaught exception
        // kills the process at once.
        if (handled) {
            android.os.Process.killProcess(android.os.Process.myPid());
        } else {
            a(0, com.testin.agent.e.g.a(ex), "");
        }

        // appHandler takes precedence over the previous handler and is called after a 2000 ms pause.
        if (appHandler != null) {
            try {
                Thread.sleep(2000);
            } catch (Exception e) {
                a(e);
            }

            appHandler.testinUncaughtException();
        } else if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }

    private static d instance = null;
}
