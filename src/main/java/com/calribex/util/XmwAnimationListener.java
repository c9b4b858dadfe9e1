package com.calribex.util;

import android.view.animation.Animation;

import com.calribex.inface.AnimaCall;

/**
 * Tells its AnimaCall that touches are off while an animation runs and on again when it ends.
 */
public class XmwAnimationListener implements Animation.AnimationListener {
    private boolean cantouch;
    private final AnimaCall call;

    public XmwAnimationListener(boolean cantouch, AnimaCall call) {
        this.cantouch = cantouch;
        this.call = call;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        cantouch = false;
        call.onCall(cantouch);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        cantouch = true;
        call.onCall(cantouch);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
