package com.brivano.android.mvc;

import android.content.Context;

/**
 * Holds the services the screens share, built once for the application.
 */
public enum Dependencies {
    INSTANCE;

    private Context context;

    public void init(Context context) {
        if (this.context != null) {
            return;
        }
        this.context = context.getApplicationContext();
    }
}
