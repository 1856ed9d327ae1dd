/*
 * Declares profile operations: setting a new password and removing the current user.
 */
package com.brivano.android.mvc.profile.service;

public interface ProfileService {

    void setPassword(String pass);

    void removeUser();
}
