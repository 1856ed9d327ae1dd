/*
 * Bridges 1:1 chat between Firebase and the local MessagesDao. Firebase paths are turned into rx
 * Observables through the shared FirebaseObservableListeners, while each local call opens its own
 * MessagesDao. Paging reads share the static offset in FetchOffset, so loadFromMessageTable and
 * loadFromMessageTableNext depend on the order callers use them. Parameter order differs between
 * methods: most take (cUid, sUid), but setMessageStatus and observeAddMessage take sUid first, and
 * sendMessage reads the sender from the message.
 */
package com.brivano.android.mvc.conversation.database;

import android.content.Context;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.brivano.android.mvc.Constants;
import com.brivano.android.mvc.conversation.data_model.Chat;
import com.brivano.android.mvc.conversation.data_model.Message;
import com.brivano.android.mvc.rx.FirebaseObservableListeners;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Func1;

/**
 * 1:1 chat in Firebase under PROD/chat/&lt;owner&gt;/&lt;companion&gt;, one copy per user, plus the
 * local message table. A user reads only its own copy; everything meant for the companion (its
 * messages, typing and read state) is written into the companion's copy.
 */
public class FirebaseConversationDatabase implements ConversationDatabase {

    /**
     * Caps Firebase message queries to the newest 1000 children.
     */
    private final static int DEFAULT_LIMIT = 1000;
    /**
     * Rows per page for the local table reads.
     */
    private final static int PAGE_SIZE = 12;

    private final FirebaseObservableListeners firebaseObservableListeners;
    /**
     * Root PROD/chat; every path below it is owner, then companion.
     */
    private final DatabaseReference userChat;

    public FirebaseConversationDatabase(FirebaseDatabase firebaseDatabase,
                                        FirebaseObservableListeners firebaseObservableListeners) {
        this.userChat = firebaseDatabase.getReference("PROD/chat");
        this.firebaseObservableListeners = firebaseObservableListeners;
    }

    @Override
    public List<Message> loadFromMessageTableNext(String cUid, String sUid, Context context) {
        // Moves the offset one page back, as the group chat does.
        int currentOffset = FetchOffset.getCurrentOffset();
        // Example: offset 30 gives position 18 and reads rows 18 to 29. Offset 5 gives position 0
        // with limit 5, so the first page holds only rows 0 to 4 and nothing is read twice; offset
        // 0 gives limit 0 and an empty list.
        int currentPosition = Math.max(currentOffset - PAGE_SIZE, 0);
        FetchOffset.setCurrentOffset(currentPosition);
        int limit = currentPosition == 0 ? currentOffset : PAGE_SIZE;
        return new MessagesDao(context).getMessagesFor(sUid, cUid, limit, currentPosition);
    }

    @Override
    public List<Message> loadFromMessageTable(String cUid, String sUid, Context context) {
        // Reads one page from the offset FetchOffset holds, without moving it; rows cover both
        // directions, oldest first.
        return new MessagesDao(context).getMessagesFor(sUid, cUid, PAGE_SIZE, FetchOffset.getCurrentOffset());
    }

    @Override
    public void insertMessageToTable(Context context, Message message) {
        new MessagesDao(context).insertMessage(message);
    }

    @Override
    public void setMessageStatus(String sUid, String cUid, String status) {
        // Writes into the companion's copy, where observeMessageStatus on their side reads it.
        userChat.child(cUid).child(sUid).child(Constants.FIREBASE_CHAT_MESSAGE_STATUS).setValue(status);
    }

    @Override
    public Observable<Boolean> observeTyping(String cUid, String sUid) {
        return firebaseObservableListeners.listenToValueEvents(userChat.child(sUid).child(cUid).child(Constants.FIREBASE_CHAT_TYPING), new Func1<DataSnapshot, Boolean>() {
            @Override
            public Boolean call(DataSnapshot dataSnapshot) {
                // A missing node or any value other than true maps to false rather than null.
                return Boolean.TRUE.equals(dataSnapshot.getValue());
            }
        });
    }

    @Override
    public Observable<String> observeMessageStatus(String cUid, String sUid) {
        // Reads the own copy, where the companion's setMessageStatus and the reset in sendMessage
        // land.
        return firebaseObservableListeners.listenToValueEvents(userChat.child(sUid).child(cUid).child(Constants.FIREBASE_CHAT_MESSAGE_STATUS), toText());
    }

    @Override
    public Observable<String> observeCurrentReaderStatus(String cUid, String sUid) {
        return firebaseObservableListeners.listenToValueEvents(userChat.child(sUid).child(cUid).child(Constants.FIREBASE_CHAT_CURRENT_READER_STATUS), toText());
    }

