/*
 * Feeds a RecyclerView with the messages of a Chat, choosing one of thirteen row layouts per
 * message. update replaces the whole chat and registers its users; add registers one sender and
 * appends one message. Both reset the current user and trigger a full refresh. getItemViewType
 * classifies each row by whether its uid is the current user's, by message type, by picture count
 * and by whether its date differs from the previous row's. onCreateViewHolder maps that type to a
 * layout and a direction flag, and onBindViewHolder binds the message with its sender and the
 * shared multiselect list. Typing reads user, which only update and add set.
 */
package com.brivano.android.mvc.group_chat.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.brivano.android.R;
import com.brivano.android.mvc.Constants;
import com.brivano.android.mvc.Utils;
import com.brivano.android.mvc.analytics.DeveloperError;
import com.brivano.android.mvc.group_chat.data_model.Chat;
import com.brivano.android.mvc.group_chat.data_model.Message;
import com.brivano.android.mvc.user.data_model.User;
import com.brivano.android.mvc.user.data_model.Users;

import java.util.ArrayList;

public class GroupChatMessageAdapter extends RecyclerView.Adapter<GroupChatMessageViewHolder> {
    private static final String TAG = "fb";
    private final LayoutInflater inflater;
    /**
     * In getItemViewType, the OUTGOING types mark messages whose uid is the current user's, and
     * the INCOMING types mark all other messages. onCreateViewHolder pairs them with isOutgoing
     * true and false respectively.
     */
    private static final int VIEW_TYPE_MESSAGE_INCOMING = 0;
    private static final int VIEW_TYPE_MESSAGE_OUTGOING = 1;
    private static final int VIEW_TYPE_MESSAGE_INCOMING_OTHER_DATE = 3;
    private static final int VIEW_TYPE_MESSAGE_OUTGOING_OTHER_DATE = 4;
    private static final int VIEW_TYPE_MESSAGE_OUTGOING_IMAGE_1ITEM = 5;
    private static final int VIEW_TYPE_MESSAGE_OUTGOING_IMAGE_2ITEM = 6;
    private static final int VIEW_TYPE_MESSAGE_OUTGOING_IMAGE_3ITEM = 7;
    private static final int VIEW_TYPE_MESSAGE_INCOMING_IMAGE_1ITEM = 8;
    private static final int VIEW_TYPE_MESSAGE_INCOMING_IMAGE_2ITEM = 9;
    private static final int VIEW_TYPE_MESSAGE_INCOMING_IMAGE_3ITEM = 10;
    private static final int VIEW_TYPE_MESSAGE_NOTIFICATION = 11;
    private static final int VIEW_TYPE_OUTGOING_ALBUM_PHOTO_COMMENT = 12;
    private static final int VIEW_TYPE_INCOMING_ALBUM_PHOTO_COMMENT = 13;

    /**
     * Starts empty, so getItemCount returns 0 before the first update. update replaces this
     * object, while add and removeAllChat change it in place.
     */
    private Chat chat = new Chat(new ArrayList<Message>());
    private User user;
    private String self;
    /**
     * Owned by the caller and handed to every bound view holder, so selections made there are
     * visible to whoever passed the list in.
     */
    public ArrayList<Message> multiselect_list;

    GroupChatMessageAdapter(LayoutInflater inflater, ArrayList<Message> multiselect_list) {
        this.inflater = inflater;
        // Stable ids come from getItemId, so each message's timestamp must yield a distinct
        // number.
        setHasStableIds(true);
        this.multiselect_list = multiselect_list;
    }

    public Chat getChat() {
        return chat;
    }


    public void update(Chat chat, Users users, User user) {

        this.chat = chat;
        // Adds every user to the new chat so onBindViewHolder can find each message's sender; a
        // message whose uid matches none of them is not bound.
        for (User u : users.getUsers()) {
            this.chat.addUser(u);
        }
        this.user = user;

        notifyDataSetChanged();
    }

    public void removeAllChat() {
        // Clears the messages without notifying the adapter, so the caller must trigger a refresh
        // afterwards.
        chat.clearAllMessages();

    }

    /**
     * Registers the sender before adding the message, so the new row can find its sender when it
     * is bound; the current user is reset on every call.
     */
    public void add(Message message, User sender, User user, Context context, boolean fromserver, boolean offsetload) {

        this.chat.addUser(sender);
        this.user = user;
        this.chat.addMessage(message, context, fromserver, offsetload);

        notifyDataSetChanged();

    }

