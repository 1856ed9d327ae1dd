/*
 * Shows a chosen photo above a row of thumbnails of newly uploaded photos, and lets the user
 * switch the large view between them. onCreate takes the first photo's storage paths, album and
 * owner from the extras, loads the large image, and inflates one thumbnail per PhotoBean from
 * NewlyUploadSession. Tapping a thumbnail swaps the large image and rewrites albumId, albumName,
 * uid and photoOwnerName as well as AlbumSession's current photo. The album-name tap
 * (PhotosCollection) and the owner tap (a PagerActivity chat) then read those fields. The comment
 * dialog stores its text in AlbumSession and opens GroupChatActivity for the guid extra.
 */
package com.alvoto.fotoAlbum.group;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.firebase.ui.storage.images.FirebaseImageLoader;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.brivano.android.R;
import com.brivano.android.account.AccountSession;
import com.brivano.android.model.Account;
import com.brivano.android.mvc.Utils;
import com.brivano.android.mvc.conversation.view.PagerActivity;
import com.brivano.android.mvc.group_chat.view.GroupChatActivity;
import com.brivano.android.mvc.group_chat.view.ViewSession;
import com.brivano.android.utils.StringUtils;
import com.alvoto.bean.PhotoBean;
import com.alvoto.expandImage.TouchImageView;
import com.alvoto.fotoAlbum.AlbumSession;
import com.alvoto.fotoAlbum.NewlyUploadSession;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class PhotoCommentMultiView extends Activity {

    TouchImageView photo;
    EditText contentComment;
    TextView userOwner;
    TextView album_name;
    Button btnComment;
    String pictureUris;
    String albumId, albumName;
    String uid;
    String guid;
    String caller;
    ViewGroup mSelectedImagesContainer;

    private static final String SENDER = "sender";
    private static final String DESTINATION = "destination";

    boolean isOwner;
    String photoOwnerId;
    String photoOwnerName;

    String TAG = "leksi";
    String currentUserId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.alb_photo_newly_view);

        isOwner = AlbumSession.isOwner();
        isOwner= true;
        AlbumSession.getPhotoBigRefList();

        userOwner = (TextView) findViewById(R.id.userOwner);
        album_name = (TextView) findViewById(R.id.album_name);
        mSelectedImagesContainer = (ViewGroup) findViewById(R.id.selected_photos_container);
        currentUserId = ViewSession.getGuid();

        // A missing extras Bundle throws NullPointerException on the next line; uid, guid and
        // fullname may be absent, and fullname is checked before it is shown.
        Bundle extras = getIntent().getExtras();
        pictureUris = extras.getString("pictureUris");
        albumId = extras.getString("albumId");
        albumName = extras.getString("albumName");
        uid = extras.getString("uid");
        guid = extras.getString("guid");
        String fullname = extras.getString("fullname");
        photoOwnerName = fullname;

        // pictureUris holds "<small path>_PURIBSSEP_<big path>"
        String[] pictureUriSplit = pictureUris.split("_PURIBSSEP_");
        final String fbUrlBig = pictureUriSplit[1];
        final String fbUrlSmall = pictureUriSplit[0];

        btnComment = (Button) findViewById(R.id.btnComment);
        btnComment.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            final Dialog dialog = new Dialog(PhotoCommentMultiView.this);
            dialog.setContentView(R.layout.photo_comment_dialog);

            final EditText text = (EditText) dialog.findViewById(R.id.showPhoto_editTextComment);
            text.setText("");

            String profImage = AccountSession.getAccount(getApplicationContext()).getImage();
            String accountId = AccountSession.getAccount(getApplicationContext()).getAccountId();
            CircleImageView image = (CircleImageView) dialog.findViewById(R.id.image);
            Utils.loadImageElseBlack(profImage, accountId, image, getApplicationContext());

            ImageView dialogButton = (ImageView) dialog.findViewById(R.id.dialogButtonOK);
            dialogButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String guid =  currentUserId;
                    PhotoBean currentPhotoBean = AlbumSession.getCurrentPhotoBean();
                    String photoId = currentPhotoBean.getPhotoId();

                    // A 7-character alphabetic key is stored in AlbumSession beside the comment
                    // text and the current photo.
                    String cKey = StringUtils.generateAlphaKey(7);
                    AlbumSession.setcKey(cKey);

                    AlbumSession.setCurrentPhotoBean(currentPhotoBean);
                    AlbumSession.setCommentText(text.getText().toString());

                    // The local guid declared above shadows the field, so
                    // PhotoCommentMultiView.this.guid is needed to pass the "guid" extra to
                    // ViewSession and to GroupChatActivity.
                    ViewSession.setGuid(PhotoCommentMultiView.this.guid);
                    Intent intent = new Intent(getApplicationContext(), GroupChatActivity.class);

                    Bundle bundle = new Bundle();
                    bundle.putInt("pagerIndex", 1);
                    bundle.putString("guid", PhotoCommentMultiView.this.guid);
                    bundle.putString("photoComment", text.getText().toString() );
                    intent.putExtras(bundle);
                    startActivity(intent);
                    // finish() takes this screen off the back stack once the chat has started.
                    finish();

                }

                });

            dialog.show();
            }
        });

        // Without a fullname extra, the label keeps whatever text the layout gives it.
        if(fullname != null)
            userOwner.setText(fullname);

        album_name.setText(albumName);

        album_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener reads the uid field when it is tapped, not when it is created, so
                // after a thumbnail tap it passes that photo's owner.
                gotoPhotosCollection(getApplicationContext(),uid);
            }
        });
        userOwner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoUserProfile(getApplicationContext(),uid,photoOwnerName);
            }
        });

        photo = (TouchImageView) findViewById(R.id.showPhoto_imgPhoto);
        StorageReference ref = FirebaseStorage.getInstance().getReference("PROD/").child(fbUrlBig);
        Glide.with(getApplicationContext() ).using(new FirebaseImageLoader()).load(ref).into(photo);

        List<PhotoBean> photoBeanList = NewlyUploadSession.getPhotoBeanList();
        // Each thumbnail is inserted at index 0, which reverses the order: a list [A, B, C] shows
        // as C, B, A. An empty list adds no thumbnails, and a null list throws
        // NullPointerException.
        for (final PhotoBean photoBean: photoBeanList ) {
            final View imageHolder = LayoutInflater.from(getApplicationContext()).inflate(R.layout.newly_upload_thumb_item, null);
            mSelectedImagesContainer.addView(imageHolder,0);

            ImageView thumbnail = (ImageView) imageHolder.findViewById(R.id.new_image);
            // Thumbnails load the small storage path under the "PROD/" root, while the large view
            // loads the big path.
            StorageReference ref1 = FirebaseStorage.getInstance().getReference("PROD/").child(photoBean.getFbStoragePathSmall());
            Glide.with(getApplicationContext() ).using(new FirebaseImageLoader()).load(ref1).into(thumbnail);

            thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                album_name.setText(photoBean.getAlbumName());
                // The album and owner fields are updated so that later taps on the album name and
                // owner label use the tapped photo's album and owner.
                albumId = photoBean.getAlbumId();
                albumName = photoBean.getAlbumName();
                userOwner.setText(photoBean.getOwnerName());
                uid = photoBean.getOwnerId();
                photoOwnerName = photoBean.getOwnerName();

                // Making the tapped bean the session's current photo means a later comment is
                // attached to the photo now on screen.
                AlbumSession.setCurrentPhotoBean(photoBean);
                StorageReference ref = FirebaseStorage.getInstance().getReference("PROD/").child(photoBean.getFbStoragePathBig());
                Glide.with(getApplicationContext() ).using(new FirebaseImageLoader()).load(ref).into(photo);


                }
            });
        }

    }

    /**
     * Opens PhotosCollection for the album currently shown, marked as not owned, with the
     * conversation destination set to uid, and finishes this screen.
     */
    private void gotoPhotosCollection(Context context, String uid) {
        AlbumSession.setCurrentAlbumId(albumId);
        AlbumSession.setCurrentAlbumName(albumName);
        AlbumSession.setOwner(false);
        com.brivano.android.mvc.conversation.view.ViewSession.setDestination(uid);
        Intent extent = new Intent(getApplicationContext(), PhotosCollection.class);
        startActivity(extent);
        finish();
    }

    /**
     * Opens a chat from the signed-in account to uid on PagerActivity page 0 through the
     * conversation ViewSession and Bundle extras, and leaves this screen in place underneath.
     */
    private void gotoUserProfile(Context context, String uid, String fullname) {
        Account account = AccountSession.getAccount(getApplicationContext());
        String accountId = account.getAccountId();

        AlbumSession.setOwner(false);
        Bundle bundle = new Bundle();
        bundle.putInt("pagerIndex", 0);
        bundle.putString(SENDER, accountId);
        bundle.putString(DESTINATION, uid);
        com.brivano.android.mvc.conversation.view.ViewSession.setSelf(accountId);
        com.brivano.android.mvc.conversation.view.ViewSession.setDestination(uid);
        com.brivano.android.mvc.conversation.view.ViewSession.setDestinationUserName(fullname);

        Intent extent = new Intent(getApplication(), PagerActivity.class);
        extent.putExtras(bundle);
        startActivity(extent);
    }

}
