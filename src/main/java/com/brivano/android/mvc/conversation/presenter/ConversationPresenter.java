/*
 * Drives the one-to-one chat screen between the account in AccountSession and the companion named
 * by ViewSession. View events arrive through actionListener and become typing flags, text or
 * album-comment messages, or picture messages that go to Firebase Storage before
 * ConversationService sends them. startPresenting attaches the listener, then subscribes to the
 * companion's profile, typing and read status, and, after login succeeds, to the chat and its new
 * messages. stopPresenting must follow to detach the view, clear the typing flag and drop the
 * subscriptions. self() and companion() are re-read on each call, so every key uses the session
 * values current at that moment.
 */
package com.brivano.android.mvc.conversation.presenter;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.brivano.android.account.AccountSession;
import com.brivano.android.model.Account;
import com.brivano.android.mvc.Constants;
import com.brivano.android.mvc.conversation.data_model.Chat;
import com.brivano.android.mvc.conversation.data_model.Message;
import com.brivano.android.mvc.conversation.service.ConversationService;
import com.brivano.android.mvc.conversation.view.ConversationDisplayer;
import com.brivano.android.mvc.conversation.view.ViewSession;
import com.brivano.android.mvc.database.DatabaseResult;
import com.brivano.android.mvc.login.data_model.Authentication;
import com.brivano.android.mvc.login.service.LoginService;
import com.brivano.android.mvc.navigation.Navigator;
import com.brivano.android.mvc.user.data_model.User;
import com.brivano.android.mvc.user.service.UserService;
import com.brivano.android.mvc.util.UriRepo;
import com.alvoto.bean.PhotoBean;
import com.alvoto.fotoAlbum.AlbumSession;

import java.io.File;
import java.util.Vector;

import rx.Subscriber;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

/**
 * Presents the one-to-one chat with the companion in ViewSession.getDestination(). It wires view
 * actions to ConversationService and, after a successful login, loads the chat, keeps the typing
 * and read state in sync and marks the companion's messages read while the chat is shown.
 */
public class ConversationPresenter {

    private final LoginService loginService;
    private final ConversationService conversationService;
    private final ConversationDisplayer conversationDisplayer;
    private final UserService userService;
    private final Navigator navigator;
    private final Context context;
    /**
     * Holds each Rx subscription made while presenting, including those added later from inside
     * callbacks. stopPresenting clears it, which unsubscribes them and leaves the composite usable
     * for another startPresenting.
     */
    private final CompositeSubscription subscriptions = new CompositeSubscription();
    /**
     * Set only by a successful authentication; while it is null, text submits are ignored.
     */
    private User user;
    // pictures of the current attachment message uploaded so far
    private int uploadedPictures;

