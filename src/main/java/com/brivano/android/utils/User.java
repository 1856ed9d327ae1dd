/*
 * Holds the session user's identifiers as plain mutable strings: id, login email and password,
 * names, channel ids, mobile phone and jabber credentials. The class has only the implicit
 * no-argument constructor and does no checking. Every field is therefore null until it is set, and
 * callers must allow for that.
 */
package com.brivano.android.utils;

/**
 * Legacy session user, stored by UserSession in SharedPreferences "user-session".
 */
public class User {

    /**
     * No default value and no uniqueness check here; whoever builds the session sets it.
     */
    private String userID;
    private String email;
    private String password;
    private String lunarID;
    private String firstName;
    private String lastName;
    /**
     * fullName is stored on its own. Nothing here derives it from firstName and lastName, so the
     * three can disagree.
     */
    private String fullName;
    private String channelID;
    private String channelSpotID;
    private String mobilePhone;
    /**
     * The jabber id and password form a second credential pair next to the email and password.
     * Setting one pair leaves the other unchanged.
     */
    private String jabberId;
    private String jabberPassword;

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getLunarID() {
        return lunarID;
    }

    public void setLunarID(String lunarID) {
        this.lunarID = lunarID;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getChannelID() {
        return channelID;
    }

    public void setChannelID(String channelID) {
        this.channelID = channelID;
    }

    public String getChannelSpotID() {
        return channelSpotID;
    }

    public void setChannelSpotID(String channelSpotID) {
        this.channelSpotID = channelSpotID;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    public String getJabberId() {
        return jabberId;
    }

    public void setJabberId(String jabberId) {
        this.jabberId = jabberId;
    }

    public String getJabberPassword() {
        return jabberPassword;
    }

    public void setJabberPassword(String jabberPassword) {
        this.jabberPassword = jabberPassword;
    }
}
