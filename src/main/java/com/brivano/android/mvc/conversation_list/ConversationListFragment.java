/*
 * Lists the conversations stored on this device and keeps them current while shown. onResume
 * reloads the stored list and subscribes to the server's list of conversation partners, starting
 * one last-message listener per new partner. Each unseen message is stored through MessagesDao and
 * the list is rebuilt from storage. onPause drops every subscription and the set of listened
 * partners, so the next onResume subscribes afresh. Rows fetch the other user's name and picture
 * asynchronously, and a tap clears the unread count, fills ViewSession and opens PagerActivity on
 * the chat page.
 */
package com.brivano.android.mvc.conversation_list;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvoto.fotoAlbum.AlbumSession;
import com.brivano.android.R;
import com.brivano.android.account.AccountDao;
import com.brivano.android.account.AccountSession;
import com.brivano.android.mvc.Dependencies;
import com.brivano.android.mvc.Utils;
import com.brivano.android.mvc.conversation.data_model.Message;
import com.brivano.android.mvc.conversation.database.MessagesDao;
import com.brivano.android.mvc.conversation.view.PagerActivity;
import com.brivano.android.mvc.conversation.view.ViewSession;
import com.brivano.android.mvc.conversation_list.service.ConversationListService;
import com.brivano.android.mvc.user.data_model.User;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import de.hdodenhof.circleimageview.CircleImageView;
import rx.Subscription;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

/**
 * The Chats page of the main screen: the one-to-one conversations stored on this device, newest
 * first, each with its last message and unread count. While the page is shown, each message that
 * reaches one of the user's conversations on the server is stored and listed too. A tap opens that
 * conversation.
 */
public class ConversationListFragment extends Fragment {

