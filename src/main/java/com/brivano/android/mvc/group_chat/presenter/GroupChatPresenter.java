/*
 * Drives one group chat screen: it wires a displayer's actions to sending text, album-photo
 * comments and picture messages, and feeds the displayer with Rx streams from the login, group
 * chat and user services. startPresenting attaches the action listener and starts a chain. A
 * successful authentication stores the signed-in user, the chat's arrival loads all users and
 * displays the chat, and that display then starts the message sync. Picture attachments are
 * uploaded to Firebase Storage one file per picture, and the message is sent after an upload
 * succeeds. stopPresenting follows startPresenting to detach the listener and cancel the stored
 * subscriptions; every step reads the group id from ViewSession.
 */
package com.brivano.android.mvc.group_chat.presenter;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.brivano.android.account.AccountSession;
import com.brivano.android.model.Account;
import com.brivano.android.mvc.Constants;
import com.brivano.android.mvc.database.DatabaseResult;
import com.brivano.android.mvc.group_chat.data_model.Chat;
import com.brivano.android.mvc.group_chat.data_model.GroupChat;
import com.brivano.android.mvc.group_chat.data_model.Message;
import com.brivano.android.mvc.group_chat.service.GroupChatService;
import com.brivano.android.mvc.group_chat.view.GroupChatDisplayer;
import com.brivano.android.mvc.group_chat.view.ViewSession;
import com.brivano.android.mvc.login.data_model.Authentication;
import com.brivano.android.mvc.login.service.LoginService;
import com.brivano.android.mvc.navigation.Navigator;
import com.brivano.android.mvc.user.data_model.User;
import com.brivano.android.mvc.user.data_model.Users;
import com.brivano.android.mvc.user.service.UserService;
import com.brivano.android.mvc.util.UriRepo;
import com.alvoto.bean.PhotoBean;
import com.alvoto.fotoAlbum.AlbumSession;

import java.io.File;
import java.util.Vector;

import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func2;
import rx.subscriptions.CompositeSubscription;

public class GroupChatPresenter {

  private final LoginService loginService;
    private final GroupChatService groupChatService;
    private final GroupChatDisplayer groupChatDisplayer;
    private final UserService userService;
    private final Navigator navigator;
    /**
     * Subscription to getChat. It is set only after a successful authentication, so it stays null
     * if sign-in fails or has not answered yet, and stopPresenting checks for that.
     */
    private Subscription subscription;
    /**
     * Subscription to the group record that sets up the toolbar; it is taken on every
     * startPresenting.
     */
    private Subscription groupChatSubscription;
    // the users, messages and senders followed after sign-in; cleared on stop
    private final CompositeSubscription syncSubscriptions = new CompositeSubscription();
    /**
     * Signed-in user from the authentication result. It is null until then, and both submit
     * handlers drop input while it is null.
     */
    private User user;
    private final Context context;


