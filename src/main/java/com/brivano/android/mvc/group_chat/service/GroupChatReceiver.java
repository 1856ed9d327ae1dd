/*
 * Keeps a group's Firebase messages in step with the local table and the open chat screen, using
 * listeners held in static fields, so each initialization replaces the references of the one
 * before. initializeMessageReceiver stores up to twenty messages no newer than the locally known
 * server time. After one full read of the group's messages, it attaches a last-message listener
 * that displays arrivals; removeMessageReceiver detaches both. Every arriving child triggers
 * removeOldMessage, which deletes old messages and, through removeImageAttachStorage, picture
 * files named the way the presenter uploads them. Other methods stream a user's newly uploaded
 * photos and post a leave notice before removing the user from the group.
 */
package com.brivano.android.mvc.group_chat.service;

import android.content.Context;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.brivano.android.account.AccountSession;
import com.brivano.android.model.Account;
import com.brivano.android.model.NewlyUploadedPhotos;
import com.brivano.android.mvc.Constants;
import com.brivano.android.mvc.Dependencies;
import com.brivano.android.mvc.Utils;
import com.brivano.android.mvc.conversation.database.MessagesDao;
import com.brivano.android.mvc.conversation.view.NewlyUploadListener;
import com.brivano.android.mvc.group_chat.data_model.Message;
import com.brivano.android.mvc.group_chat.view.GroupChatDisplayer;
import com.brivano.android.mvc.group_chat.view.ViewSession;
import com.brivano.android.mvc.group_chat_list.database.GroupMessagesDao;
import com.brivano.android.mvc.user.data_model.User;

import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Manages Chat Message Receiver
 */
public class GroupChatReceiver {

    static FirebaseDatabase firebaseDatabase;
    /**
     * Query and listener for the history batch. removeMessageReceiver nulls both, and the pending
     * first read checks the listener field.
     */
    static Query chatReceiveQuery;
    static ChildEventListener chatReceiveListener;

    /**
     * Query and listener for the newest message; both are set only after the first full read
     * completes.
     */
    static Query chatReceiveQuerySingle;
    static ChildEventListener chatReceiveSingleListener;

    public static void initializeMessageReceiver(final GroupChatDisplayer groupChatDisplayer, final Context context) {
        // The group id is read once here and captured by the listeners, so a later change in
        // ViewSession does not move them to another group.
        final String guid = ViewSession.getGuid();
        Account account = AccountSession.getAccount(context);
        final String uid = account.getAccountId();
        final String fullname = account.getFullName();
        final String phonenumber = account.getPhoneNumber();
        final String countryCode = account.getCountryCode();
        final String countryName = account.getCountryName();
        final GroupMessagesDao groupMessagesDao = new GroupMessagesDao(context);
        Dependencies.INSTANCE.getUserService();
        firebaseDatabase = FirebaseDatabase.getInstance();
        FirebaseStorage storage = FirebaseStorage.getInstance();
        final StorageReference storageRef = storage.getReference("PROD/");
        final DatabaseReference userChat = firebaseDatabase.getReference("PROD/group_chat");
        chatReceiveQuery = userChat.child(guid).child("messages");

        // stores messages that are not yet in the local table
        ChildEventListener childEventListener = new ChildEventListener() {

            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                if (dataSnapshot.getValue() != null) {
                    Message message = dataSnapshot.getValue(Message.class);

                    // Old-message cleanup runs once per arriving child, so a first batch of twenty
                    // messages starts twenty cleanup reads.
                    removeOldMessage(userChat, storageRef, guid, context);

                    User sender = new User(
                            message.getUid(),
                            message.getUserFullname(),
                            "",
                            "",
                            message.getPhonenumber(),
                            "", "", ""
                    );

                    User user = new User(
                            uid,
                            fullname,
                            "",
                            "",
                            phonenumber,
                            "",
                            countryCode,
                            countryName
                    );
                    // This guid is the message's own, shadowing the group id captured above, and
                    // it starts the local id. Example: guid g1, uid u7 and timestamp 42 give
                    // "g1_u7_42".
                    final String guid = message.getGuid();
                    final String localId = guid + "_" + message.getUid() + "_" + message.getTimestamp();

                    // Insertion happens only when that local id is absent, so a message delivered
                    // twice, or one already stored, is not inserted again.
                    boolean isExist = groupMessagesDao.isMessageExist(localId);
                    if (!isExist) {
                        groupMessagesDao.insertMessage(message);
                    }
                }
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };

        // displays the latest message if it is not yet in the local table
        ChildEventListener childEventSingleListener = new ChildEventListener() {

            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                if (dataSnapshot.getValue() != null) {
                    Message message = dataSnapshot.getValue(Message.class);

                    // Runs the same cleanup as the history listener, once for each message this
                    // query reports.
                    removeOldMessage(userChat, storageRef, guid, context);

                    User sender = new User(
                            message.getUid(),
                            message.getUserFullname(),
                            "",
                            "",
                            message.getPhonenumber(),
                            "", "", ""
                    );

                    User user = new User(
                            uid,
                            fullname,
                            "",
                            "",
                            phonenumber,
                            "",
                            countryCode,
                            countryName
                    );

                    final String guid = message.getGuid();
                    final String localId = guid + "_" + message.getUid() + "_" + message.getTimestamp();
                    // Presence in the local table decides display: a message already stored there
                    // is not shown again by this listener.
                    boolean isExist = groupMessagesDao.isMessageExist(localId);

                    if (!isExist) {
                        groupChatDisplayer.addToDisplay(message, sender, user, true, false);
                    }
                }
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };

        final MessagesDao messagesDao = new MessagesDao(context);

        // The stored server timestamp bounds the history query. Only messages whose
        // server_timestamp is at or below it are delivered, and at most the last twenty of them.
        final long firstDateTimestamp = messagesDao.getServerTimestamp();
        chatReceiveListener = chatReceiveQuery.orderByChild("server_timestamp").endAt(firstDateTimestamp).limitToLast(20).addChildEventListener(childEventListener);

        ValueEventListener valueEventListener = new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // removeMessageReceiver, or a newer initialization, came first: nothing is attached
                if (chatReceiveListener != childEventListener) {
                    return;
                }

                // Only the newest message is followed; each newly pushed message becomes the last
                // child and fires onChildAdded.
                chatReceiveQuerySingle = userChat.child(guid).child("messages").limitToLast(1);
                chatReceiveSingleListener = chatReceiveQuerySingle.addChildEventListener(childEventSingleListener);
                // The displayer is told that the server load has finished only after the full
                // one-time read returns.
                groupChatDisplayer.onInitializeServerMessageFinish();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };

