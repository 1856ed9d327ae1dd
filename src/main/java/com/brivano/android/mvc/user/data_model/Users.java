/*
 * Wraps a list of User records so that a whole users snapshot can travel as one value.
 */
package com.brivano.android.mvc.user.data_model;

import java.util.List;

public class Users {

    private final List<User> users;

    public Users(List<User> users) {
        this.users = users;
    }

    public List<User> getUsers() {
        return users;
    }
}
