package com.soltanor.cn;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.calribex.control.XmwLog;
import com.calribex.control.XmwMatrix;
import com.calribex.inface.XmwIDispatcherCallback;
import com.testin.agent.a.d;
import com.unity3d.player.UnityPlayer;

/**
 * The game's activity: the engine's view, the crash reporter as the uncaught-exception handler,
 * and the SDK set up with its login shown (again after a change of user).
 */
public class MainActivity extends Activity implements XmwIDispatcherCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(d.a(getApplicationContext()));
        setContentView(new UnityPlayer(this));
        // login also makes this the SDK's mcontext.
        XmwMatrix.getInstance().changeUserCallback = new XmwIDispatcherCallback() {
            @Override
            public void onFinished(int what, String message) {
                XmwMatrix.getInstance().login(MainActivity.this, true, 0, MainActivity.this);
            }
        };
        XmwMatrix.getInstance().login(this, true, 0, this);
    }

    /** The SDK's answers to the game: login (0 with the authorization) and payment. */
    @Override
    public void onFinished(int what, String message) {
        XmwLog.i("game got " + what + ": " + message);
    }
}
