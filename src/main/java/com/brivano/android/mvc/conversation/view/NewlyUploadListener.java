/*
 * Callback for receiving newly uploaded photos and a server timestamp.
 */
package com.brivano.android.mvc.conversation.view;

import com.brivano.android.model.NewlyUploadedPhotos;

public interface NewlyUploadListener {
    public void onNewlyUploadReceived(NewlyUploadedPhotos uploadedPhotos);
    public void onServerTimestampReceived(Long serverTimestamp);
}
