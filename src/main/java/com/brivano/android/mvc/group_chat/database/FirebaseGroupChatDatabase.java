/*
 * Backs group chat with two stores: the Firebase node PROD/group_chat, keyed by group guid, for
 * live streams, sending and group details, and a local table reached through GroupMessagesDao for
 * stored history. Live reads go through FirebaseObservableListeners, with mapper functions that
 * turn snapshots into Message, Chat or GroupChat. The two history-paging methods share the static
 * offset in FetchOffset: the Next variant moves it back one page, and the plain variant reads at
 * it. Each local-table call builds its own DAO from the supplied Context, and sending takes the
 * group guid from ViewSession.
 */
package com.brivano.android.mvc.group_chat.database;

import android.content.Context;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.brivano.android.mvc.Constants;
import com.brivano.android.mvc.group_chat.data_model.Chat;
import com.brivano.android.mvc.group_chat.data_model.GroupChat;
import com.brivano.android.mvc.group_chat.data_model.Message;
import com.brivano.android.mvc.group_chat.view.ViewSession;
import com.brivano.android.mvc.group_chat_list.database.GroupMessagesDao;
import com.brivano.android.mvc.rx.FirebaseObservableListeners;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Func1;

public class FirebaseGroupChatDatabase implements  GroupChatDatabase{

    /**
     * Both message listeners limit their query to the newest 1000 children of a group's messages
     * node.
     */
    private final static int DEFAULT_LIMIT = 1000;

    private final FirebaseObservableListeners firebaseObservableListeners;
    /**
     * Root reference for all groups; each child is a group guid that holds a messages list and an
     * image value.
     */
    private final DatabaseReference globalMessages;

    public FirebaseGroupChatDatabase(FirebaseDatabase firebaseDatabase,
                                     FirebaseObservableListeners firebaseObservableListeners) {
        this.globalMessages = firebaseDatabase.getReference("PROD/group_chat");
        this.firebaseObservableListeners = firebaseObservableListeners;
    }

    @Override
    public Observable<Message> observeAddMessage(String guid, Context context) {
        // Maps each child-added event from the group's newest 1000 messages into a Message.
        return firebaseObservableListeners.listenToAddChildEvents(globalMessages.child(guid).child("messages").limitToLast(DEFAULT_LIMIT), toMessage());
    }

    @Override
    public Observable<Chat> observeChat(String guid) {
        // Reads the same 1000-message range once and maps the whole snapshot into one Chat.
        return firebaseObservableListeners.listenToSingleValueEvents(globalMessages.child(guid).child("messages").limitToLast(DEFAULT_LIMIT), toChat());
    }

    /**
     * Maps the whole group node to a GroupChat and attaches the caller's guidKey to it; null when
     * the node does not exist (getGroupChat then emits nothing).
     */
    private Func1<DataSnapshot, GroupChat> toGroupChat(final String guidKey){
        return new Func1<DataSnapshot, GroupChat>() {
            @Override
            public GroupChat call(DataSnapshot dataSnapshot) {
                GroupChat groupChat = dataSnapshot.getValue(GroupChat.class);
                if (groupChat != null) {
                    groupChat.setUser_group_key(guidKey);
                }
                return groupChat;
            }
        };
    }

    private Func1<DataSnapshot, Chat> toChat() {
        return new Func1<DataSnapshot, Chat>() {
            @Override
            public Chat call(DataSnapshot dataSnapshot) {
                // Each child of the messages node becomes a Message; the list is then ordered by
                // Chat.sortedByDate rather than by Firebase key order.
                Iterable<DataSnapshot> snapshotMessages = dataSnapshot.getChildren();
                List<Message> messages = new ArrayList<>();
                for (DataSnapshot snapshotMessage: snapshotMessages) {
                    Message message = snapshotMessage.getValue(Message.class);
                    messages.add(message);
                }
                return new Chat(messages).sortedByDate();
            }
        };
    }

    private Func1<DataSnapshot, Message> toMessage() {
        return new Func1<DataSnapshot, Message>() {
            @Override
            public Message call(DataSnapshot dataSnapshot) {
                return dataSnapshot.getValue(Message.class);
            }
        };
    }

    @Override
    public void sendMessage(Message message) {
        // The target group comes from ViewSession.getGuid(), so the session guid must already be
        // set; push() creates a new unique child key for each message.
        globalMessages.child(ViewSession.getGuid())
                .child("messages")
                .push().setValue(message.toHashMap());
    }

    // Pages backwards through the stored messages, 12 at a time
    @Override
    public List<Message> syncMessagesFromTableNext(String guid, Context context) {
        // Example with a page size of 12: an offset of 30 gives position 18, limit 12, and stores
        // 18. An offset of 5 clamps the position to 0 with limit 5, so only the rows before the
        // old offset are returned. At offset 0 the limit becomes 0.
        int currentOffset = FetchOffset.getCurrentOffset();
        int currentPosition = currentOffset - Constants.CHAT_LOAD_OFFSET;
        if (currentPosition < 0){
            currentPosition = 0;
        }
        // The offset is stored before the query runs, so it has already moved even if the DAO call
        // throws.
        FetchOffset.setCurrentOffset(currentPosition);
        int limit = Constants.CHAT_LOAD_OFFSET;
        if (currentPosition == 0){
            limit = currentOffset;
        }
        GroupMessagesDao groupMessagesDao = new GroupMessagesDao(context);
        return groupMessagesDao.getMessagesByGuidNext(guid, limit, currentPosition);
    }

    @Override
    public List<Message> syncMessagesFromTable(String guid, Context context) {
        // Reads one page at the current offset without moving it; the offset starts at 0 unless
        // some caller has set it.
        int currentPosition = FetchOffset.getCurrentOffset();
        GroupMessagesDao groupMessagesDao = new GroupMessagesDao(context);
        return groupMessagesDao.getMessagesByGuid(guid, Constants.CHAT_LOAD_OFFSET, currentPosition);
    }

    @Override
    public boolean isMessageExist(String messageId, Context context) {
        GroupMessagesDao groupMessagesDao = new GroupMessagesDao(context);
        return groupMessagesDao.isMessageExist(messageId);
    }

    @Override
    public void insertMessageToTable(Message message, Context context) {
        GroupMessagesDao groupMessagesDao = new GroupMessagesDao(context);
        groupMessagesDao.insertMessage(message);
    }

    @Override
    public Message getLastMessageFromTable(String guid, Context context) {
        GroupMessagesDao groupMessagesDao = new GroupMessagesDao(context);
        return groupMessagesDao.getLastMessageFor(guid);
    }

    @Override
    public Observable<GroupChat> getGroupChat(String guid, String guidKey, Context context) {
        // Uses a value listener on the whole group node and drops the null that toGroupChat
        // returns when the node does not exist.
        return firebaseObservableListeners.listenToValueEvents(globalMessages.child(guid), toGroupChat(guidKey))
                .filter(new Func1<GroupChat, Boolean>() {
                    @Override
                    public Boolean call(GroupChat groupChat) {
                        return groupChat != null;
                    }
                });
    }

    @Override
    public void setGroupImage(String guid, String image) {
        // Overwrites the group's image value directly; the write's completion is not awaited.
        globalMessages.child(guid).child("image").setValue(image);
    }

}
