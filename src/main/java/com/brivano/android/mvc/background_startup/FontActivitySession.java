/*
 * Holds one process-wide flag, which the background presenters read to skip notifications while it
 * is true.
 */
package com.brivano.android.mvc.background_startup;

public class FontActivitySession {

    /**
     * Starts false, so notifications are allowed until something sets it.
     */
    private static boolean activityToFront;

    public static boolean isActivityToFront() {
        return activityToFront;
    }

    public static void setActivityToFront(boolean activityToFront) {
        FontActivitySession.activityToFront = activityToFront;
    }
}