    /**
     * Kept as one instance so that detach in stopPresenting removes the same object that attach
     * added.
     */
    private final ConversationDisplayer.ConversationActionListener actionListener = new ConversationDisplayer.ConversationActionListener() {

        @Override
        public void onUpPressed() {
            navigator.toParent();
        }

        @Override
        public void onMessageLengthChanged(int editTextLineCount) {
            // The view reports 0 for empty or blank input, so the send button and the companion's
            // typing indicator both follow whether there is anything to send. For example,
            // clearing the field after a send reports 0, which disables the button and sets typing
            // to false.
            if (editTextLineCount > 0) {
                conversationDisplayer.enableInteraction();
            } else {
                conversationDisplayer.disableInteraction();
            }
            conversationService.setTyping(self(), companion(), editTextLineCount > 0);
        }

        @Override
        public void onSubmitMessage(String message) {
            // Submits made before login succeeded are dropped.
            if (user != null) {
                send(newMessage(message, Constants.MESSAGE_TYPE_TEXT));
            }
        }

        @Override
        public void onSubmitPhotoAlbumComment(String message) {
            // The photo is the one the album viewer put in AlbumSession before opening the chat.
            PhotoBean photoBean = AlbumSession.getCurrentPhotoBean();
            // Album photo comments carry the photo's two storage paths, small first and big
            // second, plus the album and owner details taken from the current photo.
            Message m = newMessage(message, Constants.MESSAGE_TYPE_ALBUM_PHOTO_COMMENT);
            m.setPictureUris(photoBean.getFbStoragePathSmall() + Constants.PHOTO_URI_BIGSMALL_SEPARATOR + photoBean.getFbStoragePathBig());
            m.setAlbumId(photoBean.getAlbumId());
            m.setAlbumName(photoBean.getAlbumName());
            m.setAlbumOwnerId(photoBean.getOwnerId());
            m.setAlbumOwnerFullname(photoBean.getOwnerName());
            send(m);
        }

        /**
         * Builds one message for the 1 to 3 picked pictures in UriRepo, shows it at once with the
         * local files, and sends it once every picture is uploaded.
         */
        @Override
        public void onAttachPicture(int viewId) {
            Vector<Uri> vURI = UriRepo.getUriVec();
            int picSize = vURI.size();
            // The shared repo is emptied before uploading so the next pick starts from nothing;
            // vURI still holds this pick's entries.
            UriRepo.setUriVec(new Vector<Uri>());

            // Local paths joined with ':', as the outgoing bubble splits them.
            String uriToken = "";
            for (int i = 0; i < picSize; i++) {
                uriToken = uriToken + (i > 0 ? Constants.URI_SEPARATOR : "") + vURI.get(i).getPath();
            }
            // The message type is the picture count as text, which the adapter parses to choose a
            // 1, 2 or 3 picture bubble. For example, two picks give type "2" and a token like
            // /a.jpg:/b.jpg.
            Message message = newMessage("", String.valueOf(picSize));
            message.setPictureSize(picSize);
            message.setPictureUris(uriToken);
            // Shown at once with the local paths and isSuitableMessage false; the server only
            // receives the message after the uploads below.
            conversationDisplayer.addToDisplayPictureOutgoing(uriToken, message, false);

            // Reset for each attachment message; each successful upload increments it, and the
            // upload that makes it equal picSize triggers the send.
            uploadedPictures = 0;
            for (int i = 0; i < picSize; i++) {
                // The index becomes the suffix of the storage name, so picture i of a message
                // stamped T is stored as T_i; for example, the second of three is T_1.
                uploadFile(vURI.get(i), i, message, picSize);
            }
        }
    };

    public ConversationPresenter(LoginService loginService, ConversationService conversationService, ConversationDisplayer conversationDisplayer, UserService userService, Navigator navigator, Context context) {
        this.loginService = loginService;
        this.conversationService = conversationService;
        this.conversationDisplayer = conversationDisplayer;
        this.userService = userService;
        this.navigator = navigator;
        this.context = context;
    }