    @Override
    public GroupChatMessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        GroupChatMessageView messageView;
        boolean isOutgoing;
        if (viewType == VIEW_TYPE_MESSAGE_INCOMING) {
            isOutgoing = false;
            messageView = (GroupChatMessageView) inflater.inflate(R.layout.group_chat_message_item_destination_view, parent, false);
        } else if (viewType == VIEW_TYPE_MESSAGE_OUTGOING) {
            isOutgoing = true;
            messageView = (GroupChatMessageView) inflater.inflate(R.layout.group_chat_message_item_sender_view, parent, false);
        } else if (viewType == VIEW_TYPE_MESSAGE_INCOMING_OTHER_DATE) {
            isOutgoing = false;
            messageView = (GroupChatMessageView) inflater.inflate(R.layout.group_chat_message_item_destination_other_date_view, parent, false);
        } else if (viewType == VIEW_TYPE_MESSAGE_OUTGOING_OTHER_DATE) {
            isOutgoing = true;
            messageView = (GroupChatMessageView) inflater.inflate(R.layout.group_chat_message_item_sender_other_date_view, parent, false);
        } else if (viewType == VIEW_TYPE_MESSAGE_OUTGOING_IMAGE_1ITEM) {
            isOutgoing = true;
            messageView = (GroupChatMessageView) inflater.inflate(R.layout.group_chat_message_item_outgoing_sender_image_1item_view, parent, false);
        } else if (viewType == VIEW_TYPE_MESSAGE_OUTGOING_IMAGE_2ITEM) {
            isOutgoing = true;
            messageView = (GroupChatMessageView) inflater.inflate(R.layout.group_chat_message_item_outgoing_sender_image_2item_view, parent, false);
        } else if (viewType == VIEW_TYPE_MESSAGE_OUTGOING_IMAGE_3ITEM) {
            isOutgoing = true;
            messageView = (GroupChatMessageView) inflater.inflate(R.layout.group_chat_message_item_outgoing_sender_image_3item_view, parent, false);
        } else if (viewType == VIEW_TYPE_MESSAGE_INCOMING_IMAGE_1ITEM) {
            isOutgoing = false;
            messageView = (GroupChatMessageView) inflater.inflate(R.layout.group_chat_message_item_incoming_sender_image_1item_view, parent, false);
        } else if (viewType == VIEW_TYPE_MESSAGE_INCOMING_IMAGE_2ITEM) {
            isOutgoing = false;
            messageView = (GroupChatMessageView) inflater.inflate(R.layout.group_chat_message_item_incoming_sender_image_2item_view, parent, false);
        } else if (viewType == VIEW_TYPE_MESSAGE_INCOMING_IMAGE_3ITEM) {
            isOutgoing = false;
            messageView = (GroupChatMessageView) inflater.inflate(R.layout.group_chat_message_item_incoming_sender_image_3item_view, parent, false);
        } else if (viewType == VIEW_TYPE_MESSAGE_NOTIFICATION) {
            messageView = (GroupChatMessageView) inflater.inflate(R.layout.group_chat_message_item_notification, parent, false);
            isOutgoing = false;
        } else if (viewType == VIEW_TYPE_OUTGOING_ALBUM_PHOTO_COMMENT) {
            isOutgoing = true;
            messageView = (GroupChatMessageView) inflater.inflate(R.layout.group_chat_comment_album_photo_outgoing_view, parent, false);
        } else if (viewType == VIEW_TYPE_INCOMING_ALBUM_PHOTO_COMMENT) {
            isOutgoing = false;
            messageView = (GroupChatMessageView) inflater.inflate(R.layout.group_chat_comment_album_photo_incoming_view, parent, false);
        } else {
            // Reached only for a type that getItemViewType never returns, such as 2; it stops with
            // a DeveloperError rather than binding an unknown layout.
            throw new DeveloperError("chat message error");
        }

