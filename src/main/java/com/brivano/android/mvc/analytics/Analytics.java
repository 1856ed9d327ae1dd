/*
 * Declares a single callback that reports an account deletion and its method.
 */
package com.brivano.android.mvc.analytics;

public interface Analytics {
    void trackDeleteAccount(String deletedMethod);
}
