package com.brivano.android.mvc.storage;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.firebase.storage.StorageReference;

import rx.Observable;

public interface StorageService {
    StorageReference getProfileImageReference(String userPhone);

    Observable<String> uploadUserImageThumb(Bitmap selectedImage, String userPhone, Context context);

    Observable<String> uploadUserImageLarge(Bitmap selectedImage, String userPhone, Context context);

    Observable<String> uploadGroupImageThumb(Bitmap selectedImage, String userPhone, Context context);

    Observable<String> uploadGroupImageLarge(Bitmap selectedImage, String userPhone, Context context);
}
