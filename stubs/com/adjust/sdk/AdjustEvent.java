package com.adjust.sdk;

/**
 * Stand-in for Adjust's event, made from its token.
 */
public class AdjustEvent {

    public AdjustEvent(String token) {
    }
}
