/*
 * Holds one user id in a static field shared across the whole process.
 */
package com.brivano.android.mvc.user;

public class SelfSession {
    private static String sUid;

    public static String getsUid() {
        return sUid;
    }

    public static void setsUid(String sUid) {
        SelfSession.sUid = sUid;
    }
}
