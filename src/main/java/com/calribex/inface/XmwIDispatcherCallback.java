package com.calribex.inface;

/**
 * The game's callback for the SDK's results: a code (0 success, 99 failure or closed, ...) and a
 * message.
 */
public interface XmwIDispatcherCallback {

    void onFinished(int what, String message);
}
