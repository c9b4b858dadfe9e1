package com.calribex.control;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.calribex.calribex.PayActivity;
import com.calribex.calribex.XmwLoginActivity;
import com.calribex.data.XmwConfigData;
import com.calribex.data.XmwTimeData;
import com.calribex.inface.XmwIDispatcherCallback;
import com.calribex.model.PayInfo;
import com.calribex.view.FloatDialog;
import com.calribex.view.XmwProgressDialog;

/**
 * The SDK's controller, called by the game: it opens the login and pay screens, holds the game's
 * callbacks and the current payment, and shows and hides the waiting dialog and the floating buoy.
 * Show and hide may be called from any thread; they run on the main thread.
 */
public class XmwMatrix {
    private static final XmwMatrix INSTANCE = new XmwMatrix();

    /** The game's activity. */
    public Activity mcontext;
    /** Told the result of login (0 with the authorization JSON, 99 closed) and of payment. */
    public XmwIDispatcherCallback curcallback = new XmwIDispatcherCallback() {
        @Override
        public void onFinished(int what, String message) {
            XmwLog.i("curcallback " + what + ": " + message);
        }
    };
    /** Told 1 when the user switches account in the user center. */
    public XmwIDispatcherCallback changeUserCallback = new XmwIDispatcherCallback() {
        @Override
        public void onFinished(int what, String message) {
            XmwLog.i("changeUserCallback " + what + ": " + message);
        }
    };
    /** True when a host SDK handles the token and the buoy. */
    public boolean isRonghe = false;
    public FloatDialog floatDialog;
    public PayInfo payInfo = new PayInfo();

    private Activity front;
    private XmwProgressDialog progressDialog;

    public static XmwMatrix getInstance() {
        return INSTANCE;
    }

    /** Opens the login screen over the game; the result goes to callback. */
    public void login(Activity activity, boolean isLandScape, int themeStyle, XmwIDispatcherCallback callback) {
        follow(activity);
        mcontext = activity;
        curcallback = callback;
        XmwTimeData.getInstance().isLoginShow = true;
        Intent intent = new Intent(activity, XmwLoginActivity.class);
        intent.putExtra("isLandScape", isLandScape);
        intent.putExtra("themeStyle", themeStyle);
        activity.startActivity(intent);
    }

    /** Opens the pay screen for payInfo; the result goes to callback. */
    public void pay(Activity activity, PayInfo payInfo, XmwIDispatcherCallback callback) {
        follow(activity);
        this.payInfo = payInfo;
        curcallback = callback;
        activity.startActivity(new Intent(activity, PayActivity.class));
    }

    /** Shows the waiting dialog over the activity in front. */
    public void showProgress() {
        onMain(new Runnable() {
            @Override
            public void run() {
                hideProgress();
                Activity a = front;
                if (a != null && !a.isFinishing()) {
                    progressDialog = new XmwProgressDialog(a);
                    progressDialog.show();
                }
            }
        });
    }

    /** The same as showProgress. */
    public void progress() {
        showProgress();
    }

    /** Hides the waiting dialog. */
    public void disprogress() {
        onMain(new Runnable() {
            @Override
            public void run() {
                hideProgress();
            }
        });
    }

    /** The same as disprogress. */
    public void disprogress2() {
        disprogress();
    }

    /** Shows the floating buoy when the server's config allows it ("buoy" is "1"). */
    public void showXMWFloating() {
        onMain(new Runnable() {
            @Override
            public void run() {
                if (floatDialog != null && "1".equals(XmwConfigData.getInstance().buoy)) {
                    floatDialog.show();
                }
            }
        });
    }

    /** A step of the payment (4 the pay screen is in front, 5 the order serial), logged. */
    public void PayInGame(int code, String value) {
        XmwLog.i("PayInGame " + code + ": " + value);
    }

    /** Ends the session (token, login state) and answers 0. */
    public void logoutXMW(Context context, XmwIDispatcherCallback callback) {
        XmwTimeData data = XmwTimeData.getInstance();
        data.isLogin = false;
        data.access_token = "";
        data.access_token_new = "";
        callback.onFinished(0, "logout");
    }

    /** Closes the SDK's overlays: the buoy and the waiting dialog. */
    public void closeXmw(Context context) {
        onMain(new Runnable() {
            @Override
            public void run() {
                if (floatDialog != null) {
                    floatDialog.dismiss();
                    floatDialog = null;
                }
                hideProgress();
            }
        });
    }

    private void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    /** Keeps front as the newest created or resumed activity, so the waiting dialog shows where the user looks. */
    private void follow(Activity activity) {
        if (front == null) {
            activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                public void onActivityResumed(Activity a) {
                    front = a;
                }

                public void onActivityPaused(Activity a) {
                }

                public void onActivityCreated(Activity a, Bundle b) {
                    front = a;
                }

                public void onActivityStarted(Activity a) {
                }

                public void onActivityStopped(Activity a) {
                }

                public void onActivitySaveInstanceState(Activity a, Bundle b) {
                }

                public void onActivityDestroyed(Activity a) {
                }
            });
        }
        front = activity;
    }

    private static void onMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }
}
