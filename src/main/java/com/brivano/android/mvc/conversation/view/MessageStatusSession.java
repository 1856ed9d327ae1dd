/*
 * Keeps one message status string in a static field shared by the process; it is null until set.
 */
package com.brivano.android.mvc.conversation.view;

public class MessageStatusSession {

    private static String messageStatus;

    public static String getMessageStatus() {
        return messageStatus;
    }

    public static void setMessageStatus(String messageStatus) {
        MessageStatusSession.messageStatus = messageStatus;
    }
}
