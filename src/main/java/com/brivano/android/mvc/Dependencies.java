package com.brivano.android.mvc;

import android.content.Context;

/**
 * Holds the services the screens share, built once for the application.
 */
public enum Dependencies {
    INSTANCE;

    private Context context;

    public void init(Context context) {
        if (this.context != null) {
            return;
        }
        this.context = context.getApplicationContext();
    }

    private com.brivano.android.mvc.group_chat.service.GroupChatService groupChatService;

    public com.brivano.android.mvc.group_chat.service.GroupChatService getGroupChatService() {
        if (groupChatService == null) {
            groupChatService = new com.brivano.android.mvc.group_chat.service.PersistedGroupChatService(
                    new com.brivano.android.mvc.group_chat.database.FirebaseGroupChatDatabase(
                            com.google.firebase.database.FirebaseDatabase.getInstance(),
                            new com.brivano.android.mvc.rx.FirebaseObservableListeners()));
        }
        return groupChatService;
    }
}