    /**
     * Handles displayer events. It is attached in startPresenting and detached in stopPresenting,
     * and it reads the user field when each event arrives rather than capturing it.
     */
    private final GroupChatDisplayer.GroupChatActionListener actionListener = new GroupChatDisplayer.GroupChatActionListener() {

        @Override
        public void onUpPressed() {
            navigator.toParent();
        }

        @Override
        public void onMessageLengthChanged(int messageLength) {
            // Interaction is enabled only for a non-empty input, so a length of 0 turns sending
            // off again after the text is cleared.
            if (messageLength > 0) {
                groupChatDisplayer.enableInteraction();
            } else {
                groupChatDisplayer.disableInteraction();
            }
        }

        @Override
        public void onSubmitMessage(String message) {
            if (user != null) {
                Account account = AccountSession.getAccount(context);
                String name = account.getFullName();
                String image = account.getImage();
                // The uid comes from user, while the sender's name and avatar come from the
                // locally stored account.
                Message m = new Message(user.getUid(), message, Constants.MESSAGE_TYPE_TEXT);

                m.setGuid(ViewSession.getGuid());
                m.setUserFullname(name);
                m.setImage(image);

                groupChatService.sendMessage(m);
            }
        }

        @Override
        public void onSubmitPhotoAlbumComment(String message) {

            // Like onSubmitMessage, a comment made before authentication has set user is dropped.
            // Requires a current photo in AlbumSession, which is not checked here.
            if (user == null) {
                return;
            }
            Account account = AccountSession.getAccount(context);
            String name = account.getFullName();
            PhotoBean photoBean = AlbumSession.getCurrentPhotoBean();
            String uriSmall = photoBean.getFbStoragePathSmall();
            String uriBig = photoBean.getFbStoragePathBig();
            // Small and big storage paths travel in one field, joined by a fixed separator token,
            // so anything reading the field must split on that same token.
            String pictureUri = uriSmall + "_PURIBSSEP_" + uriBig;
            String image = account.getImage();
            Message m = new Message(user.getUid(), message, Constants.MESSAGE_TYPE_ALBUM_PHOTO_COMMENT);

            m.setGuid(ViewSession.getGuid());
            m.setUserFullname(name);
            m.setImage(image);
            m.setPictureUris(pictureUri);
            m.setAlbumId(photoBean.getAlbumId());
            m.setAlbumName(photoBean.getAlbumName());
            m.setPhotoOwnerId(photoBean.getOwnerId());
            m.setPhotoOwnerName(photoBean.getOwnerName());

            groupChatService.sendMessage(m);
        }

        @Override
        public void onAttachPicture(int size) {

            String guid = ViewSession.getGuid();
            Account account = AccountSession.getAccount(context);
            String uid = account.getAccountId();
            String fullname = account.getFullName();
            String image = account.getImage();
            String phonenumber = account.getPhoneNumber();
            // UriRepo holds the pictures chosen for this attachment; their count decides both the
            // message type and the number of uploads.
            Vector<Uri> vURI = UriRepo.getUriVec();
            int picSize = vURI.size();

            // paths joined with ':'
            String uriToken = "";
            // Example: paths /a, /b and /c give "/a:/b:/c"; no separator is added after the last
            // path.
            for(int i=0; i<picSize; i++) {
                Uri uri = vURI.get(i);
                String path = uri.getPath();
                if(i<picSize-1)
                    uriToken = uriToken + path + ":";
                else
                    uriToken = uriToken + path;
            }

            String picture_type = "";
            // One to three pictures each map to their own type; with zero or more than three
            // pictures, picture_type stays empty.
            switch (picSize) {
                case 1:
                    picture_type = Constants.MESSAGE_TYPE_IMAGE_1ITEM;
                    break;
                case 2:
                    picture_type = Constants.MESSAGE_TYPE_IMAGE_2ITEM;
                    break;
                case 3:
                    picture_type = Constants.MESSAGE_TYPE_IMAGE_3ITEM;
                default:
                    break;
            }

            // The shared holder gets a fresh empty vector so the next attachment starts empty,
            // while vURI here still refers to this batch.
            UriRepo.setUriVec(new Vector<Uri>());

            Message message = new Message(uid, "", picture_type);
            message.setPictureSize(picSize);
            message.setUid(AccountSession.getAccount(context).getAccountId());
            message.setMessageType(picture_type);
            message.setGuid(guid);
            message.setUserFullname(fullname);
            message.setImage(image);
            message.setPhonenumber(phonenumber);
            message.setPictureUris(uriToken);

            // The message is shown locally as outgoing at once, before any upload finishes, with
            // the signed-in user passed for both user arguments.
            groupChatDisplayer.addToDisplayPictureOutgoing(user, user, message, false);

            // Every file of this message shares one timestamp and is told apart by index i. mSize,
            // this message's own count, is raised before each upload starts, and uploadFile
            // compares it with picSize; a batch whose uploads fail leaves later ones unaffected.
            final int[] mSize = {0};
            for(int i=0; i<picSize; i++) {
                mSize[0]++;
                Uri uri = vURI.get(i);
                // timestampDesk plus the index forms each storage name, which
                // removeImageAttachStorage in the receiver rebuilds to delete the files.
                uploadFile(uri, message.getTimestampDesk(), i, groupChatService, message, picSize, mSize);
            }

        }
    };

