/*
 * Callback contract for contact join, verification completion and progress.
 */
package com.brivano.android.ui.contact;

public interface ContactSync {
    void onContactJoined();
    void onfbverifycompleted();
    void updateProgress();
}
