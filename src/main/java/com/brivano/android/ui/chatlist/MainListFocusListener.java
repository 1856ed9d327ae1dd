/*
 * Callback asking the main chat list to switch its shown page.
 */
package com.brivano.android.ui.chatlist;

public interface MainListFocusListener {
    void requestFocus(int position);
}