    /**
     * Uploads one picture to PROD/attach/group/image/<guid>/<timestamp>_<index>; a null Uri is
     * skipped with no upload and no toast. A success sends the message at most once per batch
     * through the shared counter, and a failure only logs the error and shows a toast.
     */
    private void uploadFile(Uri filePath, String timestamp, int index, GroupChatService groupChatService, Message message, int picSize, int[] mSize) {
        if(filePath != null){

            String guid = ViewSession.getGuid();
            File f = new File(filePath.getPath());
            // The Uri is rebuilt from its path as a file Uri, so only the path part of the picked
            // Uri is used.
            Uri file = Uri.fromFile(f);
            FirebaseStorage storage = FirebaseStorage.getInstance();
            StorageReference storageRef = storage.getReference("PROD/");
            StorageReference riversRef = storageRef.child("attach/group/image/" + guid + "/" + timestamp + "_" + index);
            UploadTask uploadTask = riversRef.putFile(file);
            uploadTask.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                    // the message is sent once all its pictures have been started
                    if(mSize[0]==picSize) {
                        groupChatService.sendMessage(message);
                        // Resetting to 0 makes the other success callbacks of the same batch skip
                        // sending. Example: with 3 pictures the first success sends, and the other
                        // two see 0, not 3.
                        mSize[0] = 0;
                    }
                    // A toast follows each successful file, so a batch of three pictures shows
                    // three toasts.
                    Toast.makeText(context, "File Uploaded ", Toast.LENGTH_LONG).show();
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception exception) {
                    exception.printStackTrace();
                    // A failed upload does not send the message itself. The message still goes out
                    // if another upload in the batch succeeds while the counter still equals
                    // picSize.
                    Toast.makeText(context, exception.getMessage(), Toast.LENGTH_LONG).show();
                }
            }).addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                    double progress = (100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot.getTotalByteCount();
                }
            });
        }
    }


    /**
     * All collaborators are supplied by the caller; nothing is subscribed until startPresenting
     * runs.
     */
    public GroupChatPresenter(LoginService loginService, GroupChatService groupChatService, GroupChatDisplayer groupChatDisplayer, UserService userService, Navigator navigator, Context context) {
        this.loginService = loginService;
        this.groupChatService = groupChatService;
        this.groupChatDisplayer = groupChatDisplayer;
        this.userService = userService;
        this.navigator = navigator;
        this.context = context;
    }

    public void startPresenting() {
        groupChatDisplayer.attach(actionListener);
        // Sending stays off until onMessageLengthChanged reports a non-empty input.
        groupChatDisplayer.disableInteraction();

        // A single subscriber instance is shared by every message sync that chatSubscriber starts.
        final Subscriber<Message> messagesSubscriber = new Subscriber<Message>() {

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable throwable) {

            }

            @Override
            public void onNext(Message chatMessage) {
                // For each synced message the sender's user record is fetched, and the
                // subscription goes into syncSubscriptions so stopPresenting cancels it.
                syncSubscriptions.add(userService.getUser(chatMessage.getUid()).subscribe(
                        new Subscriber<User>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable throwable) {

                            }

                            @Override
                            public void onNext(User sender) {
                            }
                        }
                ));
            }
        };

        final Subscriber<DatabaseResult<Chat>> chatSubscriber = new Subscriber<DatabaseResult<Chat>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(DatabaseResult<Chat> chatDatabaseResult) {
                final Chat chat = chatDatabaseResult.getData();
                // Each chat result loads the user list. The display needs the chat, the users and
                // the signed-in user, so message sync starts only after this display.
                syncSubscriptions.add(userService.getUsers().subscribe(
                        new Action1<Users>() {
                            @Override
                            public void call(Users users) {
                                groupChatDisplayer.display(chat, users, user);
                                // Message sync reads the group id from ViewSession at this moment
                                // rather than taking it from the chat result.
                                syncSubscriptions.add(groupChatService.syncMessages(ViewSession.getGuid(), context).subscribe(messagesSubscriber));
                            }
                        }
                ));
            }
        };

        final Subscriber<GroupChat> groupChatSubscriber = new Subscriber<GroupChat>() {

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable throwable) {

            }

            @Override
            public void onNext(GroupChat groupChat) {
                groupChatDisplayer.setupToolbar(groupChat);
            }
        };

        // Toolbar data is requested independently of authentication, so it can arrive before or
        // after the chat.
        groupChatSubscription = groupChatService.getGroupChat(
                ViewSession.getGuid(),
                ViewSession.getGuidKey(),
                context
        ).subscribe(groupChatSubscriber);

        // Authentication heads the chain. Only a result for which isSuccess holds sets user and
        // requests the chat; a failed result subscribes to nothing further.
        loginService.getAuthentication(context).subscribe(new Subscriber<Authentication>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Authentication authentication) {
                if (authentication.isSuccess(context)) {
                    user = authentication.getUser();
                    subscription = groupChatService.getChat(ViewSession.getGuid()).subscribe(chatSubscriber);
                }
            }
        });
    }

    /**
     * Cancels what startPresenting subscribed; startPresenting subscribes it again.
     */
    public void stopPresenting() {
        groupChatDisplayer.detach(actionListener);
        if (subscription != null) {
            subscription.unsubscribe();
        }
        if (groupChatSubscription != null) {
            groupChatSubscription.unsubscribe();
        }
        // clear() unsubscribes everything added so far but keeps the composite usable, which a
        // later startPresenting needs; after unsubscribe(), later add calls would cancel their
        // subscriptions at once.
        syncSubscriptions.clear();
    }

    /**
     * Bundles a chat result with an authentication. asPair returns the Func2 that builds one from
     * both values, for an Rx operator that combines two streams.
     */
    static class Pair {

        public final DatabaseResult<Chat> conversationDatabaseResult;
        public final Authentication auth;

        private Pair(DatabaseResult<Chat> conversationDatabaseResult, Authentication auth) {
            this.conversationDatabaseResult = conversationDatabaseResult;
            this.auth = auth;
        }

        static Func2<DatabaseResult<Chat>, Authentication, Pair> asPair() {
            return new Func2<DatabaseResult<Chat>, Authentication, Pair>() {
                @Override
                public Pair call(DatabaseResult<Chat> conversationDatabaseResult, Authentication auth) {
                    return new Pair(conversationDatabaseResult, auth);
                }
            };
        }

    }


}
