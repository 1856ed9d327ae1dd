package com.brivano.android.mvc.navigation;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.TextView;

import com.brivano.android.mvc.user.data_model.User;

/**
 * Interface that manages interplay with profile dialogs
 */
public interface ProfileNavigator extends Navigator {

    /**
     * Prompts the user to enter a new name using a text dialog
     */
    void showInputTextDialog(@NonNull String title, @NonNull TextView view, @NonNull User user);
    /**
     * Prompts the user to remove an account
     */
    void showRemoveDialog();
    /**
     * Status counterpart of the name dialog. Its result arrives through onStatusSelected together
     * with the same user.
     */
    void showInputTextStatusDialog(@NonNull String title, @NonNull TextView view, @NonNull User user);

    /**
     * Prompts the user to change password using a text dialog
     */
    void showInputPasswordDialog(@NonNull String title, @NonNull User user);

    /**
     * Sets up all the listeners for profile result callbacks
     * @param profileListener The non-group profile dialog listener
     * @param groupProfileListener The group profile dialog listener
     */
    void attach(@Nullable ProfileDialogListener profileListener, @Nullable GroupProfileDialogListener groupProfileListener);
    /**
     * The chosen bitmap arrives through onImageSelected on whichever listener is attached.
     */
    void showImagePicker();
    /**
     * Removes the listeners registered by attach
     * @param profileListener pass null when only the group profile listener was attached
     */
    void detach(@Nullable ProfileDialogListener profileListener, @Nullable GroupProfileDialogListener groupProfileListener);

    /**
     * Listens to whether the non-group profile save button has been pressed or image has been chosen
     */
    interface ProfileDialogListener {
        void onNameSelected(@NonNull String newName, @NonNull User user);
        void onImageSelected(@NonNull Bitmap image);
        void onRemoveSelected();
        void onStatusSelected(@NonNull String newStatus, @NonNull User user);
        /**
         * Only the new password is passed back here, with no User.
         */
        void onPasswordSelected(@NonNull String newPassword);
    }

    /**
     * Listens to whether an image has been chosen for the group profile
     */
    interface GroupProfileDialogListener {
        /**
         * Same callback name as in the non-group listener. GroupProfilePresenter attaches only
         * this listener and passes null for the other.
         */
        void onImageSelected(@NonNull Bitmap image);
    }
}
