package com.brivano.android.mvc.group_chat_list.service;

import android.content.Context;

import com.brivano.android.mvc.group_chat.data_model.Message;
import com.brivano.android.mvc.group_chat_list.data_model.UserGroup;
import com.brivano.android.mvc.user.data_model.User;

import java.util.List;

import rx.Observable;

/**
 * Defines contract for the service behind the list of group conversations.
 */
public interface GroupChatConversationListService {

    /**
     * Returns observable for the groups {@code self} belongs to.
     */
    Observable<List<UserGroup>> getGroupsFor(User self);

    /**
     * Returns observable for the last message of the group {@code guid}, and for each later one.
     */
    Observable<Message> getLastMessageFor(String guid, Context context);

    /**
     * Returns the newest message of the group stored on this device, or null.
     */
    Message getLastMessageFromTable(String guid, Context context);

    /**
     * Returns the number of the group's unread messages from other members.
     */
    int getUnreadMessageCount(Context context, String guid);

    /**
     * Marks the group's stored messages read.
     */
    void resetUnreadMessageCount(Context context, String guid);
}
