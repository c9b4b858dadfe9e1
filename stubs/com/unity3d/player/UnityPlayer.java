package com.unity3d.player;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

/**
 * Stand-in for the Unity engine's player view: a plain dark view that keeps the soft
 * keyboard's input text and closing state so a run can read them.
 */
public class UnityPlayer extends FrameLayout {

    public String inputString;
    public boolean softInputClosed;

    public UnityPlayer(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(20, 40, 60));
    }

    /** A task the player runs. */
    abstract class c {
        c(byte b) {
        }

        abstract void a();
    }

    /** Resets the input text. */
    static void access$10700(UnityPlayer player) {
        player.inputString = "";
    }

    void nativeSetInputString(String s) {
        inputString = s;
    }

    void nativeSoftInputClosed() {
        softInputClosed = true;
    }
}
