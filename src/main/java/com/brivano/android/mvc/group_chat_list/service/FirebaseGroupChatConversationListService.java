/*
 * Reads the groups a user belongs to and each group's newest message from the Firebase realtime
 * database, and reads the stored last message and unread counts from this device through
 * GroupMessagesDao. The two remote methods turn database events into Rx observables through
 * FirebaseObservableListeners; each mapping function turns one DataSnapshot into a result. The
 * database references are built once in the constructor and shared by every call. The local
 * methods create a new GroupMessagesDao on each call, so no local state is kept between calls.
 */
package com.brivano.android.mvc.group_chat_list.service;

import android.content.Context;

import com.brivano.android.account.AccountSession;
import com.brivano.android.mvc.Constants;
import com.brivano.android.mvc.group_chat.data_model.Message;
import com.brivano.android.mvc.group_chat_list.data_model.UserGroup;
import com.brivano.android.mvc.group_chat_list.database.GroupMessagesDao;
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
 * {@link GroupChatConversationListService} over the user's entries at PROD/users/&lt;uid&gt;/user_groups,
 * the groups at PROD/group_chat and the group messages stored on this device.
 */
public class FirebaseGroupChatConversationListService implements GroupChatConversationListService {

    /**
     * Root of all user records; per-user paths are built from it with child() on each call.
     */
    private final DatabaseReference usersDB;
    /**
     * Root of all groups; a group's message list sits at groupChatDB/<guid>/FIREBASE_MESSAGES.
     */
    private final DatabaseReference groupChatDB;
    private final FirebaseObservableListeners firebaseObservableListeners;

    public FirebaseGroupChatConversationListService(FirebaseDatabase firebaseDatabase,
                                                    FirebaseObservableListeners firebaseObservableListeners) {
        // The paths are joined once here, so later changes to the constants do not affect an
        // existing instance.
        this.usersDB = firebaseDatabase.getReference(Constants.FIREBASE_ROOT + Constants.FIREBASE_USERS);
        this.groupChatDB = firebaseDatabase.getReference(Constants.FIREBASE_ROOT + Constants.FIREBASE_GROUP_CHAT);
        this.firebaseObservableListeners = firebaseObservableListeners;
    }

    /**
     * Each entry is {guid: &lt;group id&gt;} under its own push key.
     */
    @Override
    public Observable<List<UserGroup>> getGroupsFor(User self) {
        // The mapping below reads the whole user_groups node, so each emission is the complete
        // list at that moment, not only the change.
        return firebaseObservableListeners.listenToValueEvents(usersDB.child(self.getUid()).child(Constants.FB_USER_GROUPS),
                new Func1<DataSnapshot, List<UserGroup>>() {
                    @Override
                    public List<UserGroup> call(DataSnapshot dataSnapshot) {
                        List<UserGroup> groups = new ArrayList<>();
                        // The outer loop walks the push keys and the inner loop walks their
                        // fields. Only a field named FB_GROUP_CHAT_GUID produces a group, so an
                        // entry without one is skipped, and an empty node gives an empty list.
                        for (DataSnapshot entry : dataSnapshot.getChildren()) {
                            for (DataSnapshot field : entry.getChildren()) {
                                if (Constants.FB_GROUP_CHAT_GUID.equals(field.getKey())) {
                                    // Example: entry "-K1" holding {guid: "g7"} becomes
                                    // UserGroup("-K1", "g7"). A guid that is not a String makes
                                    // this cast throw.
                                    groups.add(new UserGroup(entry.getKey(), (String) field.getValue()));
                                }
                            }
                        }
                        return groups;
                    }
                });
    }

    @Override
    public Observable<Message> getLastMessageFor(String guid, Context context) {
        // With limitToLast(1), the first child-added event is the current newest message, and each
        // message added later fires again. A group with no messages emits nothing until its first
        // message arrives.
        return firebaseObservableListeners.listenToAddChildEvents(
                groupChatDB.child(guid).child(Constants.FIREBASE_MESSAGES).limitToLast(1),
                new Func1<DataSnapshot, Message>() {
                    @Override
                    public Message call(DataSnapshot dataSnapshot) {
                        // Maps the child's fields onto a Message by the database's bean mapping.
                        return dataSnapshot.getValue(Message.class);
                    }
                });
    }

    @Override
    public Message getLastMessageFromTable(String guid, Context context) {
        return new GroupMessagesDao(context).getLastMessageFor(guid);
    }

    @Override
    public int getUnreadMessageCount(Context context, String guid) {
        // The signed-in account's id is passed to the DAO as the sender whose messages are left
        // out of the count.
        String self = AccountSession.getAccount(context).getAccountId();
        return new GroupMessagesDao(context).getUnreadMessageCount(guid, self);
    }

    @Override
    public void resetUnreadMessageCount(Context context, String guid) {
        new GroupMessagesDao(context).resetUnreadMessageCount(guid);
    }
}
