/*
 * Ordered rows of the group list, kept at most one per group by add, which relies on
 * GroupChatConversation's uid-only equality.
 */
package com.brivano.android.mvc.group_chat_list.data_model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The rows of the group list, at most one per group.
 */
public class GroupChatConversations {

    /**
     * Held as passed, not copied, so add and remove change the caller's list.
     */
    private final List<GroupChatConversation> conversations;

    public GroupChatConversations(List<GroupChatConversation> conversations) {
        this.conversations = conversations;
    }

    /**
     * A copy, newest last message first.
     */
    public GroupChatConversations sortedByDate() {
        List<GroupChatConversation> sorted = new ArrayList<>(conversations);
        Collections.sort(sorted, new Comparator<GroupChatConversation>() {
            @Override
            public int compare(GroupChatConversation o1, GroupChatConversation o2) {
                // o2 before o1 gives descending order; String.valueOf turns a null timestamp into
                // "null" rather than throwing.
                return String.valueOf(o2.getTimestamp()).compareTo(String.valueOf(o1.getTimestamp()));
            }
        });
        return new GroupChatConversations(sorted);
    }

    /**
     * Replaces the row of the same group, if any.
     */
    public void add(GroupChatConversation conversation) {
        // Removes the first row equal by uid, then appends: adding A' to [A, B] gives [B, A'].
        conversations.remove(conversation);
        conversations.add(conversation);
    }

    public void remove(GroupChatConversation conversation) {
        conversations.remove(conversation);
    }

    public GroupChatConversation getConversationAt(int position) {
        return conversations.get(position);
    }

    public int size() {
        return conversations.size();
    }
}