    @Override
    public Observable<Long> observeReaderStartRead(String cUid, String sUid) {
        return firebaseObservableListeners.listenToValueEvents(userChat.child(sUid).child(cUid).child(Constants.FIREBASE_CHAT_READER_START_READ), new Func1<DataSnapshot, Long>() {
            @Override
            public Long call(DataSnapshot dataSnapshot) {
                // An absent node yields null; ServerValue.TIMESTAMP is stored as a long, so the
                // cast holds for values written by setCurrentReaderStartRead.
                return (Long) dataSnapshot.getValue();
            }
        });
    }

    @Override
    public void setCurrentReaderStartRead(String cUid, String sUid) {
        // ServerValue.TIMESTAMP is replaced by the server clock on write, so times from both
        // devices are comparable.
        userChat.child(cUid).child(sUid).child(Constants.FIREBASE_CHAT_READER_START_READ).setValue(ServerValue.TIMESTAMP);
    }

    @Override
    public void setCurrentReaderStatus(String sUid, String cUid, String status) {
        // Also targets the companion's copy, like setMessageStatus.
        userChat.child(cUid).child(sUid).child(Constants.FIREBASE_CHAT_CURRENT_READER_STATUS).setValue(status);
    }

    @Override
    public boolean isMessageExist(String messageKey, Context context) {
        return new MessagesDao(context).isMessageExist(messageKey);
    }

    @Override
    public Observable<Chat> observeChat(String cUid, String sUid) {
        // Reads the own copy, at most the last DEFAULT_LIMIT messages, mapped to a Chat by toChat.
        return firebaseObservableListeners.listenToSingleValueEvents(messagesOf(sUid, cUid).limitToLast(DEFAULT_LIMIT), toChat());
    }

    @Override
    public Observable<Message> observeAddMessage(String sUid, String cUid, Context context) {
        // Firebase also reports each child already in the window as added when listening starts,
        // so stored messages come through again; isMessageExist is the check against the local
        // table.
        return firebaseObservableListeners.listenToAddChildEvents(messagesOf(sUid, cUid).limitToLast(DEFAULT_LIMIT), toMessage());
    }

    /**
     * Writes the message into both copies. The sender's read state is reset to delivered first,
     * so a companion who reads the message at once can still mark it read afterwards.
     */
    @Override
    public void sendMessage(String cUid, Message message) {
        String sUid = message.getSender();
        userChat.child(sUid).child(cUid).child(Constants.FIREBASE_CHAT_MESSAGE_STATUS).setValue(Constants.FIREBASE_CHAT_MESSAGE_STATUS_DELIVERED);
        // Each copy gets its own push key, and the two writes are separate, so the copies are not
        // updated as one.
        messagesOf(sUid, cUid).push().setValue(message.toHashMap());
        messagesOf(cUid, sUid).push().setValue(message.toHashMap());
    }

    @Override
    public void setTyping(String cUid, String sUid, Boolean isTyping) {
        userChat.child(cUid).child(sUid).child(Constants.FIREBASE_CHAT_TYPING).setValue(isTyping);
    }

    @Override
    public Observable<Message> observeLastMessage(final Context context, final String cUid, final String sUid) {
        // fromCallable defers the SQLite read until subscription, so the subscriber's scheduler
        // decides the thread.
        return Observable.fromCallable(new java.util.concurrent.Callable<Message>() {
            @Override
            public Message call() {
                return getLastMessageFromTable(context, cUid, sUid);
            }
        });
    }

    @Override
    public Message getLastMessageFromTable(Context context, String cUid, String sUid) {
        MessagesDao messagesDao = new MessagesDao(context);
        int count = messagesDao.getCountMessagesFor(sUid, cUid);
        // An empty conversation returns null here; get(0) on the empty list would throw.
        if (count == 0) {
            return null;
        }
        // Offset count - 1 with limit 1 picks the last row in getMessagesFor's order: 40 messages
        // give offset 39.
        return messagesDao.getMessagesFor(sUid, cUid, 1, count - 1).get(0);
    }

    private DatabaseReference messagesOf(String owner, String companion) {
        return userChat.child(owner).child(companion).child(Constants.FIREBASE_MESSAGES);
    }

    private Func1<DataSnapshot, String> toText() {
        return new Func1<DataSnapshot, String>() {
            @Override
            public String call(DataSnapshot dataSnapshot) {
                // An absent node yields null; a non-string value would fail the cast.
                return (String) dataSnapshot.getValue();
            }
        };
    }

    private Func1<DataSnapshot, Chat> toChat() {
        return new Func1<DataSnapshot, Chat>() {
            @Override
            public Chat call(DataSnapshot dataSnapshot) {
                // Push keys keep the children in the order they were sent.
                List<Message> messages = new ArrayList<>();
                for (DataSnapshot snapshotMessage : dataSnapshot.getChildren()) {
                    messages.add(snapshotMessage.getValue(Message.class));
                }
                return new Chat(messages);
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
}
