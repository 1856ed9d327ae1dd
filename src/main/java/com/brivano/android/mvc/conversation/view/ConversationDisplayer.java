/*
 * Defines what a conversation screen must offer to the code that drives it: rendering a chat and
 * its messages, toggling input and typing indicators, toolbar and wallpaper, and message status
 * updates. A nested listener interface carries user actions back, registered through attach and
 * removed through detach.
 */
package com.brivano.android.mvc.conversation.view;

import android.graphics.Bitmap;

import com.brivano.android.mvc.conversation.data_model.Chat;
import com.brivano.android.mvc.conversation.data_model.Message;
import com.brivano.android.mvc.user.data_model.User;

public interface ConversationDisplayer {
    void display(Chat chat, String companionId);

    void disableInteraction();

    void enableInteraction();

    void setupToolbar(User user);

    void addToDisplay(Message message, String status, boolean isSuitableMessage, boolean isOutgoing);

    void addToDisplayPictureOutgoing(String picturePath, Message message, boolean isSuitableMessage);

    void hideTyping();

    void showTyping();

    void attach(ConversationActionListener conversationActionListener);

    void detach(ConversationActionListener conversationActionListener);

    void sendImageAttachment(int requestCode);

    void setWallpaper(Bitmap bitmap);

    void onInitializeServerMessageFinish();

    void resetDefault();

    void updateListMessageStatus(String messageId);

    void removeListAdapter();

    void sendPhotoAlbumComment(String message);

    /**
     * Callbacks from the view toward its listener take only plain values such as ids, counts and
     * text, so a listener needs no view types.
     */
    interface ConversationActionListener {
        void onMessageLengthChanged(int editTextLineCount);

        void onAttachPicture(int viewId);

        void onSubmitMessage(String message);

        void onSubmitPhotoAlbumComment(String message);

        void onUpPressed();
    }
}
