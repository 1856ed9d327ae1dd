package com.brivano.android.mvc.conversation_list.service;

import android.content.Context;

import com.brivano.android.mvc.conversation.data_model.Message;
import com.brivano.android.mvc.user.data_model.User;

import java.util.List;

import rx.Observable;

/**
 * Defines contract for the service behind the list of one-to-one conversations.
 */
public interface ConversationListService {

    /**
     * Returns observable for the ids of the users {@code self} has a conversation with.
     */
    Observable<List<String>> getConversationsFor(User self);

    /**
     * Returns observable for the last message of the conversation between {@code self} and
     * {@code destination}, and for each later one.
     */
    Observable<Message> getLastMessageFor(User self, User destination, Context context);

    /**
     * Returns the newest stored message of each conversation of {@code self}, newest first.
     */
    List<Message> getLastMessagesFromTable(Context context, String self);

    /**
     * Returns the number of unread messages of a conversation id "&lt;sender&gt;_&lt;destination&gt;".
     */
    int getUnreadMessageCount(Context context, String messageId);

    /**
     * Marks the messages of a conversation id "&lt;sender&gt;_&lt;destination&gt;" read.
     */
    void resetUnreadMessageCount(Context context, String messageId);
}
