package com.calribex.util;

import android.view.animation.Animation;

import com.calribex.inface.AnimaCall;

/**
 * Tells its AnimaCall that touches are off while an animation runs and on again when it ends.
 */
public class XmwAnimationListener implements Animation.AnimationListener {
    private final AnimaCall call;

    /** cantouch, the caller's current state, is replaced by the animation's. */
    public XmwAnimationListener(boolean cantouch, AnimaCall call) {
        this.call = call;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        call.onCall(false);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        call.onCall(true);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
