// Stand-in for the Sinch Verification SDK (com.sinch.verification, not served): a wrong verification code.
package com.sinch.verification;

public class IncorrectCodeException extends Exception {
    public IncorrectCodeException() {
        super("Incorrect verification code.");
    }
}
