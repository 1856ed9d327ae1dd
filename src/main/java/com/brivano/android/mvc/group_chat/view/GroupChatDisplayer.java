package com.brivano.android.mvc.group_chat.view;

import android.graphics.Bitmap;

import com.brivano.android.mvc.group_chat.data_model.Chat;
import com.brivano.android.mvc.group_chat.data_model.GroupChat;
import com.brivano.android.mvc.group_chat.data_model.Message;
import com.brivano.android.mvc.user.data_model.User;
import com.brivano.android.mvc.user.data_model.Users;

/**
 * The view side of a group chat. Callers push chats, messages and toolbar state in through these
 * methods, and user actions come back through an attached GroupChatActionListener.
 */
public interface GroupChatDisplayer {

    public interface GroupChatActionListener {
        /**
         * Called when the user submits a message.
         *
         * @param messageContent the content of the message submitted.
         */
        public void onSubmitMessage(String messageContent);

        public void onSubmitPhotoAlbumComment(String comment);


        /**
         * Called when the user presses the attach picture button.
         *
         * @param pictureCount the number of pictures picked.
         */
        public void onAttachPicture(int pictureCount);

        /**
         * Called when the textview holding the user's message changes length.
         *
         * @param newLength the new length of the message.
         */
        public void onMessageLengthChanged(int newLength);

        /**
         * Called when the up button in the action bar is pressed.
         */
        public void onUpPressed();
    }

    /**
     * onUserSelected takes no argument, so the listener must learn which user was selected some
     * other way.
     */
    public interface GroupChatMessageListener {
        /**
         * Called when a user is selected.
         */
        public void onUserSelected();
    }

    /**
     * Attach the provided listener for action events.
     */
    void attach(GroupChatActionListener groupChatActionListener);

    /*
    Detach the provided listener for action events.
     */
    void detach(GroupChatActionListener groupChatActionListener);

    /**
     * Display the provided chat to the user.
     *
     * @param chat      the {@link Chat} to display to the user.
     * @param users     the {@link Users} list.
     * @param thisUser  the {@link User} which is the main account.
     */
    void display(Chat chat, Users users, User thisUser);
    void onInitializeServerMessageFinish();

    public void setupToolbar(GroupChat groupChat);

    /**
     * Disable all user interaction with the chat.
     */
    void disableInteraction();

    /**
     * Reverses disableInteraction.
     */
    void enableInteraction();

    public void resetDefault();

    public void setWallpaper(Bitmap wallpaper);

    public void removeListAdapter();

    public void sendImageAttachment(int pictureCount);

    public void sendPhotoAlbumComment(String comment);


    /**
     * Like addToDisplay, but takes the sender and the current account's user, with no fromServer
     * flag.
     */
    public void addToDisplayPictureOutgoing(User sender, User user, Message message, boolean offsetLoad);

    /**
     * Takes both the sending and the destination user. The two flags are passed through to the
     * implementation unchanged.
     */
    public void addToDisplay(Message message, User sender, User user, boolean fromServer, boolean offsetLoad);

}
