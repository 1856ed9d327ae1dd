/*
 * Backs a RecyclerView with a GroupChatConversations list that is re-sorted by date after every
 * change. The list can be replaced through update, or changed one item at a time through add and
 * remove; each path ends with notifyDataSetChanged, so all rows are rebound. Each bound row gets
 * the shared clickListener, which forwards a tapped conversation to whichever interaction listener
 * was set through attach.
 */
package com.brivano.android.mvc.group_chat_list.view;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.brivano.android.R;
import com.brivano.android.mvc.group_chat_list.data_model.GroupChatConversation;
import com.brivano.android.mvc.group_chat_list.data_model.GroupChatConversations;

import java.util.ArrayList;

public class GroupChatConversationListAdapter extends RecyclerView.Adapter<GroupChatConversationViewHolder> {

    /**
     * Starts as an empty list, so getItemCount is 0 and no row is bound before the first update or
     * add.
     */
    private GroupChatConversations conversations = new GroupChatConversations(new ArrayList<GroupChatConversation>());
    private final LayoutInflater inflater;
    private GroupChatConversationListDisplayer.GroupChatConversationInteractionListener conversationInteractionListener;

    GroupChatConversationListAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    public void update(GroupChatConversations conversations) {
        // The field is reassigned to the result of sortedByDate rather than kept as passed in, so
        // row positions follow date order and not the caller's order.
        this.conversations = conversations.sortedByDate();
        notifyDataSetChanged();
    }

    public void add(GroupChatConversation conversation) {
        conversations.add(conversation);
        // Sorting again after the insert keeps positions in date order; a new conversation lands
        // by its date, not at the end.
        conversations = conversations.sortedByDate();
        notifyDataSetChanged();
    }

    public void remove(GroupChatConversation conversation) {
        conversations.remove(conversation);
        conversations = conversations.sortedByDate();
        notifyDataSetChanged();
    }

    @Override
    public GroupChatConversationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GroupChatConversationViewHolder((GroupChatConversationView) inflater.inflate(R.layout.group_chat_item_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(GroupChatConversationViewHolder holder, int position) {
        // Every row gets the same clickListener instance, so attaching a new listener later takes
        // effect for rows already on screen.
        holder.bind(conversations.getConversationAt(position), clickListener);
    }

    @Override
    public int getItemCount() {
        return conversations.size();
    }

    @Override
    public long getItemId(int position) {
        // Row ids follow the conversation's hashCode, so conversations that hash alike report the
        // same id.
        return conversations.getConversationAt(position).hashCode();
    }

    /**
     * Forwards each selection to the listener last set through attach, which it reads at click
     * time.
     */
    private final GroupChatConversationViewHolder.ConversationSelectionListener clickListener = new GroupChatConversationViewHolder.ConversationSelectionListener() {
        @Override
        public void onConversationSelected(GroupChatConversation conversation) {
            conversationInteractionListener.onConversationSelected(conversation);
        }
    };

    public void attach(GroupChatConversationListDisplayer.GroupChatConversationInteractionListener conversationInteractionListener) {
        this.conversationInteractionListener = conversationInteractionListener;
    }

    public void detach(GroupChatConversationListDisplayer.GroupChatConversationInteractionListener conversationInteractionListener) {
        // The argument is not compared with the stored listener; whatever listener is stored is
        // cleared.
        this.conversationInteractionListener = null;
    }
}
