/*
 * Connects the group profile screen to image picking and upload. startPresenting registers two
 * listeners. A press on the group image asks the navigator for the image picker. The bitmap the
 * navigator then returns is uploaded as a thumbnail and as a large image under one shared file
 * name. When the thumbnail upload gives back a URL, the presenter stores it as the image of the
 * group in ViewSession and shows the bitmap. stopPresenting removes both listeners and cancels any
 * login or user subscription that is set.
 */
package com.brivano.android.mvc.profile.presenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.brivano.android.mvc.group_chat.service.GroupChatService;
import com.brivano.android.mvc.group_chat.view.ViewSession;
import com.brivano.android.mvc.login.service.LoginService;
import com.brivano.android.mvc.navigation.ProfileNavigator;
import com.brivano.android.mvc.profile.service.ProfileService;
import com.brivano.android.mvc.profile.view.GroupProfileDisplayer;
import com.brivano.android.mvc.storage.StorageService;
import com.brivano.android.mvc.user.data_model.User;

import rx.Subscription;
import rx.functions.Action1;

/**
 * Manages interaction between the group services, the profile navigator and the group profile
 * display.
 */
public class GroupProfilePresenter {
    private final LoginService loginService;
    private final GroupChatService groupChatService;
    private final ProfileService profileService;
    private final StorageService storageService;
    private final GroupProfileDisplayer profileDisplayer;
    private final ProfileNavigator navigator;
    private Subscription loginSubscription;
    private Subscription userSubscription;
    private User self;

    /**
     * Kept only so that it can be handed to both upload calls.
     */
    private Context context;

    /**
     * Receives presses from the display; it only opens the picker, and the image choice comes back
     * through groupDialogListener.
     */
    private GroupProfileDisplayer.GroupProfileActionListener groupActionListener = new GroupProfileDisplayer.GroupProfileActionListener() {
        @Override
        public void onImagePressed() {
            navigator.showImagePicker();
        }
    };
    /**
     * Receives the picked bitmap from the navigator once startPresenting has attached it.
     */
    private ProfileNavigator.GroupProfileDialogListener groupDialogListener = new ProfileNavigator.GroupProfileDialogListener() {
        @Override
        public void onImageSelected(Bitmap image) {
            // image name is built from the bitmap hash plus the current time
            final String picturePath = image.hashCode() + System.currentTimeMillis() + ".jpg";
            // The hash and the time are added as numbers before ".jpg" is appended, so a hash of
            // 100 and a time of 5000 give "5100.jpg". The thumbnail and the large upload both use
            // this name.
            storageService.uploadGroupImageThumb(image, picturePath, context).subscribe(new Action1<String>() {
                @Override
                public void call(String imageUrl) {
                    // A null URL skips both the group update and the display change, so the screen
                    // keeps its old image.
                    if (imageUrl != null) {
                        // The group is looked up through ViewSession when the upload finishes, not
                        // when the image was picked.
                        groupChatService.setGroupImage(ViewSession.getGuid(), imageUrl);
                        profileDisplayer.updateProfileImage(image);
                    }

                }
            });
            // The large upload's result is not used; only the thumbnail's URL updates the group
            // and the screen.
            storageService.uploadGroupImageLarge(image, picturePath, context).subscribe(new Action1<String>() {
                @Override
                public void call(String imageUrl) {

                }
            });
        }
    };

    /**
     * The context is passed to the uploads.
     */
    public GroupProfilePresenter(@NonNull LoginService loginService, @NonNull GroupChatService groupChatService,
                                 @NonNull ProfileService profileService, @NonNull StorageService storageService,
                                 @NonNull GroupProfileDisplayer profileDisplayer, @NonNull ProfileNavigator navigator, Context context) {

        this.loginService = loginService;
        this.groupChatService = groupChatService;
        this.profileService = profileService;
        this.storageService = storageService;
        this.profileDisplayer = profileDisplayer;
        this.navigator = navigator;
        this.context = context;
    }

    /**
     * Registers the group dialog and display listeners
     */
    public void startPresenting() {
        // Null is passed for the non-group profile listener because this presenter only handles
        // group image selection.
        navigator.attach(null, groupDialogListener);
        profileDisplayer.attach(groupActionListener);

    }

    /**
     * Unregisters the listeners and cancels running subscriptions
     */
    public void stopPresenting() {
        // Detaches the same listener instances that startPresenting attached, again with null for
        // the profile listener.
        navigator.detach(null, groupDialogListener);
        profileDisplayer.detach(groupActionListener);
        // The null checks let this run safely when neither subscription was ever started.
        if (loginSubscription != null) {
            loginSubscription.unsubscribe();
        }
        if (userSubscription != null) {
            userSubscription.unsubscribe();
        }

    }


}
