/*
 * Declares screen changes for the main area, such as login, profile, the chat and contact lists,
 * and group and album creation. It also covers showing and hiding a progress dialog, back-press
 * handling and a Google sign-out that takes a request code.
 */
package com.brivano.android.mvc.navigation;

/**
 * Interface that manages interplay with progress dialogs and fragments
 */
public interface MainNavigator {
    void attach();

    void detach();

    void toLogin();

    void toFirstLogin();

    void toProfile();

    void toUserProfile();

    void toInvite();

    void toConversations();

    void toGroupChatList();

    void toUserList();

    void toCreateGroup();
    void toGlobalRoom();

    void toMainChatList();
    void toSyncContact();

    void toContactList();

    void toCreateAlbum();

    void showProgessDialog();
    void hideProgessDialog();
    void init();
    Boolean onBackPressed();
    void toGoogleSignOut(int requestCode);
}
