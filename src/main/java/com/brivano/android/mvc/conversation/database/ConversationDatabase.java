/*
 * Declares the storage contract for one-to-one conversations, keyed by a pair of user ids. The
 * methods that take a Context load, insert, check or fetch the last entry of a message table. The
 * Observable methods stream typing, status, reader and chat updates and new or last messages, and
 * the setters push those same values. Implementations choose the backing stores.
 */
package com.brivano.android.mvc.conversation.database;

import android.content.Context;

import com.brivano.android.mvc.conversation.data_model.Chat;
import com.brivano.android.mvc.conversation.data_model.Message;

import java.util.List;

import rx.Observable;

public interface ConversationDatabase {

    List<Message> loadFromMessageTableNext(final String cUid, final String sUid, Context context);
    List<Message> loadFromMessageTable(final String cUid, final String sUid,Context context);

    void insertMessageToTable(final Context context, final Message message);

    /**
     * Takes sUid before cUid, the reverse of most methods here, so callers must keep that order.
     */
    void setMessageStatus(String sUid, String cUid, String status);
    Observable<Boolean> observeTyping(final String cUid, final String sUid);
    Observable<String> observeMessageStatus(final String cUid,final String sUid);
    Observable<String> observeCurrentReaderStatus(final String cUid, final String sUid);
    Observable<Long> observeReaderStartRead(final String cUid, final String sUid);
    void setCurrentReaderStartRead(final String cUid, final String sUid);
    /**
     * Also takes sUid first, unlike setCurrentReaderStartRead just above it.
     */
    void setCurrentReaderStatus( String sUid, String cUid, String status);
    boolean isMessageExist(String messageKey, Context context);
    Observable<Chat> observeChat(final String cUid,final String sUid);
    /**
     * Takes sUid before cUid, while observeLastMessage takes them the other way round.
     */
    Observable<Message> observeAddMessage(final String sUid,final String cUid, Context context);
    void sendMessage(final String cUid, final Message message);

    void setTyping(final String cUid,final String sUid, Boolean isTyping);
    Observable<Message> observeLastMessage(final Context context, final String cUid, final String sUid);

    Message getLastMessageFromTable(Context context, String cUid, String sUid);
}
