package com.brivano.android.mvc.storage;

/**
 * The app's name for the FirebaseUI Glide loader: gives Glide the bytes stored at a
 * StorageReference.
 */
public class FirebaseImageLoader extends com.firebase.ui.storage.images.FirebaseImageLoader {
}
