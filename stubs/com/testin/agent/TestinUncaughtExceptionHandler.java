package com.testin.agent;

/**
 * Replacement for the Testin crash agent's app hook, called after a crash has been reported.
 */
public interface TestinUncaughtExceptionHandler {
    void testinUncaughtException();
}
