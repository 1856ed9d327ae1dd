/*
 * Declares the global chat's storage contract: a stream of the chat, a stream of newly added
 * messages, and sending a message.
 */
package com.brivano.android.mvc.global.database;

import com.brivano.android.mvc.global.data_model.Chat;
import com.brivano.android.mvc.global.data_model.Message;

import rx.Observable;

public interface GlobalDatabase {

    Observable<Chat> observeChat();

    Observable<Message> observeAddMessage();

    void sendMessage(Message message);
}
