/*
 * Wraps a message list for read-only positional access; the caller's list is kept, not copied, so
 * later changes to it show through.
 */
package com.brivano.android.mvc.conversation.data_model;

import java.util.List;

/**
 * The messages of one 1:1 conversation.
 */
public class Chat {

    private final List<Message> messages;

    public Chat(List<Message> messages) {
        this.messages = messages;
    }

    public Message get(int position) {
        return messages.get(position);
    }

    public int size() {
        return messages.size();
    }
}
