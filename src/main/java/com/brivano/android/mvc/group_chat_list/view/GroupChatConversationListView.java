/*
 * Vertical LinearLayout that hosts the group conversation RecyclerView and implements the
 * displayer contract by delegating to its adapter. The adapter is built in the constructor and
 * wired to the RecyclerView once the merge layout is inflated. addToDisplay checks notification
 * messages that contain "left": the row is removed when the current account left, and added
 * otherwise. initFromLocalDb rebuilds one conversation per stored group from its newest message
 * and unread count, and passes each one through addToDisplay.
 */
package com.brivano.android.mvc.group_chat_list.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.brivano.android.R;
import com.brivano.android.account.AccountSession;
import com.brivano.android.model.Account;
import com.brivano.android.mvc.Constants;
import com.brivano.android.mvc.Dependencies;
import com.brivano.android.mvc.group_chat.data_model.Message;
import com.brivano.android.mvc.group_chat_list.data_model.GroupChatConversation;
import com.brivano.android.mvc.group_chat_list.data_model.GroupChatConversations;
import com.brivano.android.mvc.group_chat_list.database.GroupMessagesDao;
import com.brivano.android.mvc.group_chat_list.service.GroupChatConversationListService;
import com.brivano.android.ui.chatlist.ChatListMainSession;

import java.util.List;

public class GroupChatConversationListView extends LinearLayout implements GroupChatConversationListDisplayer {
    private final GroupChatConversationListAdapter conversationListAdapter;
    private String TAG = "sampleapp";
    private GroupChatConversationListDisplayer.GroupChatConversationInteractionListener conversationInteractionListener;
    private Toolbar toolbar;
    /**
     * Kept to read the current account from AccountSession in addToDisplay and initFromLocalDb.
     */
    private Context context;

    public GroupChatConversationListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setOrientation(LinearLayout.VERTICAL);
        // The adapter exists from construction, so display and attach can be called before
        // onFinishInflate has connected it to the RecyclerView.
        conversationListAdapter = new GroupChatConversationListAdapter(LayoutInflater.from(context));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Inflates the merge layout's children straight into this LinearLayout; the RecyclerView
        // can only be found by id after this call.
        View.inflate(getContext(), R.layout.merge_conversation_list_view, this);

        RecyclerView conversations = (RecyclerView) findViewById(R.id.conversationsRecyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        conversations.setLayoutManager(layoutManager);
        conversations.setAdapter(conversationListAdapter);
    }

    @Override
    public void display(GroupChatConversations conversations) {
        conversationListAdapter.update(conversations);
    }

    @Override
    public void addToDisplay(GroupChatConversation conversation) {

        Account account = AccountSession.getAccount(context);
        String uid = account.getAccountId();
        String message = conversation.getMessage();
        // The "left" test is a case-sensitive substring search on the message text, and it runs
        // only when the type matches the notification constant, ignoring case.
        if (conversation.getMessageType().equalsIgnoreCase(Constants.MESSAGE_TYPE_NOTIFICATION) && message.indexOf("left") != -1) {
            // Group left message
            if (conversation.getUserUid().equalsIgnoreCase(uid)) {
                conversationListAdapter.remove(conversation);
            } else {
                conversationListAdapter.add(conversation);
            }
        } else {
            conversationListAdapter.add(conversation);
        }

        // Runs after every add or remove, including each item added during initFromLocalDb.
        ChatListMainSession.getMainListFocusListener().requestFocus(1);
    }

    @Override
    public void attach(GroupChatConversationListDisplayer.GroupChatConversationInteractionListener conversationInteractionListener) {
        this.conversationInteractionListener = conversationInteractionListener;
        conversationListAdapter.attach(conversationInteractionListener);
    }

    @Override
    public void detach(GroupChatConversationListDisplayer.GroupChatConversationInteractionListener conversationInteractionListener) {
        conversationListAdapter.detach(conversationInteractionListener);
        this.conversationInteractionListener = null;
    }

    /**
     * Each group is added one at a time through addToDisplay, so the list is re-sorted and fully
     * refreshed once per stored group. Left notifications are filtered here just as they are for
     * live updates.
     */
    public void initFromLocalDb() {
        GroupChatConversationListService conversationListService = Dependencies.INSTANCE.getGroupChatConversationListService();
        List<GroupChatConversation> userList = new GroupMessagesDao(context).getAllMessageUserList();
        String selfUid = AccountSession.getAccount(context).getAccountId();
        for (GroupChatConversation item : userList) {
            Message lastMessage = conversationListService.getLastMessageFromTable(item.getUid(), context);
            // The unread count is looked up by the newest message's guid, not by the group's uid.
            String guid = lastMessage.getGuid();
            int unreadMessageCount = conversationListService.getUnreadMessageCount(context, guid);
            GroupChatConversation conversation = new GroupChatConversation(
                    item.getUid(),
                    lastMessage.getUid(),
                    lastMessage.getUid(),
                    item.getName(),
                    item.getImage(),
                    lastMessage.getText(),
                    lastMessage.getTimestamp(),
                    unreadMessageCount,
                    lastMessage.getMessageType()
            );
            addToDisplay(conversation);
        }
    }
}
