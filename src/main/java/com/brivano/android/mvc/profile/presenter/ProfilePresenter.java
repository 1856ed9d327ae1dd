/*
 * Connects the own-profile screen to the login, user, profile and storage services.
 * startPresenting registers two listener objects: actionListener turns taps on the display into
 * navigator dialogs, and dialogListener turns the answers to those dialogs into service writes. It
 * then reads the signed-in user's record, keeps it in self and shows it. The dialogs receive that
 * same record object, so their answers are written against the record that was last loaded.
 */
package com.brivano.android.mvc.profile.presenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.widget.TextView;

import com.brivano.android.account.AccountUtil;
import com.brivano.android.mvc.login.data_model.Authentication;
import com.brivano.android.mvc.login.service.LoginService;
import com.brivano.android.mvc.navigation.ProfileNavigator;
import com.brivano.android.mvc.profile.service.ProfileService;
import com.brivano.android.mvc.profile.view.ProfileDisplayer;
import com.brivano.android.mvc.storage.StorageService;
import com.brivano.android.mvc.user.data_model.User;
import com.brivano.android.mvc.user.service.UserService;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * Manages interaction between the user services, the profile navigator and the own profile
 * display.
 */
public class ProfilePresenter {
    private final LoginService loginService;
    private final UserService userService;
    private final ProfileService profileService;
    private final StorageService storageService;
    private final ProfileDisplayer profileDisplayer;
    private final ProfileNavigator navigator;
    private final Context context;
    // The signed-in user's record, as last read; the edits need it, so they wait for it.
    private User self;

    /**
     * Maps each display tap to a navigator call; remove and up need no user record, so they work
     * before self has been loaded.
     */
    private ProfileDisplayer.ProfileActionListener actionListener = new ProfileDisplayer.ProfileActionListener() {
        @Override
        public void onRemovePressed() {
            navigator.showRemoveDialog();
        }

        @Override
        public void onStatusPressed(String currentStatus, TextView statusView) {
            if (self != null) {
                navigator.showInputTextStatusDialog("Status", statusView, self);
            }
        }

        @Override
        public void onNamePressed(String currentName, TextView nameView) {
            if (self != null) {
                navigator.showInputTextDialog("Name", nameView, self);
            }
        }

        @Override
        public void onUpPressed() {
            navigator.toParent();
        }

        @Override
        public void onImagePressed() {
            if (self != null) {
                navigator.showImagePicker();
            }
        }

        @Override
        public void onPasswordPressed(String uid) {
            if (self != null) {
                navigator.showInputPasswordDialog("Password", self);
            }
        }
    };

    /**
     * Name, status, password and removal are one-shot service calls that are not waited on; only
     * the image path waits for an upload result before it changes the record.
     */
    private ProfileNavigator.ProfileDialogListener dialogListener = new ProfileNavigator.ProfileDialogListener() {
        @Override
        public void onNameSelected(@NonNull String newName, @NonNull User user) {
            userService.setName(user, newName);
            // AccountUtil.updateAccount receives the uid, the new name and the image name the user
            // already has, so the image value is carried over unchanged.
            AccountUtil.updateAccount(user.getUid(), newName, user.getImage(), context);
        }

        @Override
        public void onImageSelected(@NonNull final Bitmap image) {
            // The same file name for the thumbnail and the large upload, unique by time.
            final String picturePath = System.currentTimeMillis() + ".jpg";
            // Both uploads start at once, each on its own; the thumbnail result alone drives the
            // record, the device account and the display.
            storageService.uploadUserImageThumb(image, picturePath, context).subscribe(new Action1<String>() {
                @Override
                public void call(String imageName) {
                    // The user record names the thumbnail; the picture changes once it is stored.
                    if (imageName != null) {
                        // Record, device account and screen are updated in that order, all with
                        // the emitted name; the display is given the local bitmap, not a
                        // downloaded copy.
                        userService.setProfileImage(self, imageName);
                        AccountUtil.updateAccount(self.getUid(), self.getName(), imageName, context);
                        profileDisplayer.updateProfileImage(image);
                    }
                }
            });
            // Its result is ignored; the subscribe call is still needed because an upload built
            // with Observable.create, like uploadTask, only starts once it is subscribed.
            storageService.uploadUserImageLarge(image, picturePath, context).subscribe(new Action1<String>() {
                @Override
                public void call(String imageName) {

                }
            });
        }

        @Override
        public void onRemoveSelected() {
            // The account is removed and the screen moves to login at once, without waiting for
            // the removal to finish.
            profileService.removeUser();
            navigator.toLogin();
        }

        @Override
        public void onStatusSelected(@NonNull String newStatus, @NonNull User user) {
            // Unlike a name change, a status change is written only to the user record, not to the
            // device account.
            userService.setStatus(user, newStatus);
        }

        @Override
        public void onPasswordSelected(@NonNull String newPassword) {
            profileService.setPassword(newPassword);
        }
    };

    public ProfilePresenter(@NonNull LoginService loginService, @NonNull UserService userService,
                            @NonNull ProfileService profileService, @NonNull StorageService storageService,
                            @NonNull ProfileDisplayer profileDisplayer, @NonNull ProfileNavigator navigator, Context context) {
        this.loginService = loginService;
        this.userService = userService;
        this.profileService = profileService;
        this.storageService = storageService;
        this.profileDisplayer = profileDisplayer;
        this.navigator = navigator;
        this.context = context;
    }

    /**
     * Registers the dialog and display listeners, then shows the signed-in user's record and
     * every later change of it.
     */
    public void startPresenting() {
        // Null for the group listener: this presenter takes only own-profile results, and attach
        // replaces any group listener set before.
        navigator.attach(dialogListener, null);
        profileDisplayer.attach(actionListener);
        // Authentications that fail isSuccess are dropped, so with no signed-in user nothing is
        // shown and self stays null.
        loginService.getAuthentication(context)
                .filter(new Func1<Authentication, Boolean>() {
                    @Override
                    public Boolean call(Authentication authentication) {
                        return authentication.isSuccess(context);
                    }
                })
                .flatMap(new Func1<Authentication, Observable<User>>() {
                    @Override
                    public Observable<User> call(Authentication authentication) {
                        // flatMap merges the record streams of every successful authentication
                        // that is emitted, not just the first one.
                        return userService.getUser(authentication.getUser().getUid());
                    }
                })
                .subscribe(new Action1<User>() {
                    @Override
                    public void call(User user) {
                        // self is replaced on each emission, so later edits act on the newest
                        // record.
                        self = user;
                        profileDisplayer.display(user);
                    }
                });
    }
}
