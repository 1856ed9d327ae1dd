/*
 * Plain holder for the local account: id, phone number, email, full name, image, country code and
 * country name as strings, each with a getter and setter. Nothing is validated or defaulted, so
 * any field reads null until its setter has run.
 */
package com.brivano.android.model;

/**
 * The local account row (SQLite ACCOUNT), also held by AccountSession.
 */
public class Account {

    /**
     * Kept as a string, like every field here; no format is enforced.
     */
    private String accountId;
    private String phoneNumber;
    private String email;
    private String fullName;
    /**
     * Stored as text only; the class never loads or checks it.
     */
    private String image;
    private String countryCode;
    private String countryName;

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }
}
