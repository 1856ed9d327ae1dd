package com.brivano.android.mvc.group_chat.data_model;

import android.content.Context;

import com.brivano.android.mvc.user.data_model.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The messages of one group, oldest first by timestamp, plus the senders by uid.
 */
public class Chat {

    private final List<Message> messages;
    private final Map<String, User> users = new HashMap<>();

    public Chat(List<Message> messages) {
        this.messages = messages;
    }

    public Chat sortedByDate() {
        List<Message> sorted = new ArrayList<>(messages);
        Collections.sort(sorted, byDate());
        Chat chat = new Chat(sorted);
        chat.users.putAll(users);
        return chat;
    }

    /**
     * Adds the message unless an equal one is already held, keeping the date order, so an older
     * page lands above the rows already shown.
     */
    public void addMessage(Message message, Context context, boolean fromServer, boolean offsetLoad) {
        if (messages.contains(message)) {
            return;
        }
        messages.add(message);
        Collections.sort(messages, byDate());
    }

    public void clearAllMessages() {
        messages.clear();
    }

    /**
     * A negative position throws ArrayIndexOutOfBoundsException, which the adapter relies on for
     * the first row.
     */
    public Message get(int position) {
        if (position < 0) {
            throw new ArrayIndexOutOfBoundsException(position);
        }
        return messages.get(position);
    }

    public int size() {
        return messages.size();
    }

    public void addUser(User user) {
        users.put(user.getUid(), user);
    }

    /**
     * Null when no user with that uid was added.
     */
    public User getUser(String uid) {
        return users.get(uid);
    }

    private static Comparator<Message> byDate() {
        return new Comparator<Message>() {
            @Override
            public int compare(Message o1, Message o2) {
                return String.valueOf(o1.getTimestamp()).compareTo(String.valueOf(o2.getTimestamp()));
            }
        };
    }
}
