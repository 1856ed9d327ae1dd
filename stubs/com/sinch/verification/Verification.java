// Stand-in for the Sinch Verification SDK (com.sinch.verification, not served): one verification.
package com.sinch.verification;

public interface Verification {
    void initiate();

    void verify(String code);
}
