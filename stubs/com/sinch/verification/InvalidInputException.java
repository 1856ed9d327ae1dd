// Stand-in for the Sinch Verification SDK (com.sinch.verification, not served): a failure reported to listeners.
package com.sinch.verification;

public class InvalidInputException extends Exception {
    public InvalidInputException(String message) {
        super(message);
    }
}
