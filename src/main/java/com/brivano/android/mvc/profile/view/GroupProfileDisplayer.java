/*
 * Group profile view contract: shows a profile bitmap and reports image presses to a listener
 * added by attach and removed by detach.
 */
package com.brivano.android.mvc.profile.view;

import android.graphics.Bitmap;

public interface GroupProfileDisplayer {

    void attach(GroupProfileActionListener profileActionListener);
    void detach(GroupProfileActionListener profileActionListener);
    void updateProfileImage(Bitmap bitmap);

    interface GroupProfileActionListener{
        void onImagePressed();
    }
}