        return new GroupChatMessageViewHolder(messageView, isOutgoing);
    }

    @Override
    public void onBindViewHolder(GroupChatMessageViewHolder holder, int position) {
        Message message = chat.get(position);
        // A message whose sender is not in the chat is left unbound, so a recycled holder keeps
        // what it last displayed.
        if(chat.getUser(message.getUid()) != null){
            holder.bind(chat.getUser(message.getUid()), message, multiselect_list);
        }
    }

    @Override
    public int getItemCount() {
        return chat.size();
    }

    @Override
    public long getItemId(int position) {
        // Strips every "/" from the timestamp and parses the rest as a long: "12/34/56" gives
        // 123456, and any other non-digit character makes parseLong throw.
        return Long.parseLong(chat.get(position).getTimestamp().replace("/", ""));
    }

    @Override
    public int getItemViewType(int position) {
        // Starts as VIEW_TYPE_MESSAGE_INCOMING (0), which is kept only if no later rule assigns a
        // type.
        int type = VIEW_TYPE_MESSAGE_INCOMING;
        try{

            // Compares the previous row's date with this row's date using their first three
            // "/"-separated parts. If a date has fewer parts, format[2] throws
            // ArrayIndexOutOfBoundsException and the catch types the row as a new date.
            String[] format = Utils.getDate(chat.get(position - 1).getTimestamp()).split("/");
            String[] format2 = Utils.getDate(chat.get(position).getTimestamp()).split("/");

            String date1 = format[0]+format[1]+format[2];
            String date2 = format2[0]+format2[1]+format2[2];

            if (!date1.equals(date2)) {

                if (chat.get(position).getUid().equals(user.getUid())) { //sender

                    type = VIEW_TYPE_MESSAGE_OUTGOING_OTHER_DATE;

                } else {

                    type = VIEW_TYPE_MESSAGE_INCOMING_OTHER_DATE;

                }
            }


        }catch(ArrayIndexOutOfBoundsException e){
            if (chat.get(position).getUid().equals(user.getUid())) { //sender
                type = VIEW_TYPE_MESSAGE_OUTGOING_OTHER_DATE;
            } else {
                type = VIEW_TYPE_MESSAGE_INCOMING_OTHER_DATE;
            }
        }
        // This block overwrites the date-based choice for text messages, album comments and
        // messages with 1 to 3 pictures. An OTHER_DATE type survives only for a message that is
        // neither text nor an album comment and whose picture count is outside 1 to 3. For
        // example, an outgoing text message on a new day still ends as VIEW_TYPE_MESSAGE_OUTGOING.
        if (chat.get(position).getUid().equals(user.getUid())) {

            if(chat.get(position).getMessageType().equalsIgnoreCase(Constants.MESSAGE_TYPE_TEXT)){

                type = VIEW_TYPE_MESSAGE_OUTGOING;

            }else if(chat.get(position).getMessageType().equalsIgnoreCase(Constants.MESSAGE_TYPE_ALBUM_PHOTO_COMMENT)){

                type = VIEW_TYPE_OUTGOING_ALBUM_PHOTO_COMMENT;

            }else{

                // A picture count of 0 or above 3 matches no case, so type keeps its earlier
                // value.
                int picSize = chat.get(position).getPictureSize();
                switch (picSize){
                    case 1:
                        type = VIEW_TYPE_MESSAGE_OUTGOING_IMAGE_1ITEM;
                        break;
                    case 2:
                        type = VIEW_TYPE_MESSAGE_OUTGOING_IMAGE_2ITEM;
                        break;
                    case 3:
                        type = VIEW_TYPE_MESSAGE_OUTGOING_IMAGE_3ITEM;
                        break;

                }

            }



        } else {

            // Incoming rows follow the same rules, using the INCOMING types.
            if(chat.get(position).getMessageType().equalsIgnoreCase(Constants.MESSAGE_TYPE_TEXT)){

                type = VIEW_TYPE_MESSAGE_INCOMING;

            }else if(chat.get(position).getMessageType().equalsIgnoreCase(Constants.MESSAGE_TYPE_ALBUM_PHOTO_COMMENT)){

                type = VIEW_TYPE_INCOMING_ALBUM_PHOTO_COMMENT;

            }else{

                int picSize = chat.get(position).getPictureSize();
                switch (picSize){
                    case 1:
                        type = VIEW_TYPE_MESSAGE_INCOMING_IMAGE_1ITEM;
                        break;
                    case 2:
                        type = VIEW_TYPE_MESSAGE_INCOMING_IMAGE_2ITEM;
                        break;
                    case 3:
                        type = VIEW_TYPE_MESSAGE_INCOMING_IMAGE_3ITEM;
                        break;
                }



            }

        }

        // Checked last, so a notification always gets the notification layout whatever its sender,
        // date or picture count.
        if (chat.get(position).getMessageType().equalsIgnoreCase(Constants.MESSAGE_TYPE_NOTIFICATION)) {
            type = VIEW_TYPE_MESSAGE_NOTIFICATION;
        }
        return type;
    }

}
