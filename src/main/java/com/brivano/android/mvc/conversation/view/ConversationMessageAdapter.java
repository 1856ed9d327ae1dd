package com.brivano.android.mvc.conversation.view;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brivano.android.R;
import com.brivano.android.mvc.Constants;
import com.brivano.android.mvc.Utils;
import com.brivano.android.mvc.conversation.data_model.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter for one-to-one chat messages, kept in time order. A view type is the
 * direction plus the message kind (text, 1 to 3 pictures, album photo comment), so a holder is only
 * ever rebound to a message of its own kind.
 */
public class ConversationMessageAdapter extends RecyclerView.Adapter<ConversationMessageViewHolder> {

    private static final int VIEW_TYPE_OUTGOING = 10;
    private static final int KIND_TEXT = 0;
    private static final int KIND_PHOTO_COMMENT = 5;

    private final LayoutInflater inflater;
    private final String self;
    private final List<Message> messages = new ArrayList<>();
    private final ArrayList<Message> multiselect_list = new ArrayList<>();

    ConversationMessageAdapter(LayoutInflater inflater, String self) {
        this.inflater = inflater;
        this.self = self;
    }

    /**
     * Inserts the message after every message with an earlier or equal timestamp. A message that
     * is already shown (same text and timestamp) is not added again.
     */
    public void add(Message message) {
        if (messages.contains(message)) {
            return;
        }
        int position = messages.size();
        while (position > 0 && messages.get(position - 1).getTimestamp().compareTo(message.getTimestamp()) > 0) {
            position--;
        }
        messages.add(position, message);
        notifyDataSetChanged();
    }

    public void markOutgoingRead() {
        for (Message message : messages) {
            if (self.equals(message.getSender())) {
                message.setMessageStatus(Constants.FIREBASE_CHAT_MESSAGE_STATUS_READ);
            }
        }
        notifyDataSetChanged();
    }

    public void removeAllChat() {
        messages.clear();
        notifyDataSetChanged();
    }

    @Override
    public ConversationMessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        boolean isOutgoing = viewType >= VIEW_TYPE_OUTGOING;
        int kind = viewType % VIEW_TYPE_OUTGOING;
        ConversationMessageView messageView = (ConversationMessageView) inflater.inflate(isOutgoing
                ? R.layout.conversation_message_item_sender_view
                : R.layout.conversation_message_item_destination_view, parent, false);
        // Both bubble layouts hold the views of every kind; those this kind never fills are hidden.
        boolean isPicture = kind >= 1 && kind <= 3;
        setVisible(messageView, R.id.msg_pictures, isPicture);
        setVisible(messageView, R.id.msg_picture_item_2, kind >= 2);
        setVisible(messageView, R.id.msg_picture_item_3, kind >= 3);
        setVisible(messageView, R.id.message_header, isPicture);
        setVisible(messageView, R.id.selected_photo_comment, kind == KIND_PHOTO_COMMENT);
        setVisible(messageView, R.id.message, !isPicture);
        setVisible(messageView, R.id.chat_company_reply_author, kind == KIND_TEXT);
        return new ConversationMessageViewHolder(messageView, isOutgoing);
    }

    private void setVisible(View parent, int id, boolean visible) {
        View view = parent.findViewById(id);
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onBindViewHolder(ConversationMessageViewHolder holder, int position) {
        Message message = messages.get(position);
        holder.bind(message, message.getMessageStatus(), multiselect_list);
        // The date shows above the first message of each day.
        boolean newDay = position == 0
                || !Utils.getDate(messages.get(position - 1).getTimestamp()).equals(Utils.getDate(message.getTimestamp()));
        setVisible(holder.itemView, R.id.dateTextView, newDay);
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public int getItemViewType(int position) {
        Message message = messages.get(position);
        String messageType = message.getMessageType();
        int kind = KIND_TEXT;
        if (Constants.MESSAGE_TYPE_IMAGE_1ITEM.equals(messageType) || Constants.MESSAGE_TYPE_IMAGE_2ITEM.equals(messageType) || Constants.MESSAGE_TYPE_IMAGE_3ITEM.equals(messageType)) {
            kind = Integer.parseInt(messageType);
        } else if (Constants.MESSAGE_TYPE_ALBUM_PHOTO_COMMENT.equals(messageType)) {
            kind = KIND_PHOTO_COMMENT;
        }
        return self.equals(message.getSender()) ? VIEW_TYPE_OUTGOING + kind : kind;
    }
}
