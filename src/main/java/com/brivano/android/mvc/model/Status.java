/*
 * Lists a message's delivery states: sent, then delivered.
 */
package com.brivano.android.mvc.model;

public enum Status {
    SENT,
    DELIVERED
}
