/*
 * Uploads profile pictures to Firebase Storage and resolves stored paths. Each upload scales the
 * bitmap, encodes it as JPEG into a byte array, and builds a path from a folder, an owner id and
 * the given file name. It then passes the bytes and the target reference to
 * FirebaseObservableListeners.uploadTask and returns that Observable. User uploads take the owner
 * id from the account via AccountSession, and group uploads take it from ViewSession.getGuid().
 * Thumbnail and large variants differ only in target size, scaling mode and folder.
 */
package com.brivano.android.mvc.storage;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.brivano.android.account.AccountSession;
import com.brivano.android.model.Account;
import com.brivano.android.mvc.group_chat.view.ViewSession;
import com.brivano.android.mvc.rx.FirebaseObservableListeners;
import com.brivano.android.utils.ScalingUtilities;

import java.io.ByteArrayOutputStream;

import rx.Observable;

public class FirebaseStorageService implements StorageService {
    private final StorageReference firebaseStorage;
    private final FirebaseObservableListeners firebaseObservableListeners;

    public FirebaseStorageService(FirebaseStorage firebaseStorage, FirebaseObservableListeners firebaseObservableListeners) {
        // Every reference this class creates, including those from getProfileImageReference,
        // resolves under the PROD/ root, so path "a/b.jpg" becomes PROD/a/b.jpg.
        this.firebaseStorage = firebaseStorage.getReference("PROD/");
        this.firebaseObservableListeners = firebaseObservableListeners;
    }

    @Override
    public StorageReference getProfileImageReference(String path) {
        return firebaseStorage.child(path);
    }

    @Override
    public Observable<String> uploadUserImageThumb(Bitmap bitmap, String imageName, Context context) {

        // Scales the thumbnail to 200 by 200 with CROP and encodes it as JPEG at quality 100. This
        // work runs on the calling thread while the method executes, before anything subscribes.
        Bitmap ScaledBitmap = ScalingUtilities.createScaledBitmap(bitmap,
                200, 200,
                ScalingUtilities.ScalingLogic.CROP);
        ByteArrayOutputStream baosThumb = new ByteArrayOutputStream();
        ScaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baosThumb);
        byte[] data = baosThumb.toByteArray();
        Account account = AccountSession.getAccount(context);
        String uid = account.getAccountId();

        // For example, account id u1 and imageName p.jpg give
        // PROD/user_profile_pic_thumb/u1/p.jpg.
        String imageThumbRef = "user_profile_pic_thumb/"+ uid + "/" + imageName;


        // imageName is handed to uploadTask together with the bytes and target reference, and
        // whatever String uploadTask emits is what callers receive.
        return firebaseObservableListeners.uploadTask(data,
                firebaseStorage.child(imageThumbRef),
                imageName);
    }

    @Override
    public Observable<String> uploadUserImageLarge(Bitmap bitmap, String imageName, Context context) {

        // The large variant targets 800 by 800 with FIT instead of the thumbnail's 200 by 200 with
        // CROP.
        Bitmap ScaledBitmapLarge = ScalingUtilities.createScaledBitmap(bitmap,
                800, 800,
                ScalingUtilities.ScalingLogic.FIT);
        ByteArrayOutputStream baosLarge = new ByteArrayOutputStream();
        ScaledBitmapLarge.compress(Bitmap.CompressFormat.JPEG, 100, baosLarge);
        byte[] dataLarge = baosLarge.toByteArray();
        Account account = AccountSession.getAccount(context);
        String uid = account.getAccountId();

        String imageLargeRef = "user_profile_pic_large/"+ uid +"/" + imageName;


        return firebaseObservableListeners.uploadTask(dataLarge,
                firebaseStorage.child(imageLargeRef),
                imageName);
    }

    @Override
    public Observable<String> uploadGroupImageThumb(Bitmap bitmap, String imageRef, Context context) {
        Bitmap ScaledBitmap = ScalingUtilities.createScaledBitmap(bitmap,
                200, 200,
                ScalingUtilities.ScalingLogic.CROP);
        ByteArrayOutputStream baosThumb = new ByteArrayOutputStream();
        ScaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baosThumb);
        byte[] data = baosThumb.toByteArray();
        AccountSession.getAccount(context);
        // The group id comes from the static group-chat ViewSession, not from the account, so it
        // must be set before this upload runs.
        String guid = ViewSession.getGuid();

        String imageThumbRef = "group_profile_pic_thumb/"+ guid + "/" + imageRef;


        return firebaseObservableListeners.uploadTask(data,
                firebaseStorage.child(imageThumbRef),
                imageRef);
    }

    @Override
    public Observable<String> uploadGroupImageLarge(Bitmap bitmap, String imageRef, Context context) {

        Bitmap ScaledBitmapLarge = ScalingUtilities.createScaledBitmap(bitmap,
                800, 800,
                ScalingUtilities.ScalingLogic.FIT);
        ByteArrayOutputStream baosLarge = new ByteArrayOutputStream();
        ScaledBitmapLarge.compress(Bitmap.CompressFormat.JPEG, 100, baosLarge);
        byte[] dataLarge = baosLarge.toByteArray();

        AccountSession.getAccount(context);
        String guid = ViewSession.getGuid();

        // For example, group id g7 and imageRef p.jpg give PROD/group_profile_pic_large/g7/p.jpg.
        String imageLargeRef = "group_profile_pic_large/"+ guid +"/" + imageRef;


        return firebaseObservableListeners.uploadTask(dataLarge,
                firebaseStorage.child(imageLargeRef),
                imageRef);
    }

}
