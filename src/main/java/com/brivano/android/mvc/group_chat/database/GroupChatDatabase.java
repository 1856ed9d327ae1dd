/*
 * Contract for group chat storage that pairs live streams keyed by group guid with Context-taking
 * methods for a local message table, including paging, existence checks and inserts. In
 * FirebaseGroupChatDatabase the two sync methods share one static offset, so the order in which
 * they are called changes which rows come back.
 */
package com.brivano.android.mvc.group_chat.database;

import android.content.Context;

import com.brivano.android.mvc.group_chat.data_model.Chat;
import com.brivano.android.mvc.group_chat.data_model.GroupChat;
import com.brivano.android.mvc.group_chat.data_model.Message;

import java.util.List;

import rx.Observable;

public interface GroupChatDatabase {

    Observable<Chat> observeChat(String guid);

    Observable<Message> observeAddMessage(String guid, Context context);

    List<Message> syncMessagesFromTableNext(String guid, Context context);

    List<Message> syncMessagesFromTable(String guid, Context context);

    void sendMessage(Message message);

    boolean isMessageExist(String messageId, Context context);

    void insertMessageToTable(Message message, Context context);

    Message getLastMessageFromTable(String guid, Context context);

    Observable<GroupChat> getGroupChat(String guid, String guidKey, Context context);

    void setGroupImage(String guid, String image);

}
