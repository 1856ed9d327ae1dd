/*
 * Tells whether a chat participant is the current user or another person.
 */
package com.brivano.android.mvc.model;

public enum UserType {
    OTHER,
    SELF

}
