/*
 * Wraps one GroupChatMessageView for a RecyclerView and fixes its direction at construction; bind
 * forwards each message to display with that stored flag.
 */
package com.brivano.android.mvc.group_chat.view;

import android.support.v7.widget.RecyclerView;

import com.brivano.android.mvc.group_chat.data_model.Message;
import com.brivano.android.mvc.user.data_model.User;

import java.util.ArrayList;

class GroupChatMessageViewHolder extends RecyclerView.ViewHolder
{
    private final GroupChatMessageView groupChatMessageView;
    /**
     * Set once per holder, so a holder renders either only outgoing or only incoming rows.
     */
    private boolean isOutgoing;

    public GroupChatMessageViewHolder(GroupChatMessageView messageView, boolean isOutgoing)
    {
        super(messageView);
        this.groupChatMessageView = messageView;
        this.isOutgoing = isOutgoing;
    }

    public void bind(User user, Message message, ArrayList<Message> multiselect_list)
    {
        groupChatMessageView.display(user, message, isOutgoing,multiselect_list);
    }
}
