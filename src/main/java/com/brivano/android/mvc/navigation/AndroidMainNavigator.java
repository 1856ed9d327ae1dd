/*
 * Carries out the main screen's navigation. Some targets open as new activities started from the
 * activity held by AndroidNavigator. Others replace the fragment in R.id.container, and the chat
 * list fragment is the home state. A single progress dialog is tracked in a field and dismissed on
 * detach. Back and Google sign-out both come back to the same container and login helpers.
 */
package com.brivano.android.mvc.navigation;

import android.app.ProgressDialog;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.alvoto.fotoAlbum.CreateNewAlbum;
import com.alvoto.profile.UserProfile;
import com.brivano.android.R;
import com.brivano.android.mvc.main.MainActivity;
import com.brivano.android.ui.SplashScreenActivity;
import com.brivano.android.ui.chatlist.ChatListMainFragment;
import com.brivano.android.ui.chatlist.ChatListMainSession;
import com.brivano.android.ui.contact.PhoneContactSynchronizeActivity;
import com.brivano.android.ui.groupchat.MUCAdd;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

/**
 * {@link MainNavigator} of the main screen: opens the screens reached from it and swaps the
 * fragment shown in its container.
 */
public class AndroidMainNavigator extends AndroidNavigator implements MainNavigator {

    private final MainActivity mainActivity;
    private final GoogleApiClient googleApiClient;
    /**
     * At most one dialog at a time; null whenever none is showing.
     */
    private ProgressDialog progressDialog;

    public AndroidMainNavigator(MainActivity mainActivity, GoogleApiClient googleApiClient) {
        // The activity passed to the superclass is the one the startActivity calls below use.
        super(mainActivity);
        this.mainActivity = mainActivity;
        this.googleApiClient = googleApiClient;
    }

    /**
     * The main navigator reports nothing back, so there is no listener to attach.
     */
    @Override
    public void attach() {
    }

    @Override
    public void detach() {
        // Dismisses any open dialog so it does not outlive the screen's presenting.
        hideProgessDialog();
    }

    /**
     * Shows the main chat list when the container holds nothing yet.
     */
    @Override
    public void init() {
        // When the fragment manager has restored a fragment after the activity was recreated, that
        // fragment is kept rather than replaced.
        if (mainActivity.getSupportFragmentManager().findFragmentById(R.id.container) == null) {
            toMainChatList();
        }
    }

    @Override
    public void toFirstLogin() {
        activity.startActivity(new Intent(activity, SplashScreenActivity.class));
        // Finishing removes the main screen, so back from the splash does not return to it.
        activity.finish();
    }

    @Override
    public void toProfile() {
        toUserProfile();
    }

    @Override
    public void toUserProfile() {
        activity.startActivity(new Intent(activity, UserProfile.class));
    }

    @Override
    public void toInvite() {
        // Needs ChatListMainSession to already hold the chat list fragment.
        ChatListMainSession.getChatListMainFragment().inviteContacts();
    }

    @Override
    public void toConversations() {
        mainActivity.toConversations();
    }

    @Override
    public void toGroupChatList() {
        toMainChatList();
        // The chat list is put in place first; because that uses commitNow, it is present before
        // focus moves to index 1.
        ChatListMainSession.getMainListFocusListener().requestFocus(1);
    }

    @Override
    public void toUserList() {
        toContactList();
    }

    @Override
    public void toCreateGroup() {
        activity.startActivity(new Intent(activity, MUCAdd.class));
    }

    /**
     * The app has no global room screen.
     */
    @Override
    public void toGlobalRoom() {
    }

    @Override
    public void toMainChatList() {
        FragmentManager fragmentManager = mainActivity.getSupportFragmentManager();
        // Skips the replace when the chat list is already shown, so it is not created again.
        if (!(fragmentManager.findFragmentById(R.id.container) instanceof ChatListMainFragment)) {
            // commitNow runs the change at once, so a findFragmentById call right after this
            // already sees the new fragment.
            fragmentManager.beginTransaction().replace(R.id.container, new ChatListMainFragment()).commitNow();
        }
    }

    @Override
    public void toSyncContact() {
        activity.startActivity(new Intent(activity, PhoneContactSynchronizeActivity.class));
    }

    @Override
    public void toContactList() {
        mainActivity.toContactList();
    }

    @Override
    public void toCreateAlbum() {
        activity.startActivity(new Intent(activity, CreateNewAlbum.class));
    }

    @Override
    public void showProgessDialog() {
        // Closes any earlier dialog first so dialogs never stack up.
        hideProgessDialog();
        // An indeterminate dialog with no title.
        progressDialog = ProgressDialog.show(activity, null, "Please wait...", true);
    }

    @Override
    public void hideProgessDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Clearing the field makes another hide call do nothing.
            progressDialog = null;
        }
    }

    /**
     * Back returns to the main chat list from another fragment in the container.
     */
    @Override
    public Boolean onBackPressed() {
        Fragment current = mainActivity.getSupportFragmentManager().findFragmentById(R.id.container);
        if (current == null || current instanceof ChatListMainFragment) {
            // false leaves back to the activity when the container is empty or already shows the
            // chat list.
            return false;
        }
        // Any other fragment is replaced by the chat list and back is consumed.
        toMainChatList();
        return true;
    }

    /**
     * No screen opened from here returns a result, so every result goes on to the activity.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /**
     * Signs the Google account out of this client, then opens the login screen.
     */
    @Override
    public void toGoogleSignOut(int requestCode) {
        // When the client is not connected, the Google sign-out is skipped and the login screen
        // opens at once.
        if (!googleApiClient.isConnected()) {
            toLogin();
            return;
        }
        Auth.GoogleSignInApi.signOut(googleApiClient).setResultCallback(new ResultCallback<Status>() {
            @Override
            public void onResult(@NonNull Status status) {
                // The login screen opens whatever status the sign-out returns.
                toLogin();
            }
        });
    }
}
