/*
 * Contract for one-to-one chat state keyed by an account id and an owner id: chat data, message
 * and reader status, reading start time, typing flag, sending and local lookup. Reads return
 * RxJava 1 Observables and setters return nothing. The two syncMessagesFromTable methods return
 * plain lists directly. ConversationReceiver obtains an implementation through
 * Dependencies.INSTANCE.getConversationService() without calling any of these methods.
 */
package com.brivano.android.mvc.conversation.service;

import android.content.Context;

import com.brivano.android.mvc.conversation.data_model.Chat;
import com.brivano.android.mvc.conversation.data_model.Message;
import com.brivano.android.mvc.database.DatabaseResult;

import java.util.List;

import rx.Observable;

public interface ConversationService {
    Observable<DatabaseResult<Chat>> getChat(String accountId, String ownerId);
    Observable<String> getMessageStatus(String accountId, String ownerId);
    Observable<String> getCurrentReaderStatus(String accountId, String ownerId);
    void setCurrentReaderStatus(String accountId, String ownerId, String value);
    Observable<Long> getReaderStartRead(String accountId, String ownerId);
    void setCurrentReaderStartRead(String accountId, String ownerId);
    Observable<Boolean> getTyping(String accountId, String ownerId);
    void setTyping(String accountId, String ownerId, Boolean value);
    void setMessageStatus(String accountId, String ownerId, String value);
    void sendMessage(String destination, Message message);
    /**
     * Synchronous check that needs a Context, unlike the Observable-based reads above.
     */
    boolean isMessageExist(String detectMessage, final Context context);
    Observable<Message> syncMessages(String accountId, String ownerId, final Context context);


    List<Message> syncMessagesFromTable(String accountId, String ownerId, final Context context);
    List<Message> syncMessagesFromTableNext(String accountId, String ownerId, final Context context);
}
