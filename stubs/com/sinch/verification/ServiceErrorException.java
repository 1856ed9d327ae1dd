// Stand-in for the Sinch Verification SDK (com.sinch.verification, not served): an error from the
// verification service; getStatusCode() is the HTTP status, 0 when the error has none.
package com.sinch.verification;

public class ServiceErrorException extends Exception {
    private final int statusCode;

    public ServiceErrorException(String message) {
        super(message);
        this.statusCode = 0;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
