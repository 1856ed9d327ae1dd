package com.brivano.android.mvc.group_chat.service;

import android.content.Context;

import com.brivano.android.mvc.database.DatabaseResult;
import com.brivano.android.mvc.group_chat.data_model.Chat;
import com.brivano.android.mvc.group_chat.data_model.GroupChat;
import com.brivano.android.mvc.group_chat.data_model.Message;

import java.util.List;

import rx.Observable;

/**
 * Defines contract for the service associated with group chat functionality.
 */
public interface GroupChatService {

    /**
     * Returns observable for the chat with given {@code guid}.
     * @param guid group id to get chat of.
     * @return observable for the chat.
     */
    Observable<DatabaseResult<Chat>> getChat(String guid);

    /**
     * Returns observable for the group chat with given {@code guid}
     * and {@code guidKey}.
     * @param guid group id to get chat of.
     * @param guidKey unique identifier for the guid.
     * @return observable for the group chat data object.
     */
    Observable<GroupChat> getGroupChat(String guid, String guidKey, Context context);

    /**
     * Updates group image for group with given {@code guid} identifier.
     * @param guid group identifier to update image for.
     * @param imagepath absolute image path.
     */
    void setGroupImage(String guid, String imagepath);

    /**
     * Sends message associated with group chat.
     * @param message chat message.
     */
    void sendMessage(Message message);

    /**
     * Returns observable for messages associated with the chat.
     * @param guid chat id.
     * @return observable for messages associated with the chat.
     */
    Observable<Message> syncMessages(String guid, Context context);

    /**
     * Returns list of messages associated with group chat.
     * @param guid group chat guid.
     * @param context application context.
     * @return list of messages associated with group chat.
     */
    List<Message> syncMessagesFromTable(String guid, Context context);

    /**
     * Returns list of next messages associated with group chat.
     * @param guid group chat guid.
     * @param context application context.
     * @return list of next messages associated with group chat.
     */
    List<Message> syncMessagesFromTableNext(String guid, Context context);

    /**
     * Inserts new message into database table.
     * @param message message entity.
     * @param context application context.
     */
    void insertMessageToTable(Message message, Context context);

    /**
     * Returns message existence state in database table.
     * @param messageLocalId message local id in database table.
     * @param context application context.
     * @return true if message exist.
     */
    boolean isMessageExist(String messageLocalId, Context context);

    /**
     * Returns last inserted message into database table.
     * @param guid group chat guid.
     * @param context application context.
     * @return last inserted message into database table.
     */
    Message getLastMessageFromTable(String guid, Context context);
}
