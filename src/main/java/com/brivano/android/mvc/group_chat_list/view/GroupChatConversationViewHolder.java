/*
 * Holds one GroupChatConversationView row, shows a conversation in it and reports taps on the
 * whole row as a selection of that conversation.
 */
package com.brivano.android.mvc.group_chat_list.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.brivano.android.mvc.group_chat_list.data_model.GroupChatConversation;

public class GroupChatConversationViewHolder extends RecyclerView.ViewHolder {

    private final GroupChatConversationView groupChatConversationView;

    public GroupChatConversationViewHolder(GroupChatConversationView itemView) {
        super(itemView);
        groupChatConversationView = itemView;
    }

    /**
     * A new click listener is set on each bind, so a recycled row always reports the conversation
     * it currently shows and not one it showed earlier.
     */
    public void bind(final GroupChatConversation conversation, final ConversationSelectionListener listener) {
        groupChatConversationView.display(conversation);
        groupChatConversationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String imageUrl = conversation.getImage();
                listener.onConversationSelected(conversation);
            }
        });
    }

    public interface ConversationSelectionListener {
        void onConversationSelected(GroupChatConversation conversation);
    }
}
