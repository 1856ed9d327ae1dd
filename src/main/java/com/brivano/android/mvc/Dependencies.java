package com.brivano.android.mvc;

import android.content.Context;
import android.content.SharedPreferences;

import com.brivano.android.mvc.conversation_list.service.ConversationListService;
import com.brivano.android.mvc.conversation_list.service.FirebaseConversationListService;
import com.brivano.android.mvc.group_chat_list.service.FirebaseGroupChatConversationListService;
import com.brivano.android.mvc.group_chat_list.service.GroupChatConversationListService;
import com.brivano.android.mvc.main.database.FirebaseCloudMessagingDatabase;
import com.brivano.android.mvc.main.service.CloudMessagingService;
import com.brivano.android.mvc.main.service.MainService;
import com.brivano.android.mvc.main.service.PersistedCloudMessagingService;
import com.brivano.android.mvc.main.service.PersistedMainService;
import com.brivano.android.mvc.user.database.FirebaseUserDatabase;
import com.brivano.android.mvc.user.service.PersistedUserService;
import com.brivano.android.mvc.user.service.UserService;

import com.brivano.android.mvc.login.database.FirebaseAuthDatabase;
import com.brivano.android.mvc.login.service.LoginService;
import com.brivano.android.mvc.login.service.PersistedLoginService;
import com.brivano.android.mvc.profile.service.FirebaseProfileService;
import com.brivano.android.mvc.profile.service.ProfileService;
import com.brivano.android.mvc.registration.service.FirebaseRegistrationService;
import com.brivano.android.mvc.registration.service.RegistrationService;
import com.brivano.android.mvc.rx.FirebaseObservableListeners;
import com.brivano.android.mvc.storage.FirebaseStorageService;
import com.brivano.android.mvc.storage.StorageService;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;

import java.util.UUID;

/**
 * Holds the services the screens share, built once for the application by init.
 */
public enum Dependencies {
    INSTANCE;

    private Context context;
    private FirebaseObservableListeners firebaseObservableListeners;
    private LoginService loginService;
    private RegistrationService registrationService;
    private StorageService storageService;

    public void init(Context context) {
        if (this.context != null) {
            return;
        }
        this.context = context.getApplicationContext();
        FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
        firebaseObservableListeners = new FirebaseObservableListeners();
        loginService = new PersistedLoginService(new FirebaseAuthDatabase(FirebaseAuth.getInstance()));
        registrationService = new FirebaseRegistrationService(FirebaseAuth.getInstance(), firebaseDatabase);
        storageService = new FirebaseStorageService(FirebaseStorage.getInstance(), firebaseObservableListeners);
    }

    public void clearDependecies() {
        context = null;
    }

    public LoginService getLoginService() {
        return loginService;
    }

    public RegistrationService getRegistrationService() {
        return registrationService;
    }

    public StorageService getStorageService() {
        return storageService;
    }

    private ProfileService profileService;

    public ProfileService getProfileService() {
        if (profileService == null) {
            profileService = new FirebaseProfileService(FirebaseAuth.getInstance());
        }
        return profileService;
    }

    private UserService userService;
    private MainService mainService;
    private CloudMessagingService messagingService;
    private ConversationListService conversationListService;
    private GroupChatConversationListService groupChatConversationListService;

    public UserService getUserService() {
        if (userService == null) {
            userService = new PersistedUserService(new FirebaseUserDatabase(FirebaseDatabase.getInstance(), firebaseObservableListeners));
        }
        return userService;
    }

    public MainService getMainService() {
        if (mainService == null) {
            mainService = new PersistedMainService(FirebaseAuth.getInstance(),
                    new FirebaseUserDatabase(FirebaseDatabase.getInstance(), firebaseObservableListeners),
                    new FirebaseCloudMessagingDatabase(FirebaseDatabase.getInstance(), firebaseObservableListeners, getFirebaseToken()),
                    getFirebaseToken());
        }
        return mainService;
    }

    public CloudMessagingService getMessagingService() {
        if (messagingService == null) {
            messagingService = new PersistedCloudMessagingService(
                    new FirebaseCloudMessagingDatabase(FirebaseDatabase.getInstance(), firebaseObservableListeners, getFirebaseToken()));
        }
        return messagingService;
    }

    /**
     * This install's messaging token: made once, then kept in the app's preferences.
     */
    public String getFirebaseToken() {
        SharedPreferences preferences = context.getSharedPreferences("messaging", Context.MODE_PRIVATE);
        String token = preferences.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            preferences.edit().putString("token", token).apply();
        }
        return token;
    }

    public ConversationListService getConversationListService() {
        if (conversationListService == null) {
            conversationListService = new FirebaseConversationListService(FirebaseDatabase.getInstance(), firebaseObservableListeners);
        }
        return conversationListService;
    }

    public GroupChatConversationListService getGroupChatConversationListService() {
        if (groupChatConversationListService == null) {
            groupChatConversationListService = new FirebaseGroupChatConversationListService(FirebaseDatabase.getInstance(), firebaseObservableListeners);
        }
        return groupChatConversationListService;
    }

    private com.brivano.android.mvc.conversation.service.ConversationService conversationService;

    public com.brivano.android.mvc.conversation.service.ConversationService getConversationService() {
        if (conversationService == null) {
            conversationService = new com.brivano.android.mvc.conversation.service.PersistedConversationService(
                    new com.brivano.android.mvc.conversation.database.FirebaseConversationDatabase(FirebaseDatabase.getInstance(), firebaseObservableListeners));
        }
        return conversationService;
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
