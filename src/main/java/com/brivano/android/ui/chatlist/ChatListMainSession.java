/*
 * Static slots holding the main list's focus listener and the chat list fragment.
 * ChatListMainFragment.onCreateView fills both with itself, and each later call overwrites them.
 * Until the first call they stay null.
 */
package com.brivano.android.ui.chatlist;

public class ChatListMainSession {

    public static MainListFocusListener mainListFocusListener;
    public static ChatListMainFragment chatListMainFragment;

    public static MainListFocusListener getMainListFocusListener() {
        return mainListFocusListener;
    }

    public static void setMainListFocusListener(MainListFocusListener mainListFocusListener) {
        ChatListMainSession.mainListFocusListener = mainListFocusListener;
    }

    public static ChatListMainFragment getChatListMainFragment() {
        return chatListMainFragment;
    }

    public static void setChatListMainFragment(ChatListMainFragment chatListMainFragment) {
        ChatListMainSession.chatListMainFragment = chatListMainFragment;
    }
}
