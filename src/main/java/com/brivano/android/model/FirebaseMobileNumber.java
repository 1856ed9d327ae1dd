/*
 * Holds the uid found for a mobile number; the no-argument constructor lets Firebase build it from
 * a snapshot.
 */
package com.brivano.android.model;

/**
 * Firebase record at PROD/mobile_numbers/&lt;number&gt;_brivano.
 */
public class FirebaseMobileNumber {

    private String uid;

    public FirebaseMobileNumber() {
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
