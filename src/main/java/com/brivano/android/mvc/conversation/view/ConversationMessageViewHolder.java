/*
 * Wraps one ConversationMessageView in a RecyclerView holder and fixes its direction when it is
 * created. bind() then forwards only the message, the conversation status and the selection list
 * to display().
 */
package com.brivano.android.mvc.conversation.view;

import android.support.v7.widget.RecyclerView;

import com.brivano.android.mvc.conversation.data_model.Message;

import java.util.ArrayList;

class ConversationMessageViewHolder extends RecyclerView.ViewHolder {

    private final ConversationMessageView conversationMessageView;
    private boolean isOutgoing;

    /**
     * isOutgoing is set once here, so the adapter must create separate holders for each direction.
     */
    public ConversationMessageViewHolder(ConversationMessageView conversationMessageView, boolean isOutgoing) {

        super(conversationMessageView);

        this.conversationMessageView = conversationMessageView;
        this.isOutgoing = isOutgoing;
    }

    public void bind(Message message, String messageStatus,ArrayList<Message> multiselect_list){
        conversationMessageView.display(message, isOutgoing,messageStatus,multiselect_list);
    }
}
