// Stand-in for the Sinch Verification SDK (com.sinch.verification.internal, not served): receives
// intercepted verification codes.
package com.sinch.verification.internal;

public interface VerificationCodeListener {
    void onVerificationCode(String code, String field);

    void onVerificationCodeError(Exception e);
}
