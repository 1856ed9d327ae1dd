// Stand-in for the Sinch Verification SDK (com.sinch.verification, not served): a failure reported to listeners.
package com.sinch.verification;

public class CodeInterceptionException extends Exception {
    public CodeInterceptionException(String message) {
        super(message);
    }
}
