/*
 * Implements the group chat service by handing every call straight to the GroupChatDatabase given
 * at construction, passing the guid, message or Context through unchanged. Most methods return the
 * database's value or observable as is. Only getChat reshapes its stream: it wraps each emitted
 * Chat in a DatabaseResult and turns an error into one last DatabaseResult value, so subscribers
 * see failure as data rather than as onError. The service keeps no state of its own beyond the
 * database reference.
 */
package com.brivano.android.mvc.group_chat.service;

import android.content.Context;

import com.brivano.android.mvc.database.DatabaseResult;
import com.brivano.android.mvc.group_chat.data_model.Chat;
import com.brivano.android.mvc.group_chat.data_model.GroupChat;
import com.brivano.android.mvc.group_chat.data_model.Message;
import com.brivano.android.mvc.group_chat.database.GroupChatDatabase;

import java.util.List;

import rx.Observable;
import rx.functions.Func1;

/**
 * A {@link Message} service which connects to a persistence database.
 */
public class PersistedGroupChatService implements GroupChatService {

    /**
     * The only dependency; every method reads or writes through it, and it stays fixed for the
     * service's lifetime.
     */
    private final GroupChatDatabase groupChatDatabase;

    public PersistedGroupChatService(GroupChatDatabase groupChatDatabase) {
        this.groupChatDatabase = groupChatDatabase;
    }

    /**
     * Returns the database's observable of added messages for this guid unchanged, so errors reach
     * the subscriber as onError.
     */
    @Override
    public Observable<Message> syncMessages(String guid,Context context) {
       return groupChatDatabase.observeAddMessage(guid,context);
    }

    @Override
    public List<Message> syncMessagesFromTableNext(String guid,Context context) {
        return groupChatDatabase.syncMessagesFromTableNext(guid,context);
    }

    @Override
    public List<Message> syncMessagesFromTable(String guid, Context context) {
        return groupChatDatabase.syncMessagesFromTable(guid, context);
    }

    @Override
    public Message getLastMessageFromTable(String guid, Context context) {
        return groupChatDatabase.getLastMessageFromTable(guid, context);
    }

    @Override
    public boolean isMessageExist(String messageID, Context context) {
        return groupChatDatabase.isMessageExist(messageID, context);
    }

    @Override
    public void insertMessageToTable(Message model, Context context) {
        groupChatDatabase.insertMessageToTable(model, context);
    }

    @Override
    public Observable<DatabaseResult<Chat>> getChat(String guid) {
        // The order matters here. map runs first, so only successful emissions are wrapped.
        // onErrorReturn comes after it, so an error from either the database stream or the mapping
        // becomes one final DatabaseResult and the stream completes.
        return groupChatDatabase.observeChat(guid)
                .map(asDatabaseResult())
                .onErrorReturn(DatabaseResult.errorAsDatabaseResult());
    }

    private static Func1<Chat, DatabaseResult<Chat>> asDatabaseResult() {
        return new Func1<Chat, DatabaseResult<Chat>>() {
            @Override
            public DatabaseResult<Chat> call(Chat chat) {
                return new DatabaseResult<Chat>(chat);
            }
        };
    }

    @Override
    public void sendMessage(Message message) {
         groupChatDatabase.sendMessage(message);
    }


    @Override
    public Observable<GroupChat> getGroupChat(String guid , String guidKey, Context context) {
        return groupChatDatabase.getGroupChat(guid,guidKey,context);
    }

    @Override
    public void setGroupImage(String guid, String image) {

        groupChatDatabase.setGroupImage(guid,image);

    }

}
