/*
 * Service-level contract for the global chat: the chat wrapped in a DatabaseResult, a stream of
 * synced messages, and sending a message.
 */
package com.brivano.android.mvc.global.service;

import com.brivano.android.mvc.database.DatabaseResult;
import com.brivano.android.mvc.global.data_model.Chat;
import com.brivano.android.mvc.global.data_model.Message;

import rx.Observable;

public interface GlobalService {

    Observable<DatabaseResult<Chat>> getChat();

    Observable<Message> syncMessages();

    void sendMessage(Message message);
}
