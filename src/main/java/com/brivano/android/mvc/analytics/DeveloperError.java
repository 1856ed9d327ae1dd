package com.brivano.android.mvc.analytics;

/**
 * Thrown where the code reaches a state that is a programming error.
 */
public class DeveloperError extends RuntimeException {

    public DeveloperError(String message) {
        super(message);
    }
}
