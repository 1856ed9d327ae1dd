/*
 * Builds the group list in two stages: the view first fills itself from the local database, then,
 * for a signed-in user, each group from getGroupsFor is read once from Firebase and joined with
 * every last message the service emits. All subscriptions live in one CompositeSubscription that
 * onDestroyView clears. Selecting a row marks the group read, stores its id, name and image in
 * ViewSession and opens GroupChatActivity on its chat page.
 */
package com.brivano.android.mvc.group_chat_list;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brivano.android.R;
import com.brivano.android.account.AccountDao;
import com.brivano.android.mvc.Dependencies;
import com.brivano.android.mvc.group_chat.data_model.GroupChat;
import com.brivano.android.mvc.group_chat.data_model.Message;
import com.brivano.android.mvc.group_chat.view.GroupChatActivity;
import com.brivano.android.mvc.group_chat.view.ViewSession;
import com.brivano.android.mvc.group_chat_list.data_model.GroupChatConversation;
import com.brivano.android.mvc.group_chat_list.data_model.UserGroup;
import com.brivano.android.mvc.group_chat_list.service.GroupChatConversationListService;
import com.brivano.android.mvc.group_chat_list.view.GroupChatConversationListDisplayer;
import com.brivano.android.mvc.group_chat_list.view.GroupChatConversationListView;
import com.brivano.android.mvc.user.data_model.User;

import java.util.List;

import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

/**
 * The Groups page of the main screen: the groups stored on this device, then each group of the
 * user as it comes from the server with its last message. A tap opens that group's chat.
 */
public class GroupChatListFragment extends Fragment {

    private GroupChatConversationListView conversationListView;
    /**
     * Holds the outer groups subscription and every nested one made in showGroup; clear()
     * unsubscribes them all and leaves the set usable if the view is created again.
     */
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    private final GroupChatConversationListDisplayer.GroupChatConversationInteractionListener listener =
            new GroupChatConversationListDisplayer.GroupChatConversationInteractionListener() {
                @Override
                public void onConversationSelected(GroupChatConversation conversation) {
                    // Marks the group's stored messages read before opening it.
                    Dependencies.INSTANCE.getGroupChatConversationListService()
                            .resetUnreadMessageCount(getContext(), conversation.getUid());
                    // GroupChatActivity reads the group from ViewSession because no guid extra is
                    // passed.
                    ViewSession.setGuid(conversation.getUid());
                    ViewSession.setGroupName(conversation.getName());
                    ViewSession.setImage(conversation.getImage());
                    Intent intent = new Intent(getContext(), GroupChatActivity.class);
                    Bundle bundle = new Bundle();
                    // Page 1 is the chat page of GroupChatActivity.
                    bundle.putInt("pagerIndex", 1);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout's root is the list view itself.
        conversationListView = (GroupChatConversationListView) inflater.inflate(R.layout.fragment_group_chat_list, container, false);
        conversationListView.attach(listener);
        // Local rows show before any network answer.
        conversationListView.initFromLocalDb();
        User self = new AccountDao(getContext()).getAccountUser();
        // With no stored account only the local rows are shown.
        if (self != null) {
            subscriptions.add(Dependencies.INSTANCE.getGroupChatConversationListService().getGroupsFor(self)
                    .subscribe(new Action1<List<UserGroup>>() {
                        @Override
                        public void call(List<UserGroup> userGroups) {
                            // Each emitted list starts a read for every group in it.
                            for (UserGroup userGroup : userGroups) {
                                showGroup(userGroup);
                            }
                        }
                    }));
        }
        return conversationListView;
    }

    /**
     * Reads the group, then shows it with each last message that arrives.
     */
    private void showGroup(final UserGroup userGroup) {
        subscriptions.add(Dependencies.INSTANCE.getGroupChatService()
                .getGroupChat(userGroup.getGuidVal(), userGroup.getGuidKey(), getContext()).first()
                .subscribe(new Action1<GroupChat>() {
                    @Override
                    public void call(final GroupChat groupChat) {
                        final GroupChatConversationListService service = Dependencies.INSTANCE.getGroupChatConversationListService();
                        // Nested subscription: each last message of the group produces a row.
                        subscriptions.add(service.getLastMessageFor(userGroup.getGuidVal(), getContext())
                                .subscribe(new Action1<Message>() {
                                    @Override
                                    public void call(Message message) {
                                        // The sender's uid fills both userUid and senderUid; the
                                        // unread count is read from the local database each time a
                                        // message arrives.
                                        conversationListView.addToDisplay(new GroupChatConversation(
                                                userGroup.getGuidVal(), message.getUid(), message.getUid(),
                                                groupChat.getGroup_name(), groupChat.getImage(), message.getText(),
                                                message.getTimestamp(),
                                                service.getUnreadMessageCount(getContext(), userGroup.getGuidVal()),
                                                message.getMessageType()));
                                    }
                                }));
                    }
                }));
    }

    @Override
    public void onDestroyView() {
        // Subscriptions are dropped before the listener is detached.
        subscriptions.clear();
        conversationListView.detach(listener);
        super.onDestroyView();
    }
}
