/*
 * Full-screen viewer for one chat picture, started with imageRef and isIncoming extras. An
 * incoming ref is turned into a storage reference by the shared storage service and loaded with
 * the Firebase loader; any other ref is a local path loaded from a file URI.
 */
package com.brivano.android.mvc.conversation.view;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.google.firebase.storage.StorageReference;
import com.brivano.android.R;
import com.brivano.android.mvc.Dependencies;
import com.firebase.ui.storage.images.FirebaseImageLoader;

public class ImageDetailActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_detail_full_size);
        // Extras are read without a null check, so the starting Intent must carry them, as
        // showImageDetail does.
        Bundle b = getIntent().getExtras();
        String imageRef = b.getString("imageRef");
        // A missing flag reads as false, which takes the local-file branch.
        boolean isIncoming = b.getBoolean("isIncoming");
        ImageView iImageFullSize = (ImageView) findViewById(R.id.image_detail_full_size_id);

        if(isIncoming){
            StorageReference receiverStorageRef =
                    Dependencies.INSTANCE.getStorageService().getProfileImageReference(imageRef);
            Glide.with(getApplicationContext())
                    .using(new FirebaseImageLoader())
                    .load(receiverStorageRef)
                    .into(iImageFullSize);
        }else {
            Glide.with(getApplicationContext())
                    .load(Uri.parse("file://"+imageRef))
                    .into(iImageFullSize);
        }
    }
}
