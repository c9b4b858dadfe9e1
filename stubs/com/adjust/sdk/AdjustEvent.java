package com.adjust.sdk;

/**
 * Stand-in for Adjust's event: just its token.
 */
public class AdjustEvent {

    public final String token;

    public AdjustEvent(String token) {
        this.token = token;
    }
}
