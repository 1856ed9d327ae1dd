/*
 * Reads a user's conversations and latest messages from Firebase Realtime Database, and unread
 * counts and stored messages from the local MessagesDao. Firebase reads go through
 * FirebaseObservableListeners, which turns each listener event into an emission mapped by a Func1.
 * The local reads open a new MessagesDao on the given Context for every call and return
 * synchronously.
 */
package com.brivano.android.mvc.conversation_list.service;

import android.content.Context;

import com.brivano.android.mvc.Constants;
import com.brivano.android.mvc.conversation.data_model.Message;
import com.brivano.android.mvc.conversation.database.MessagesDao;
import com.brivano.android.mvc.rx.FirebaseObservableListeners;
import com.brivano.android.mvc.user.data_model.User;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Func1;

/**
 * {@link ConversationListService} over the conversations at PROD/chat/&lt;self&gt;/&lt;destination&gt;
 * and the messages stored on this device.
 */
public class FirebaseConversationListService implements ConversationListService {

    /**
     * Points at FIREBASE_ROOT + FIREBASE_CHAT; its children are keyed by user uid, and under each
     * by the other party's uid.
     */
    private final DatabaseReference chatDB;
    private final FirebaseObservableListeners firebaseObservableListeners;

    public FirebaseConversationListService(FirebaseDatabase firebaseDatabase, FirebaseObservableListeners firebaseObservableListeners) {
        this.chatDB = firebaseDatabase.getReference(Constants.FIREBASE_ROOT + Constants.FIREBASE_CHAT);
        this.firebaseObservableListeners = firebaseObservableListeners;
    }

    @Override
    public Observable<List<String>> getConversationsFor(User self) {
        // Each value event under the user's node yields a fresh list of its child keys, one per
        // conversation partner; a node with no children yields an empty list.
        return firebaseObservableListeners.listenToValueEvents(chatDB.child(self.getUid()), new Func1<DataSnapshot, List<String>>() {
            @Override
            public List<String> call(DataSnapshot dataSnapshot) {
                List<String> uids = new ArrayList<>();
                for (DataSnapshot conversation : dataSnapshot.getChildren()) {
                    uids.add(conversation.getKey());
                }
                return uids;
            }
        });
    }

    @Override
    public Observable<Message> getLastMessageFor(User self, User destination, Context context) {
        // limitToLast(1) keeps only the newest child in the query, so the first child-added event
        // carries the current last message and each later one a newer message.
        return firebaseObservableListeners.listenToAddChildEvents(
                chatDB.child(self.getUid()).child(destination.getUid()).child(Constants.FIREBASE_CHAT_MESSAGES).limitToLast(1),
                new Func1<DataSnapshot, Message>() {
                    @Override
                    public Message call(DataSnapshot dataSnapshot) {
                        return dataSnapshot.getValue(Message.class);
                    }
                });
    }

    @Override
    public List<Message> getLastMessagesFromTable(Context context, String self) {
        return new MessagesDao(context).getLastMessageUserList(self);
    }

    @Override
    public int getUnreadMessageCount(Context context, String messageId) {
        return new MessagesDao(context).getUnreadMessageCount(messageId);
    }

    @Override
    public void resetUnreadMessageCount(Context context, String messageId) {
        new MessagesDao(context).resetUnreadMessageCount(messageId);
    }
}
