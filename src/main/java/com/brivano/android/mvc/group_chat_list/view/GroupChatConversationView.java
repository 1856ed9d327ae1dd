package com.brivano.android.mvc.group_chat_list.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivano.android.R;
import com.brivano.android.mvc.Utils;
import com.brivano.android.mvc.group_chat_list.data_model.GroupChatConversation;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * One row of the group list: the group's picture and name, its last message with its time, and
 * the number of unread messages.
 */
public class GroupChatConversationView extends LinearLayout {

    /**
     * Needed for inflation from XML; display() then finds its child views by id.
     */
    public GroupChatConversationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Call only after the layout is inflated, because every child is found with findViewById on
     * each call.
     */
    public void display(GroupChatConversation conversation) {
        // A null name becomes "" so both the name label and the avatar fallback below get a
        // non-null string.
        String name = conversation.getName() == null ? "" : conversation.getName();
        ((TextView) findViewById(R.id.conversation_name)).setText(name);
        ((TextView) findViewById(R.id.conversation_message)).setText(conversation.getMessage());
        ((TextView) findViewById(R.id.conversation_time)).setText(Utils.getTimestamp(conversation.getTimestamp()));
        TextView unread = (TextView) findViewById(R.id.conversation_unread);
        unread.setText(String.valueOf(conversation.getUnreadCount()));
        // A count of zero or less hides the badge with GONE, which also frees its space. The text
        // is still set first, so the badge is current whenever it is shown.
        unread.setVisibility(conversation.getUnreadCount() > 0 ? View.VISIBLE : View.GONE);
        // Passes the name, image and uid on, so the helper can fall back to a group avatar when
        // there is no image.
        Utils.loadImageElseGroupAvatar(name, conversation.getImage(), conversation.getUid(),
                (CircleImageView) findViewById(R.id.conversation_image), getContext());
    }
}
