/*
 * Enum singleton that builds one instance of each service and hands them out through getters. init
 * must run first: it stores the application context, creates the Firebase handles and wires shared
 * pieces: one FirebaseObservableListeners for every Firebase wrapper, one user database for the
 * user and main services, and one messaging database for the main and messaging services. Getters
 * return null until then. The context field doubles as the initialised flag, and getFirebaseToken
 * reads it, so the token can only be made after init has set it.
 */
package com.brivano.android.mvc;

import android.content.Context;
import android.content.SharedPreferences;

import com.brivano.android.mvc.conversation.database.FirebaseConversationDatabase;
import com.brivano.android.mvc.conversation.service.ConversationService;
import com.brivano.android.mvc.conversation.service.PersistedConversationService;
import com.brivano.android.mvc.conversation_list.service.ConversationListService;
import com.brivano.android.mvc.conversation_list.service.FirebaseConversationListService;
import com.brivano.android.mvc.group_chat.database.FirebaseGroupChatDatabase;
import com.brivano.android.mvc.group_chat.service.GroupChatService;
import com.brivano.android.mvc.group_chat.service.PersistedGroupChatService;
import com.brivano.android.mvc.group_chat_list.service.FirebaseGroupChatConversationListService;
import com.brivano.android.mvc.group_chat_list.service.GroupChatConversationListService;
import com.brivano.android.mvc.login.database.FirebaseAuthDatabase;
import com.brivano.android.mvc.login.service.LoginService;
import com.brivano.android.mvc.login.service.PersistedLoginService;
import com.brivano.android.mvc.main.database.FirebaseCloudMessagingDatabase;
import com.brivano.android.mvc.main.service.CloudMessagingService;
import com.brivano.android.mvc.main.service.MainService;
import com.brivano.android.mvc.main.service.PersistedCloudMessagingService;
import com.brivano.android.mvc.main.service.PersistedMainService;
import com.brivano.android.mvc.profile.service.FirebaseProfileService;
import com.brivano.android.mvc.profile.service.ProfileService;
import com.brivano.android.mvc.registration.service.FirebaseRegistrationService;
import com.brivano.android.mvc.registration.service.RegistrationService;
import com.brivano.android.mvc.rx.FirebaseObservableListeners;
import com.brivano.android.mvc.storage.FirebaseStorageService;
import com.brivano.android.mvc.storage.StorageService;
import com.brivano.android.mvc.user.database.FirebaseUserDatabase;
import com.brivano.android.mvc.user.service.PersistedUserService;
import com.brivano.android.mvc.user.service.UserService;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;

import java.util.UUID;

/**
 * Holds the services the screens share, built once for the application by init.
 */
public enum Dependencies {
    /**
     * The JVM creates this single constant once when the enum loads, so every caller shares one
     * set of services.
     */
    INSTANCE;

    /**
     * Non-null means init has run; getFirebaseToken also needs it to open preferences.
     */
    private Context context;
    /**
     * Cached after the first read or creation; clearDependecies leaves it in place.
     */
    private String firebaseToken;
    private LoginService loginService;
    private RegistrationService registrationService;
    private StorageService storageService;
    private ProfileService profileService;
    private UserService userService;
    private MainService mainService;
    private CloudMessagingService messagingService;
    private ConversationListService conversationListService;
    private GroupChatConversationListService groupChatConversationListService;
    private ConversationService conversationService;
    private GroupChatService groupChatService;

    public void init(Context context) {
        // A second init is a no-op while the context is set, so services are built once; after
        // clearDependecies the next call builds all of them again.
        if (this.context != null) {
            return;
        }
        // The application context lives as long as the process, like this enum, so no activity is
        // held; it must be stored before the getFirebaseToken calls below, which read it.
        this.context = context.getApplicationContext();
        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
        FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
        // One listener helper is handed to every Firebase-backed wrapper built below.
        FirebaseObservableListeners firebaseObservableListeners = new FirebaseObservableListeners();
        FirebaseUserDatabase userDatabase = new FirebaseUserDatabase(firebaseDatabase, firebaseObservableListeners);
        // Shared by mainService and messagingService, and given the install token, which is
        // created here on first run.
        FirebaseCloudMessagingDatabase messagingDatabase = new FirebaseCloudMessagingDatabase(firebaseDatabase, firebaseObservableListeners, getFirebaseToken());

        loginService = new PersistedLoginService(new FirebaseAuthDatabase(firebaseAuth));
        registrationService = new FirebaseRegistrationService(firebaseAuth, firebaseDatabase);
        storageService = new FirebaseStorageService(FirebaseStorage.getInstance(), firebaseObservableListeners);
        profileService = new FirebaseProfileService(firebaseAuth);
        userService = new PersistedUserService(userDatabase);
        mainService = new PersistedMainService(firebaseAuth, userDatabase, messagingDatabase, getFirebaseToken());
        messagingService = new PersistedCloudMessagingService(messagingDatabase);
        conversationListService = new FirebaseConversationListService(firebaseDatabase, firebaseObservableListeners);
        groupChatConversationListService = new FirebaseGroupChatConversationListService(firebaseDatabase, firebaseObservableListeners);
        conversationService = new PersistedConversationService(new FirebaseConversationDatabase(firebaseDatabase, firebaseObservableListeners));
        groupChatService = new PersistedGroupChatService(new FirebaseGroupChatDatabase(firebaseDatabase, firebaseObservableListeners));
    }

    /**
     * Only the context is dropped; the service objects and cached token stay reachable through the
     * getters until a later init replaces the services.
     */
    public void clearDependecies() {
        context = null;
    }

    /**
     * Returns null if init has not run.
     */
    public LoginService getLoginService() {
        return loginService;
    }

    public RegistrationService getRegistrationService() {
        return registrationService;
    }

    public StorageService getStorageService() {
        return storageService;
    }

    public ProfileService getProfileService() {
        return profileService;
    }

    public UserService getUserService() {
        return userService;
    }

    public MainService getMainService() {
        return mainService;
    }

    public CloudMessagingService getMessagingService() {
        return messagingService;
    }

    /**
     * This install's messaging token: made once, then kept in the app's preferences.
     */
    public String getFirebaseToken() {
        // Later calls return the cached value without touching preferences.
        if (firebaseToken == null) {
            // Needs context, so a first call made before init throws NullPointerException.
            SharedPreferences preferences = context.getSharedPreferences("messaging", Context.MODE_PRIVATE);
            firebaseToken = preferences.getString("token", null);
            if (firebaseToken == null) {
                // A random UUID of 36 characters, used when nothing is stored yet.
                firebaseToken = UUID.randomUUID().toString();
                // apply writes to disk in the background; the field already holds the value, so
                // this process sees it at once, and later launches read it back.
                preferences.edit().putString("token", firebaseToken).apply();
            }
        }
        return firebaseToken;
    }

    public ConversationListService getConversationListService() {
        return conversationListService;
    }

    public GroupChatConversationListService getGroupChatConversationListService() {
        return groupChatConversationListService;
    }

    public ConversationService getConversationService() {
        return conversationService;
    }

    public GroupChatService getGroupChatService() {
        return groupChatService;
    }
}
