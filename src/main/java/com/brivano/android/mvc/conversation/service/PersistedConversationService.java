/*
 * Implements ConversationService by handing each call to ConversationDatabase, adding only the
 * wrapping of chat emissions into DatabaseResult. The argument order differs from call to call.
 * The observe calls other than syncMessages, setTyping, setCurrentReaderStartRead and both table
 * loaders pass the companion first. setCurrentReaderStatus, setMessageStatus and syncMessages pass
 * the own account first. A change on either side must keep these orders matched.
 */
package com.brivano.android.mvc.conversation.service;

import android.content.Context;

import com.brivano.android.mvc.conversation.data_model.Chat;
import com.brivano.android.mvc.conversation.data_model.Message;
import com.brivano.android.mvc.conversation.database.ConversationDatabase;
import com.brivano.android.mvc.database.DatabaseResult;

import java.util.List;

import rx.Observable;
import rx.functions.Func1;

/**
 * A {@link Message} service for one-to-one chats which connects to a persistence database.
 * accountId is the own account, ownerId the companion.
 */
public class PersistedConversationService implements ConversationService {

    /**
     * The only state; every method delegates to it.
     */
    private final ConversationDatabase conversationDatabase;

    public PersistedConversationService(ConversationDatabase conversationDatabase) {
        this.conversationDatabase = conversationDatabase;
    }

    @Override
    public Observable<DatabaseResult<Chat>> getChat(String accountId, String ownerId) {
        // Each chat the database emits becomes a successful DatabaseResult. An error is replaced
        // by DatabaseResult's error result, which onErrorReturn emits as the last item before the
        // stream completes.
        return conversationDatabase.observeChat(ownerId, accountId)
                .map(new Func1<Chat, DatabaseResult<Chat>>() {
                    @Override
                    public DatabaseResult<Chat> call(Chat chat) {
                        return new DatabaseResult<Chat>(chat);
                    }
                })
                .onErrorReturn(DatabaseResult.<Chat>errorAsDatabaseResult());
    }

    @Override
    public Observable<String> getMessageStatus(String accountId, String ownerId) {
        return conversationDatabase.observeMessageStatus(ownerId, accountId);
    }

    @Override
    public Observable<String> getCurrentReaderStatus(String accountId, String ownerId) {
        return conversationDatabase.observeCurrentReaderStatus(ownerId, accountId);
    }

    @Override
    public void setCurrentReaderStatus(String accountId, String ownerId, String value) {
        conversationDatabase.setCurrentReaderStatus(accountId, ownerId, value);
    }

    @Override
    public Observable<Long> getReaderStartRead(String accountId, String ownerId) {
        return conversationDatabase.observeReaderStartRead(ownerId, accountId);
    }

    @Override
    public void setCurrentReaderStartRead(String accountId, String ownerId) {
        conversationDatabase.setCurrentReaderStartRead(ownerId, accountId);
    }

    @Override
    public Observable<Boolean> getTyping(String accountId, String ownerId) {
        return conversationDatabase.observeTyping(ownerId, accountId);
    }

    @Override
    public void setTyping(String accountId, String ownerId, Boolean value) {
        conversationDatabase.setTyping(ownerId, accountId, value);
    }

    @Override
    public void setMessageStatus(String accountId, String ownerId, String value) {
        // Keys are passed in the caller's order; the presenter calls this with itself first and
        // the companion second to mark the companion's messages read.
        conversationDatabase.setMessageStatus(accountId, ownerId, value);
    }

    @Override
    public void sendMessage(String destination, Message message) {
        conversationDatabase.sendMessage(destination, message);
    }

    @Override
    public boolean isMessageExist(String detectMessage, Context context) {
        return conversationDatabase.isMessageExist(detectMessage, context);
    }

    @Override
    public Observable<Message> syncMessages(String accountId, String ownerId, Context context) {
        // Passed through as own account then companion, together with the context the database
        // needs.
        return conversationDatabase.observeAddMessage(accountId, ownerId, context);
    }

    @Override
    public List<Message> syncMessagesFromTable(String accountId, String ownerId, Context context) {
        // Here the companion goes first. ConversationView uses this loader for the initial page
        // and the Next variant while the list is scrolled to its top.
        return conversationDatabase.loadFromMessageTable(ownerId, accountId, context);
    }

    @Override
    public List<Message> syncMessagesFromTableNext(String accountId, String ownerId, Context context) {
        return conversationDatabase.loadFromMessageTableNext(ownerId, accountId, context);
    }
}
