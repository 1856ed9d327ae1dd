/*
 * Storage contract for profile pictures: resolves a storage reference by path, and uploads a
 * bitmap as a thumbnail or a large image for the user or a group. Each upload reports its result
 * through an Observable of String.
 */
package com.brivano.android.mvc.storage;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.firebase.storage.StorageReference;

import rx.Observable;

public interface StorageService {
    StorageReference getProfileImageReference(String path);

    Observable<String> uploadUserImageThumb(Bitmap selectedImage, String imageName, Context context);

    Observable<String> uploadUserImageLarge(Bitmap selectedImage, String imageName, Context context);

    Observable<String> uploadGroupImageThumb(Bitmap selectedImage, String imageName, Context context);

    Observable<String> uploadGroupImageLarge(Bitmap selectedImage, String imageName, Context context);
}
