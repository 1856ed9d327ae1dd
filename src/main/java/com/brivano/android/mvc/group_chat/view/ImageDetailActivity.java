/*
 * Shows one image full screen in a zoomable TouchImageView. The intent must carry extras with
 * "imageRef" and "isIncoming". When "isIncoming" is true, the reference is resolved through the
 * storage service's profile-image lookup and loaded with FirebaseImageLoader. Otherwise it is
 * treated as a local file path.
 */
package com.brivano.android.mvc.group_chat.view;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import com.bumptech.glide.Glide;
import com.google.firebase.storage.StorageReference;
import com.brivano.android.R;
import com.brivano.android.mvc.Dependencies;
import com.firebase.ui.storage.images.FirebaseImageLoader;
import com.alvoto.expandImage.TouchImageView;

public class ImageDetailActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_detail_full_size);
        Bundle b = getIntent().getExtras();
        final String imageRef = b.getString("imageRef");
        boolean isIncoming = b.getBoolean("isIncoming");

        TouchImageView imageView = (TouchImageView) findViewById(R.id.image_detail_full_size_id);

        if(isIncoming) {

            StorageReference photoReference =
                    Dependencies.INSTANCE.getStorageService().getProfileImageReference(imageRef);

            Glide.with(getApplicationContext())
                    .using(new FirebaseImageLoader())
                    .load(photoReference)
                    .into(imageView);
        } else {
            Glide.with(getApplicationContext())
                    .load(Uri.parse("file://" + imageRef))
                    .into(imageView);
        }

    }
}
