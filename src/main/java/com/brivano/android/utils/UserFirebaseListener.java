/*
 * Holds one process-wide list behind static accessors. The getter returns the live list, so
 * changes made through it are seen by every caller.
 */
package com.brivano.android.utils;

import java.util.ArrayList;

public class UserFirebaseListener {

    private static ArrayList userListenerList = new ArrayList();

    public static ArrayList getUserListenerList() {
        return userListenerList;
    }

    public static void setUserListenerList(ArrayList userListenerList) {
        UserFirebaseListener.userListenerList = userListenerList;
    }
}
