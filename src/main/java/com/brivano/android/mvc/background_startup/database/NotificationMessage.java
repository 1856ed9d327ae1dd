package com.brivano.android.mvc.background_startup.database;

/**
 * One stored notification line and its type (a NOTIFICATION row).
 */
public class NotificationMessage {

    private String message;
    private int type;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setType(int type) {
        this.type = type;
    }
}