        // This single read covers the whole messages node, not the twenty-item query, and its
        // completion gates the last-message listener.
        chatReceiveQuery.addListenerForSingleValueEvent(valueEventListener);
    }

    /**
     * Follows PROD/newly_uploaded/group/<uid>/photos with a persistent listener. Every change
     * hands all current children to the listener again, so one photo can be reported many times.
     */
    public static void retrieveNewlyUploadPhotos(String uid, final NewlyUploadListener newlyUploadListener) {
        FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
        DatabaseReference groupRef = firebaseDatabase.getReference("PROD/newly_uploaded/group");

        Query oldItems = groupRef.child(uid).child("photos");

        oldItems.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for (DataSnapshot itemSnapshot: dataSnapshot.getChildren()) {
                    NewlyUploadedPhotos newlyUploadedPhotos = itemSnapshot.getValue(NewlyUploadedPhotos.class);
                    String albumId = newlyUploadedPhotos.getAlbum_id();
                    String album = newlyUploadedPhotos.getAlbum();
                    String photoId = newlyUploadedPhotos.getPhoto_id();
                    String userId = uid;
                    String userName = newlyUploadedPhotos.getName();
                    newlyUploadListener.onNewlyUploadReceived(newlyUploadedPhotos);
                }
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    // deletes messages older than five days together with their attached images
    public static void removeOldMessage(final DatabaseReference userChat, final StorageReference storageRef, final String guid, final Context context) {
        // The cutoff is measured from the stored server timestamp when it is positive, and from
        // the device clock otherwise.
        MessagesDao messagesDao = new MessagesDao(context);
        long currentTime;
        if (messagesDao.getServerTimestamp() > 0) {
            currentTime = messagesDao.getServerTimestamp();
        } else {
            currentTime = new Date().getTime();
        }
        // Example: five days is 432,000,000 ms, so a base of 1,000,000,000 gives a cutoff of
        // 568,000,000.
        long oldTime = TimeUnit.MILLISECONDS.convert(5, TimeUnit.DAYS);
        long cutOff = currentTime - oldTime;

        // endAt on server_timestamp selects every message whose timestamp is at or below the
        // cutoff.
        Query oldItems = userChat.child(guid).child("messages").orderByChild("server_timestamp").endAt(cutOff);

        oldItems.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for (DataSnapshot itemSnapshot: dataSnapshot.getChildren()) {
                    Message message = itemSnapshot.getValue(Message.class);

                    String messageType = message.getMessageType();
                    String timestamp = message.getTimestampDesk();

                    // Storage files are deleted first, using the message type and timestampDesk,
                    // and then the message node is removed; neither result is awaited.
                    removeImageAttachStorage(storageRef, guid, messageType, timestamp, itemSnapshot);
                    itemSnapshot.getRef().removeValue();
                }
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    /**
     * Deletes the stored pictures of one image message by rebuilding their names, timestampDesk
     * plus "_0" up to the picture count minus one, under the group's image folder. Types are
     * compared ignoring case, any other type deletes nothing, and messageType must not be null.
     */
    public static void removeImageAttachStorage(StorageReference storageRef, String guid, String messageType, String timestamp, DataSnapshot itemSnapshot) {

        String file = "";
        if (messageType.equalsIgnoreCase(Constants.MESSAGE_TYPE_IMAGE_1ITEM)) {
            file = timestamp + "_0";
            StorageReference desertRef = storageRef.child("attach/group/image/" + guid + "/" + file);
            desertRef.delete();
        }

        if (messageType.equalsIgnoreCase(Constants.MESSAGE_TYPE_IMAGE_2ITEM)) {
            file = timestamp + "_0";
            StorageReference desertRef = storageRef.child("attach/group/image/" + guid + "/" + file);
            desertRef.delete();
            file = timestamp + "_1";
            desertRef = storageRef.child("attach/group/image/" + guid + "/" + file);
            desertRef.delete();
        }

        // Three pictures use the names ending _0, _1 and _2.
        if (messageType.equalsIgnoreCase(Constants.MESSAGE_TYPE_IMAGE_3ITEM)) {
            file = timestamp + "_0";
            StorageReference desertRef = storageRef.child("attach/group/image/" + guid + "/" + file);
            desertRef.delete();
            file = timestamp + "_1";
            desertRef = storageRef.child("attach/group/image/" + guid + "/" + file);
            desertRef.delete();
            file = timestamp + "_2";
            desertRef = storageRef.child("attach/group/image/" + guid + "/" + file);
            desertRef.delete();
        }
    }

    public static void removeMessageReceiver() {
        // These null checks allow a call before any initialization or after a removal.
        if(chatReceiveQuery != null)
        chatReceiveQuery.removeEventListener(chatReceiveListener);
        // a first read still pending then attaches no listener
        chatReceiveQuery = null;
        chatReceiveListener = null;
        // The last-message listener is detached too, so no query stays attached after this call.
        if(chatReceiveQuerySingle != null)
        chatReceiveQuerySingle.removeEventListener(chatReceiveSingleListener);
    }

    /**
     * Detaches only the last-message listener and leaves the history listener attached.
     */
    public static void removeSingleMessageReceiver() {
        if(chatReceiveQuerySingle != null)
        chatReceiveQuerySingle.removeEventListener(chatReceiveSingleListener);
    }

    /**
     * Posts a notification message to the group. Only when that write succeeds does it remove the
     * group from the user's user_groups and drop the user from group_member.
     */
    public static void leftGroup(final Context context) {
        Account account = AccountSession.getAccount(context);
        final String uid = account.getAccountId();
        final String accountName = account.getFullName();
        final String guid = ViewSession.getGuid();
        final String guidKey = ViewSession.getGuidKey();


        FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
        final DatabaseReference groupRef = firebaseDatabase.getReference("PROD/users");
        Message leftMessage = new Message();
        leftMessage.setGuid(guid);
        leftMessage.setUid(account.getAccountId());
        leftMessage.setUserFullname(accountName);
        leftMessage.setText(accountName + " left ");
        leftMessage.setTimestamp(Utils.getCurrentTimestamp());
        leftMessage.setMessageType(Constants.MESSAGE_TYPE_NOTIFICATION);

        final DatabaseReference messageRef = firebaseDatabase.getReference("PROD/group_chat");

        // push() creates a new child key, so the notice is added after the existing messages
        // rather than replacing one.
        messageRef.child(guid).child("messages").push().setValue(leftMessage.toHashMap(), new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {

                if(databaseError == null) {
                    // The user's entry is keyed by guidKey, while group_chat nodes are keyed by
                    // guid.
                    groupRef.child(uid).child("user_groups").child(guidKey).removeValue();
                    messageRef.child(guid).child("group_member").addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            // Every group_member child whose value matches the uid ignoring case
                            // is removed, so duplicate entries go too; each value is cast to
                            // String.
                            for(DataSnapshot child: dataSnapshot.getChildren()) {
                                String userId = (String) child.getValue();
                                if(userId.equalsIgnoreCase(uid))
                                    child.getRef().removeValue();
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });

                }
            }
        });
    }
}
