/*
 * User profile view contract: display fills the view from a User, updateProfileImage replaces the
 * picture, and an attached listener receives presses on the remove, status, name, up, image and
 * password controls. The status and name callbacks also carry the current text together with the
 * TextView that shows it.
 */
package com.brivano.android.mvc.profile.view;

import android.graphics.Bitmap;
import android.widget.TextView;

import com.brivano.android.mvc.user.data_model.User;

public interface ProfileDisplayer {

    void display(User user);
    void updateProfileImage(Bitmap bitmap);
    void attach(ProfileActionListener profileActionListener);
    void detach(ProfileActionListener profileActionListener);

    interface ProfileActionListener{
        void onRemovePressed();
        void onStatusPressed(String currentStatus, TextView statusView);
        void onNamePressed(String currentName, TextView nameView);
        void onUpPressed();
        void onImagePressed();
        void onPasswordPressed(String uid);
    }
}
