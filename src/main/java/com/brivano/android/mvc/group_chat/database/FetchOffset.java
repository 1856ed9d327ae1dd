/*
 * Keeps one process-wide paging offset in a static field, which callers read and move between
 * loads of chat history.
 */
package com.brivano.android.mvc.group_chat.database;

public class FetchOffset {

    private static int currentOffset = 0;

    public static int getCurrentOffset() {
        return currentOffset;
    }

    public static void setCurrentOffset(int currentOffset) {
        FetchOffset.currentOffset = currentOffset;
    }
}
