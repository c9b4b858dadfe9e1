package com.calribex.inface;

/**
 * Told by XmwAnimationListener whether touches may go through (false while an animation runs).
 */
public interface AnimaCall {

    void onCall(boolean cantouch);
}
