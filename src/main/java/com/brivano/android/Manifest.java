/*
 * Holds the name string of one custom permission as a constant.
 */
package com.brivano.android;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE=
                "com.brivano.android.permission.C2D_MESSAGE";
    }
}
