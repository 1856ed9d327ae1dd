/*
 * Holds one int offset for the whole process, starting at 0, shared by every caller through the
 * static getter and setter.
 */
package com.brivano.android.mvc.conversation.database;

public class FetchOffset {
    private static int currentOffset=0;

    public static int getCurrentOffset() {
        return currentOffset;
    }

    public static void setCurrentOffset(int offset) {
        currentOffset=offset;
    }
}
