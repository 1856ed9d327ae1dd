// Stand-in for the Sinch Verification SDK (com.sinch.verification, not served): a failure reported to listeners.
package com.sinch.verification;

public class VerificationException extends Exception {
    public VerificationException(String message) {
        super(message);
    }
}