    /**
     * Uploads to PROD/attach/user/image/&lt;self&gt;/&lt;companion&gt;/&lt;timestampDesk&gt;_&lt;index&gt;, where the
     * companion's bubble and ConversationReceiver.removeImageAttachStorage look for it.
     */
    private void uploadFile(Uri filePath, int index, final Message message, final int picSize) {
        // Sender, destination and timestamp come from the message rather than the session, so a
        // later change of ViewSession does not move the files.
        StorageReference storageRef = FirebaseStorage.getInstance().getReference(Constants.FIREBASE_ROOT)
                .child("attach/user/image/" + message.getSender() + "/" + message.getDestination() + "/" + message.getTimestampDesk() + "_" + index);
        storageRef.putFile(Uri.fromFile(new File(filePath.getPath()))).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                // Uploads may finish in any order; only the count matters, so the message is sent
                // once, to the destination stored in the message, after the upload that completes
                // the set.
                uploadedPictures++;
                if (uploadedPictures == picSize) {
                    conversationService.sendMessage(message.getDestination(), message);
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                // A failed upload is only reported as a toast. uploadedPictures is not
                // incremented, so the count stays below picSize and sendMessage is not called for
                // that message.
                Toast.makeText(context, exception.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    private String self() {
        // Read from AccountSession on every call rather than cached, so it follows the current
        // account.
        return AccountSession.getAccount(context).getAccountId();
    }

    private String companion() {
        // Read on every call, so each key built here follows whatever destination ViewSession
        // holds at that moment.
        return ViewSession.getDestination();
    }

    private Message newMessage(String text, String messageType) {
        Account account = AccountSession.getAccount(context);
        // The sender is the own account and the destination is the current companion; the sender's
        // name and image travel with the message.
        Message message = new Message(account.getAccountId(), companion(), text, messageType);
        message.setUserFullname(account.getFullName());
        message.setImage(account.getImage());
        return message;
    }

    private void send(Message message) {
        // Sent to the server first, then shown locally with isSuitableMessage false, so the view
        // does not write it into the local message table.
        conversationService.sendMessage(companion(), message);
        conversationDisplayer.addToDisplay(message, self(), false, true);
    }

    /**
     * The listener is attached before anything can arrive; the chat is loaded only after login.
     */
    public void startPresenting() {
        conversationDisplayer.attach(actionListener);
        // The send button stays disabled until the text watcher reports a non-blank line.
        conversationDisplayer.disableInteraction();

        // Created here but subscribed only from chatSubscriber, so new-message syncing starts
        // after the chat has been displayed.
        final Subscriber<Message> messagesSubscriber = new Subscriber<Message>() {
            @Override
            public void onCompleted() {
            }

            // Errors end the stream without handling or retry.
            @Override
            public void onError(Throwable throwable) {
            }

            @Override
            public void onNext(Message message) {
                // The companion's messages are read as soon as they reach the open chat.
                if (companion().equals(message.getSender())) {
                    conversationService.setMessageStatus(self(), companion(), Constants.FIREBASE_CHAT_MESSAGE_STATUS_READ);
                }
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
                // Each emission of getChat redisplays the chat, relying on the adapter to skip
                // messages already shown, and subscribes syncMessages again into subscriptions.
                conversationDisplayer.display(chatDatabaseResult.getData(), companion());
                subscriptions.add(conversationService.syncMessages(self(), companion(), context).subscribe(messagesSubscriber));
            }
        };

        // The profile, typing and read-status streams start at once, independent of login; only
        // the chat and the message sync wait for authentication.
        subscriptions.add(userService.getUser(companion()).subscribe(new Action1<User>() {
            @Override
            public void call(User companionUser) {
                // A user without a record on the server keeps the name the toolbar shows.
                if (companionUser != null) {
                    // the author label and photo headers read it; a notification tap sets it nowhere else
                    ViewSession.setDestinationUserName(companionUser.getName());
                    conversationDisplayer.setupToolbar(companionUser);
                }
            }
        }));
        subscriptions.add(conversationService.getTyping(self(), companion()).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean isTyping) {
                if (isTyping) {
                    conversationDisplayer.showTyping();
                } else {
                    conversationDisplayer.hideTyping();
                }
            }
        }));
        subscriptions.add(conversationService.getMessageStatus(self(), companion()).subscribe(new Action1<String>() {
            @Override
            public void call(String status) {
                if (Constants.FIREBASE_CHAT_MESSAGE_STATUS_READ.equals(status)) {
                    // The id is companion_self, for example "b_a" for companion b and own account
                    // a; on this signal the view marks every outgoing message read.
                    conversationDisplayer.updateListMessageStatus(companion() + "_" + self());
                }
            }
        }));

        subscriptions.add(loginService.getAuthentication(context).subscribe(new Subscriber<Authentication>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(Authentication authentication) {
                // An authentication that is not successful leaves user null and the chat unloaded;
                // a later successful emission loads the chat then.
                if (authentication.isSuccess(context)) {
                    user = authentication.getUser();
                    subscriptions.add(conversationService.getChat(self(), companion()).subscribe(chatSubscriber));
                }
            }
        }));
    }

    public void stopPresenting() {
        // Detached first so that no view event can call back into the presenter while the streams
        // are torn down.
        conversationDisplayer.detach(actionListener);
        // Cleared explicitly so the companion does not keep seeing a typing indicator after the
        // chat closes.
        conversationService.setTyping(self(), companion(), false);
        subscriptions.clear();
    }
}
