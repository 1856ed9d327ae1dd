// Stand-in for the Sinch Verification SDK (com.sinch.verification.internal, not served): a code interceptor.
package com.sinch.verification.internal;

public interface Interceptor {
    void start();

    void stop();
}
