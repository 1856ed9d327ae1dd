/*
 * Contract between the group chat list controller and its view: the controller pushes a full list
 * or a single conversation to show, and registers one listener that hears which conversation the
 * user picks.
 */
package com.brivano.android.mvc.group_chat_list.view;

import com.brivano.android.mvc.group_chat_list.data_model.GroupChatConversation;
import com.brivano.android.mvc.group_chat_list.data_model.GroupChatConversations;

public interface GroupChatConversationListDisplayer {
    /**
     * Callback the view invokes with the conversation the user selected.
     */
    public interface GroupChatConversationInteractionListener {
        void onConversationSelected(GroupChatConversation conversation);
    }

    void display(GroupChatConversations conversations);
    void addToDisplay(GroupChatConversation conversation);

    void attach(GroupChatConversationInteractionListener conversationInteractionListener);
    void detach(GroupChatConversationInteractionListener conversationInteractionListener);
}
