/*
 * Holds one process-wide static flag that starts as true; the boot receiver sets it to false.
 */
package com.brivano.android.mvc.background_startup.service;

public class StartupChecker {

    private static boolean presenterAlreadyInitialized=true;


    public static boolean isPresenterAlreadyInitialized() {
        return presenterAlreadyInitialized;
    }

    public static void setPresenterAlreadyInitialized(boolean presenterAlreadyInitialized) {
        StartupChecker.presenterAlreadyInitialized = presenterAlreadyInitialized;
    }
}