    private final ConversationAdapter adapter = new ConversationAdapter();
    /**
     * Holds the partner-list and every last-message subscription; clear() in onPause unsubscribes
     * them all but leaves the container usable for the next onResume.
     */
    private final CompositeSubscription subscriptions = new CompositeSubscription();
    /**
     * Set.add returns false for an id already present, so each partner gets one listener even when
     * the partner list is emitted again; for example [a, b] followed by [a, b, c] starts a
     * listener only for c.
     */
    private final Set<String> listenedConversations = new HashSet<>();
    private TextView emptyView;
    /**
     * Own account id, set in onResume; rows use it to tell the other party from this user and to
     * build unread-count keys.
     */
    private String self;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_conversation_list, container, false);
        emptyView = (TextView) rootView.findViewById(R.id.conversations_empty);
        RecyclerView conversations = (RecyclerView) rootView.findViewById(R.id.conversationsRecyclerView);
        conversations.setLayoutManager(new LinearLayoutManager(getContext()));
        conversations.setAdapter(adapter);
        return rootView;
    }

    /**
     * Reloads on every return, so a conversation read or written meanwhile shows its new state.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Read before the stored list is loaded, since that query and every row bind use it.
        self = AccountSession.getAccount(getContext()).getAccountId();
        showStoredConversations();
        final User selfUser = new AccountDao(getContext()).getAccountUser();
        // Without a stored account user only the stored list is shown, with no live updates.
        if (selfUser != null) {
            subscriptions.add(Dependencies.INSTANCE.getConversationListService().getConversationsFor(selfUser).subscribe(new Action1<List<String>>() {
                @Override
                public void call(List<String> destinations) {
                    for (String destination : destinations) {
                        if (listenedConversations.add(destination)) {
                            listenToLastMessage(selfUser, destination);
                        }
                    }
                }
            }));
        }
    }

    /**
     * The open chat stores its own messages; the listeners run only while this page is shown.
     */
    @Override
    public void onPause() {
        subscriptions.clear();
        listenedConversations.clear();
        super.onPause();
    }

    private void showStoredConversations() {
        adapter.update(Dependencies.INSTANCE.getConversationListService().getLastMessagesFromTable(getContext(), self));
        // The empty label shows only when the stored query returns no conversations.
        emptyView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Stores each new last message of the conversation under the key ConversationReceiver checks,
     * unread until the chat shows it, and relists.
     */
    private void listenToLastMessage(User selfUser, String destination) {
        // Only the uid is filled in; the service receives no other details of the other user.
        User destinationUser = new User();
        destinationUser.setUid(destination);
        subscriptions.add(Dependencies.INSTANCE.getConversationListService().getLastMessageFor(selfUser, destinationUser, getContext()).subscribe(new Action1<Message>() {
            @Override
            public void call(Message message) {
                MessagesDao messagesDao = new MessagesDao(getContext());
                // Skips a message already stored, for example the same last message emitted again
                // after resubscribing, so it is neither inserted twice nor relisted.
                if (message != null && !messagesDao.isMessageExist(message.getSender() + "_" + message.getDestination() + "_" + message.getTimestamp())) {
                    messagesDao.insertMessage(message);
                    showStoredConversations();
                }
            }
        }));
    }

    private void openConversation(String destination, User user) {
        // Key "destination_self", the same one bind reads the unread count from, so the badge is
        // gone on return.
        Dependencies.INSTANCE.getConversationListService().resetUnreadMessageCount(getContext(), destination + "_" + self);
        AlbumSession.setOwner(false);
        ViewSession.setSelf(self);
        ViewSession.setDestination(destination);
        // user is null while the name lookup is pending or found nothing; ViewSession's name,
        // picture and phone number are then not set here.
        if (user != null) {
            ViewSession.setDestinationUserName(user.getName());
            ViewSession.setImage(user.getImage());
            ViewSession.setPhoneNumber(user.getPhonenumber());
        }
        Bundle bundle = new Bundle();
        bundle.putString("sender", self);
        bundle.putString("destination", destination);
        bundle.putInt("pagerIndex", 1);
        Intent intent = new Intent(getContext(), PagerActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private class ConversationAdapter extends RecyclerView.Adapter<ConversationViewHolder> {
        private List<Message> lastMessages = new ArrayList<>();

        void update(List<Message> lastMessages) {
            // Replaces the whole list and redraws every row.
            this.lastMessages = lastMessages;
            notifyDataSetChanged();
        }

        @Override
        public ConversationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ConversationViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.conversation_item_layout, parent, false));
        }

        @Override
        public void onBindViewHolder(ConversationViewHolder holder, int position) {
            holder.bind(lastMessages.get(position));
        }

        @Override
        public int getItemCount() {
            return lastMessages.size();
        }
    }

    private class ConversationViewHolder extends RecyclerView.ViewHolder {
        private final TextView name;
        private final TextView message;
        private final TextView time;
        private final TextView unread;
        private final CircleImageView image;
        /**
         * One user lookup per holder, unsubscribed when the holder is bound again so a slow reply
         * for an earlier row cannot overwrite a recycled one.
         */
        private Subscription userSubscription;
        private User user;

        ConversationViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.conversation_name);
            message = (TextView) itemView.findViewById(R.id.conversation_message);
            time = (TextView) itemView.findViewById(R.id.conversation_time);
            unread = (TextView) itemView.findViewById(R.id.conversation_unread);
            image = (CircleImageView) itemView.findViewById(R.id.conversation_image);
        }

        /**
         * Shows the message at once; the other user's name and picture follow from the server.
         */
        void bind(Message lastMessage) {
            // The other party: for self "u1" and a message from "u2" to "u1" this is "u2"; for a
            // message from "u1" to "u2" it is also "u2".
            final String destination = self.equals(lastMessage.getSender()) ? lastMessage.getDestination() : lastMessage.getSender();
            ConversationListService service = Dependencies.INSTANCE.getConversationListService();
            int unreadCount = service.getUnreadMessageCount(getContext(), destination + "_" + self);
            // The id stands in as the name until the lookup returns.
            name.setText(destination);
            message.setText(lastMessage.getMessage());
            time.setText(Utils.getTimestamp(lastMessage.getTimestamp()));
            unread.setText(String.valueOf(unreadCount));
            unread.setVisibility(unreadCount > 0 ? View.VISIBLE : View.GONE);
            Utils.loadImageElseUserAvatar(destination, null, destination, image, getContext());
            // Reset so a tap before the new lookup answers passes null instead of the previous
            // row's user.
            user = null;
            if (userSubscription != null) {
                userSubscription.unsubscribe();
            }
            // first() takes only the first emitted user, so a row updates at most once per bind.
            userSubscription = Dependencies.INSTANCE.getUserService().getUser(destination).first().subscribe(new Action1<User>() {
                @Override
                public void call(User found) {
                    // A reply without a name leaves the id and the default picture shown.
                    if (found == null || found.getName() == null) {
                        return;
                    }
                    user = found;
                    name.setText(found.getName());
                    Utils.loadImageElseUserAvatar(found.getName(), found.getImage(), destination, image, getContext());
                }
            });
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openConversation(destination, user);
                }
            });
        }
    }
}
