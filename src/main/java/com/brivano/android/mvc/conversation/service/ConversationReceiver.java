/*
 * Listens to a one-to-one chat held in the Firebase Realtime Database under
 * PROD/chat/<self>/<destination>/messages. It copies older messages into the local MessagesDao,
 * hands fresh ones to a ConversationDisplayer, and deletes messages and their attached images from
 * Firebase Storage. The static query and listener fields are filled by initializeMessageReceiver
 * and read by removeMessageReceiver and removeSingleMessageReceiver, so those calls act only on
 * the most recent registration. Every message delivered to either child listener also triggers
 * removeOldMessage, which prunes both directions of the conversation older than five days.
 * Separate helpers fetch newly uploaded photo records and a server timestamp for a
 * NewlyUploadListener.
 */
package com.brivano.android.mvc.conversation.service;

import android.content.Context;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.brivano.android.account.AccountSession;
import com.brivano.android.model.Account;
import com.brivano.android.model.NewlyUploadedPhotos;
import com.brivano.android.mvc.Constants;
import com.brivano.android.mvc.Dependencies;
import com.brivano.android.mvc.conversation.data_model.Message;
import com.brivano.android.mvc.conversation.database.MessagesDao;
import com.brivano.android.mvc.conversation.view.ConversationDisplayer;
import com.brivano.android.mvc.conversation.view.NewlyUploadListener;
import com.brivano.android.mvc.conversation.view.ViewSession;
import com.alvoto.bean.PhotoBean;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class ConversationReceiver {

    /**
     * Shared instance reassigned by each init and clear method; the other methods take their own
     * FirebaseDatabase.getInstance() locally.
     */
    static FirebaseDatabase firebaseDatabase;

    /**
     * Set to the current pair's messages node by initializeMessageReceiver, clearChatFirebase and
     * initializeMessageReceiverOld, so whichever ran last decides what removeMessageReceiver
     * detaches from.
     */
    static Query chatReceiveQuery;
    static Query chatReceiveQuerySingle;
    /**
     * Hold the listener objects returned by addChildEventListener so they can be handed back to
     * removeEventListener later.
     */
    static ChildEventListener chatReceiveListener;
    static ChildEventListener chatReceiveSingleListener;

    /**
     * Expects a logged-in account in AccountSession and a destination in ViewSession. It attaches
     * the history listener first, then issues a one-time read of the whole messages node, and only
     * inside that read's callback attaches the live last-message listener and reports completion
     * to the displayer.
     */
    public static void initializeMessageReceiver(final ConversationDisplayer conversationDisplayer, final Context context) {
        /**
         * get account id owner
         * get conversation id
         *
         * Retrieve message based on timestamp
         * if equal or less than timestamp, retrieve them
         * Add messages to local storage
         * if greater than timestamp, retrieve last message and display
         * */

        Account account = AccountSession.getAccount(context);
        final String self = account.getAccountId();
        final String destination = ViewSession.getDestination();

        final MessagesDao messagesDao = new MessagesDao(context);
        ConversationService conversationService = Dependencies.INSTANCE.getConversationService();

        firebaseDatabase = FirebaseDatabase.getInstance();
        FirebaseStorage firebaseStorage = FirebaseStorage.getInstance();
        final StorageReference storageRef = firebaseStorage.getReference("PROD/");
        final DatabaseReference userChat = firebaseDatabase.getReference("PROD/chat");
        // This is the viewer's own copy of the thread; removeOldMessage also walks the mirrored
        // destination/self copy.
        chatReceiveQuery = userChat.child(self).child(destination).child("messages");

        //Previous messages loader
        ChildEventListener childEventListener = new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                if (dataSnapshot.getValue() != null) {
                    Message message = dataSnapshot.getValue(Message.class);
                    // Runs once per delivered child, so loading 20 history messages starts 20
                    // pairs of prune queries.
                    removeOldMessage(userChat, storageRef, self, destination, context);

                    // Dedup key built from sender, destination and timestamp, e.g. sender "a",
                    // destination "b", timestamp 42 gives "a_b_42"; two messages sharing all three
                    // are treated as one.
                    String detectMessage = message.getSender() + "_" + message.getDestination() + "_" + message.getTimestamp();
                    boolean isExist = messagesDao.isMessageExist(detectMessage);

                    if (!isExist){
                        messagesDao.insertMessage(message);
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

        //Reading single message
        ChildEventListener childEventSingleListener = new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                if (dataSnapshot.getValue() != null) {
                    Message message = dataSnapshot.getValue(Message.class);
                    removeOldMessage(userChat, storageRef, self, destination, context);

                    String detectMessage = message.getSender() + "_" + message.getDestination() + "_" + message.getTimestamp();
                    boolean isExist = messagesDao.isMessageExist(detectMessage);
                    if (!isExist) {
                        conversationDisplayer.addToDisplay(message, self, true, false);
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

        // The local store's last known server timestamp caps the history query: endAt keeps
        // messages with server_timestamp up to and including it, and limitToLast(20) keeps the 20
        // highest of those, e.g. 30 matches yield the newest 20.
        long currentTimestamp = messagesDao.getServerTimestamp();
        chatReceiveListener = chatReceiveQuery.orderByChild("server_timestamp").endAt(currentTimestamp).limitToLast(20).addChildEventListener(childEventListener);
        // Fires once after the full messages node has been read, which is what gates attaching the
        // live listener.
        ValueEventListener valueEventListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Unordered, so limitToLast(1) picks the last child by key; it first delivers the
                // current last message, which the isExist check skips if it is already stored,
                // then each newly added one.
                chatReceiveQuerySingle = userChat.child(self).child(destination).child("messages").limitToLast(1);
                chatReceiveSingleListener = chatReceiveQuerySingle.addChildEventListener(childEventSingleListener);
                conversationDisplayer.onInitializeServerMessageFinish();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };
        chatReceiveQuery.addListenerForSingleValueEvent(valueEventListener);
    }

    /**
     * Deletes the entire conversation in both directions together with attachments, but only when
     * the one-time read finds at least one message under this pair.
     */
    public static void clearChatFirebase(Context context) {
        Account account = AccountSession.getAccount(context);
        final String self = account.getAccountId();
        final String destination = ViewSession.getDestination();

        final MessagesDao messagesDao = new MessagesDao(context);
        ConversationService conversationService = Dependencies.INSTANCE.getConversationService();

        firebaseDatabase = FirebaseDatabase.getInstance();
        FirebaseStorage firebaseStorage = FirebaseStorage.getInstance();
        final StorageReference storageRef = firebaseStorage.getReference("PROD/");
        final DatabaseReference userChat = firebaseDatabase.getReference("PROD/chat");
        chatReceiveQuery = userChat.child(self).child(destination).child("messages");

        ValueEventListener valueEventListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                if (dataSnapshot.getValue() != null){
                    Message message = dataSnapshot.getValue(Message.class);
                    removeOldMessageAll(userChat, storageRef, self, destination);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };
        chatReceiveQuery.addListenerForSingleValueEvent(valueEventListener);
    }

    /**
     * Cutoff is the local store's server timestamp when positive, else the device clock, minus
     * five days. For example, currentTime 1,000,000,000 ms gives cutoff 568,000,000 ms. Both the
     * self/destination and destination/self copies are queried once, and endAt is inclusive, so a
     * message stamped exactly at the cutoff is removed too.
     */
    public static void removeOldMessage(DatabaseReference userChat, StorageReference storageRef, String self, String destination, Context context) {
        MessagesDao messagesDao = new MessagesDao(context);
        long currentTime;
        if (messagesDao.getServerTimestamp()>0) {
            currentTime = messagesDao.getServerTimestamp();
        } else {
            currentTime = new Date().getTime();
        }
        // Five days is 432,000,000 milliseconds.
        long days5 = TimeUnit.MILLISECONDS.convert(5, TimeUnit.DAYS);
        long timestampFiveDaysAgo = currentTime-days5;

        Query firebaseQuery = userChat.child(self).child(destination).child("messages").orderByChild("server_timestamp").endAt(timestampFiveDaysAgo);
        firebaseQuery.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // Each matching message must carry a message type, because
                // removeImageAttachStorage calls equalsIgnoreCase on it before the node is
                // deleted.
                for (DataSnapshot imageSnapshot : dataSnapshot.getChildren()) {
                    com.brivano.android.mvc.group_chat.data_model.Message message = imageSnapshot.getValue(com.brivano.android.mvc.group_chat.data_model.Message.class);
                    removeImageAttachStorage(storageRef, self, destination, message.getMessageType(), message.getTimestampDesk(), imageSnapshot);

                    // Storage deletions are only requested, not awaited, so the database node is
                    // removed regardless of whether the image deletes succeed.
                    imageSnapshot.getRef().removeValue();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });


        // Same pruning on the other participant's copy, parsed with the conversation Message class
        // instead of the group_chat one; both supply getMessageType and getTimestampDesk.
        Query destinationFirebaseQuery = userChat.child(destination).child(self).child("messages").orderByChild("server_timestamp").endAt(timestampFiveDaysAgo);
        destinationFirebaseQuery.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                for (DataSnapshot imageSnapshot : dataSnapshot.getChildren()) {
                    Message message = imageSnapshot.getValue(Message.class);
                    removeImageAttachStorage(storageRef, self, destination, message.getMessageType(), message.getTimestampDesk(), imageSnapshot);
                    imageSnapshot.getRef().removeValue();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    /**
     * Same deletion as removeOldMessage without any time cutoff, so every message in both copies
     * and their image attachments are removed; ordering the second query by server_timestamp does
     * not change which nodes go.
     */
    public static void removeOldMessageAll(DatabaseReference userChat, StorageReference storageRef, String self, String destination) {

        Query firebaseQuery = userChat.child(self).child(destination).child("messages");
        firebaseQuery.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                for (DataSnapshot imageSnapshot : dataSnapshot.getChildren()) {
                    com.brivano.android.mvc.group_chat.data_model.Message message = imageSnapshot.getValue(com.brivano.android.mvc.group_chat.data_model.Message.class);
                    removeImageAttachStorage(storageRef, self, destination, message.getMessageType(), message.getTimestampDesk(), imageSnapshot);

                    imageSnapshot.getRef().removeValue();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });


        Query destinationFirebaseQuery = userChat.child(destination).child(self).child("messages").orderByChild("server_timestamp");
        destinationFirebaseQuery.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                for (DataSnapshot imageSnapshot : dataSnapshot.getChildren()) {
                    Message message = imageSnapshot.getValue(Message.class);
                    removeImageAttachStorage(storageRef, self, destination, message.getMessageType(), message.getTimestampDesk(), imageSnapshot);

                    imageSnapshot.getRef().removeValue();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    /**
     * Image attachments live under PROD/attach/user/image/<a>/<b>/<timestampDesk>_<i>, one file
     * per image index, stored once under each direction of the pair. Example: type 2,
     * timestampDesk "77", self "u1", destination "u2" deletes u1/u2/77_0, u2/u1/77_0, u1/u2/77_1
     * and u2/u1/77_1. Message types matching none of the three image constants delete nothing.
     */
    public static void removeImageAttachStorage(StorageReference storageRef, String self, String destination, String messageType, String timestampDesk, DataSnapshot imageSnapshot) {
        String fbStorage = "attach/user/image/";
        String path = "";
        if (messageType.equalsIgnoreCase(Constants.MESSAGE_TYPE_IMAGE_1ITEM)) {
            /**
             * Remove attached image of message type 1
             * */
            path = timestampDesk+"_0";
            StorageReference desertRef = storageRef.child(fbStorage+self+"/"+destination+"/"+path);
            desertRef.delete();
            desertRef = storageRef.child(fbStorage+destination+"/"+self+"/"+path);
            desertRef.delete();
        }
        if (messageType.equalsIgnoreCase(Constants.MESSAGE_TYPE_IMAGE_2ITEM)) {
            /**
             * Remove attached images of message type 2
             * */
            path = timestampDesk+"_0";
            StorageReference desertRef = storageRef.child(fbStorage+self+"/"+destination+"/"+path);
            desertRef.delete();
            desertRef = storageRef.child(fbStorage+destination+"/"+self+"/"+path);
            desertRef.delete();

            // Second image of the message, index 1.
            path = timestampDesk+"_1";
            desertRef = storageRef.child(fbStorage+self+"/"+destination+"/"+path);
            desertRef.delete();
            desertRef = storageRef.child(fbStorage+destination+"/"+self+"/"+path);
            desertRef.delete();
        }
        if (messageType.equalsIgnoreCase(Constants.MESSAGE_TYPE_IMAGE_3ITEM)) {
            /**
             * Remove attached images of message type 3
             * */
            path = timestampDesk+"_0";
            StorageReference desertRef = storageRef.child(fbStorage+self+"/"+destination+"/"+path);
            desertRef.delete();
            desertRef = storageRef.child(fbStorage+destination+"/"+self+"/"+path);
            desertRef.delete();

            path = timestampDesk+"_1";
            desertRef = storageRef.child(fbStorage+self+"/"+destination+"/"+path);
            desertRef.delete();
            desertRef = storageRef.child(fbStorage+destination+"/"+self+"/"+path);
            desertRef.delete();

            // Third image, index 2; the three-image type removes six files in total.
            path = timestampDesk+"_2";
            desertRef = storageRef.child(fbStorage+self+"/"+destination+"/"+path);
            desertRef.delete();
            desertRef = storageRef.child(fbStorage+destination+"/"+self+"/"+path);
            desertRef.delete();
        }
    }

    /**
     * Null checks let this run before any receiver was initialized; the fields are not cleared
     * afterwards, so a repeat call passes the same listeners again.
     */
    public static void removeMessageReceiver() {
        if (chatReceiveQuery != null){
            chatReceiveQuery.removeEventListener(chatReceiveListener);
        }
        if (chatReceiveQuerySingle != null){
            chatReceiveQuerySingle.removeEventListener(chatReceiveSingleListener);
        }
    }
    /**
     * Stops only live message delivery and leaves the history listener attached.
     */
    public static void removeSingleMessageReceiver() {

        if (chatReceiveQuerySingle != null){
            chatReceiveQuerySingle.removeEventListener(chatReceiveSingleListener);
        }
    }

    /**
     * Reads self from ViewSession instead of the account session, and if the self-side messages
     * node exists removes it entirely in one call. The destination copy and Storage attachments
     * are left untouched.
     */
    public static void initializeMessageReceiverOld(final ConversationDisplayer conversationDisplayer) {
        /**
         * get account id owner
         * get conversation id
         **/

        final String self = ViewSession.getSelf();
        final String destination = ViewSession.getDestination();

        firebaseDatabase = FirebaseDatabase.getInstance();
        final DatabaseReference userChat = firebaseDatabase.getReference("PROD/chat");

        chatReceiveQuery = userChat.child(self).child(destination).child("messages");

        ValueEventListener valueEventListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    Message message = dataSnapshot.getChildren().iterator().next().getValue(Message.class);
                    userChat.child(self).child(destination).child("messages").removeValue();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        };
        chatReceiveQuery.addListenerForSingleValueEvent(valueEventListener);
    }

    /**
     * addValueEventListener stays attached, so every change under
     * PROD/newly_uploaded/user/<uid>/photos replays the whole list and the listener receives every
     * record again, not only the new ones.
     */
    public static void retrieveNewlyUploadPhotos(String uid, final NewlyUploadListener newlyUploadListener) {
        FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
        final DatabaseReference groupRef = firebaseDatabase.getReference("PROD/newly_uploaded/user");

        //Newly uploaded photos loader
        Query oldItems = groupRef.child(uid).child("photos");
        ValueEventListener valueEventListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for (DataSnapshot newlyUploadSnapshot : dataSnapshot.getChildren()) {
                    NewlyUploadedPhotos newlyUploadedPhotos = newlyUploadSnapshot.getValue(NewlyUploadedPhotos.class);
                    String key2 = newlyUploadedPhotos.getAlbum_id();
                    String key3 = newlyUploadedPhotos.getAlbum();
                    String key4 = newlyUploadedPhotos.getPhoto_id();
                    String key5 = uid;
                    String key6 = newlyUploadedPhotos.getName();

                    newlyUploadListener.onNewlyUploadReceived(newlyUploadedPhotos);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };
        oldItems.addValueEventListener(valueEventListener);
    }

    /**
     * Builds small and large Storage paths that differ only in the folder segment, e.g. owner "o",
     * album id "a", album name "n", photo "p" gives
     * album/album_photo_small/user/o/albums/a/n/photos/p.
     */
    public static void retrievePhotosFromFirebase(String albumId, String albumName, String ownerId, String ownerName, String photoId){
            String fbStoragePathSmall = "album/album_photo_small/user/"+ownerId+"/albums/"+albumId+"/"+albumName+"/photos/"+photoId;
            String fbStoragePathBig = "album/album_photo_big/user/"+ownerId+"/albums/"+albumId+"/"+albumName+"/photos/"+photoId;
            PhotoBean photoBean = new PhotoBean();

            photoBean.setFbStoragePathSmall(fbStoragePathSmall);
            photoBean.setFbStoragePathBig(fbStoragePathBig);
            photoBean.setPhotoId(photoId);
            photoBean.setOwnerId(ownerId);
            photoBean.setOwnerName(ownerName);
            photoBean.setAlbumId(albumId);
            photoBean.setAlbumName(albumName);
    }

    /**
     * Uses PROD/server_timestamp/<account id> as a scratch node that each call overwrites. The
     * value is cast to Long and passed on unchanged, so the listener receives null if the node
     * holds nothing when the read completes.
     */
    public static void requestCurrentServerTimestamp(final NewlyUploadListener newlyUploadListener, Context context) {
        Account account = AccountSession.getAccount(context);
        String self = account.getAccountId();

        FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
        final DatabaseReference ref = firebaseDatabase.getReference("PROD/server_timestamp/"+self);
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Long time = (Long) dataSnapshot.getValue();
                newlyUploadListener.onServerTimestampReceived(time);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        //Write the server timestamp so the listener above receives it
        ref.setValue(ServerValue.TIMESTAMP);
    }
}
