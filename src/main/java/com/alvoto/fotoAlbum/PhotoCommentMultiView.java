/*
 * Shows a row of thumbnails for the photos in NewlyUploadSession and a large view of one photo,
 * and lets the viewer switch photos, comment, or jump to the album or the owner. onCreate wires
 * the comment dialog first, then reads album and owner details from Intent extras and loads the
 * large image named by the second part of pictureUris. Each thumbnail tap replaces albumId,
 * albumName, uid and photoOwnerName and sets AlbumSession's current PhotoBean. As a result, the
 * album link, the owner link and the comment all act on the photo tapped last. Comments reach the
 * chat pager through AlbumSession and Intent extras.
 */
package com.alvoto.fotoAlbum;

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
import com.brivano.android.mvc.conversation.view.ViewSession;
import com.brivano.android.utils.StringUtils;
import com.alvoto.bean.PhotoBean;
import com.alvoto.expandImage.TouchImageView;

import de.hdodenhof.circleimageview.CircleImageView;

public class PhotoCommentMultiView extends Activity {
    String TAG = "leksi";
    TextView userOwner;
    TextView album_name;
    String pictureUris;
    String albumId;
    String albumName;
    /**
     * Owner of the photo in view. It starts from the "uid" extra, is replaced on each thumbnail
     * tap, and is used as the comment destination and by both navigation links.
     */
    String uid;
    String currentUserId = "";
    EditText contentComment;
    boolean isOwner;
    TouchImageView photo;
    ViewGroup mSelectedImagesContainer;
    String caller;
    String photoOwnerName;
    String photoOwnerId;
    private static final String SENDER = "sender";
    private static final String DESTINATION = "destination";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alb_photo_newly_view);
        isOwner = AlbumSession.isOwner(); // Get the ownership status
        isOwner = true;
        AlbumSession.getPhotoBigRefList();

        userOwner=(TextView)findViewById(R.id.userOwner);
        album_name=(TextView)findViewById(R.id.album_name);


        mSelectedImagesContainer = (ViewGroup) findViewById(R.id.selected_photos_container);




        Button btnComment = (Button) findViewById(R.id.btnComment);
        // The listener reads uid and the session PhotoBean only when tapped. Although it is
        // attached before the extras are read, it therefore picks up the latest thumbnail
        // selection.
        btnComment.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                final Dialog dialog = new Dialog(PhotoCommentMultiView.this );
                dialog.setContentView(R.layout.photo_comment_dialog);
                final EditText text = (EditText) dialog.findViewById(R.id.showPhoto_editTextComment);
                text.setText("");

                String profImage = AccountSession.getAccount(getApplicationContext()).getImage();
                final String accountId = AccountSession.getAccount(getApplicationContext()).getAccountId();

                CircleImageView image = (CircleImageView) dialog.findViewById(R.id.image);
                Utils.loadImageElseBlack(profImage,accountId,image,getApplicationContext());


                ImageView dialogButton = (ImageView) dialog.findViewById(R.id.dialogButtonOK);
                dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String currentUserId = PhotoCommentMultiView.this.currentUserId;
                        // The session PhotoBean, whichever was set last, must be non-null. It is
                        // stored back with a fresh 7-character key and the comment text.
                        PhotoBean photoBean=AlbumSession.getCurrentPhotoBean();
                        photoBean.getPhotoId();
                        String cKey= StringUtils.generateAlphaKey(7);
                        AlbumSession.setcKey(cKey);
                        AlbumSession.setCurrentPhotoBean(photoBean);
                        AlbumSession.setCommentText(text.getText().toString());

                        Intent intent = new Intent(getApplicationContext(), com.brivano.android.mvc.conversation.view.PagerActivity.class);
                        Bundle bundle = new Bundle();
                        // pagerIndex 1 opens the pager's second page, and the comment text travels
                        // both as an extra and in AlbumSession.
                        bundle.putInt("pagerIndex", 1);
                        bundle.putString("photoComment", text.getText().toString());
                        bundle.putString(SENDER, accountId);
                        bundle.putString(DESTINATION, uid);
                        intent.putExtras(bundle);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        // The dialog is dismissed before finish so its window closes together with
                        // the activity.
                        dialog.dismiss();
                        finish();

                    }
                });
                dialog.show();
            }
        });



        Bundle extras = getIntent().getExtras();
        pictureUris=extras.getString("pictureUris");
        albumId=extras.getString("albumId");
        albumName=extras.getString("albumName");
        uid=extras.getString("uid");
        final String fullname=extras.getString("fullname");
        // photoOwnerName starts as the extra and then follows thumbnail taps, feeding the owner
        // link.
        photoOwnerName=fullname;

        if (fullname != null) {
            userOwner.setText(fullname);
        }
        album_name.setText(albumName);
        album_name.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gotoPhotosCollection(getApplicationContext(),uid);
            }
        });
                        userOwner.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gotoUserProfile(getApplicationContext(),uid,photoOwnerName);
            }

        });

        extras.getString("fbStorageUrlSmall");
            // pictureUris must contain the separator, or purArry[1] throws. For "a_PURIBSSEP_b",
            // the large image path is "b".
            String [] purArry=pictureUris.split("_PURIBSSEP_");
        String fbUrlBig=purArry[1];

        photo=(TouchImageView)findViewById(R.id.showPhoto_imgPhoto);
            StorageReference fbStorageReference = FirebaseStorage.getInstance().getReference("PROD/").child(fbUrlBig);

        Glide.with(getApplicationContext())
                .using(new FirebaseImageLoader())
                .load(fbStorageReference)
                .into(photo);

        // Each thumbnail is inserted at index 0, so a session list [A, B, C] appears as C, B, A.
        // An empty list leaves the row empty, and only the photo from the extras is shown.
        for(final PhotoBean photoBean : NewlyUploadSession.getPhotoBeanList()) {

            View imageHolder = LayoutInflater.from(getApplicationContext()).inflate(R.layout.newly_upload_thumb_item, null);
            mSelectedImagesContainer.addView(imageHolder, 0);
            ImageView thumbnail = (ImageView) imageHolder.findViewById(R.id.new_image);
            // Thumbnails load the small storage path under PROD/, while the tap handler below
            // loads the large path into the main view.
            StorageReference fbStorageRef = FirebaseStorage.getInstance().getReference("PROD/").child(photoBean.getFbStoragePathSmall());
            Glide.with(getApplicationContext())
                    .using(new FirebaseImageLoader())
                    .load(fbStorageRef)
                    .into(thumbnail);


            // photoBean is final per iteration, so each listener keeps its own bean.
            thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    album_name.setText(photoBean.getAlbumName());
                    albumId=photoBean.getAlbumId();
                    albumName=photoBean.getAlbumName();
                    userOwner.setText(photoBean.getOwnerName());
                    uid=photoBean.getOwnerId();
                    photoOwnerName=photoBean.getOwnerName();

                    AlbumSession.setCurrentPhotoBean(photoBean);
                    StorageReference ref = FirebaseStorage.getInstance().getReference("PROD/").child(photoBean.getFbStoragePathBig());
                    Glide.with(getApplicationContext())
                            .using(new FirebaseImageLoader())
                            .load(ref)
                            .into(photo);

                }
            });
        }
    }
    /**
     * Uses albumId and albumName as last set by the extras or by a thumbnail tap. It marks the
     * viewer as not the owner, opens the group album grid and closes this screen.
     */
    private void gotoPhotosCollection(Context context,String uid) {
        AlbumSession.setCurrentAlbumId(albumId);
        AlbumSession.setCurrentAlbumName(albumName);
        AlbumSession.setOwner(false);
        ViewSession.setDestination(uid);


        Intent home = new Intent(getApplicationContext(), com.alvoto.fotoAlbum.group.PhotosCollection.class);
        startActivity(home);
        finish();
    }

    /**
     * Always opens the chat pager on page 0 for uid, including when uid is the signed-in account.
     * It sets self, destination and name in the conversation ViewSession and leaves this screen
     * open.
     */
    private void gotoUserProfile(Context context,String uid,String fullname)
    {

        Account account = AccountSession.getAccount(getApplicationContext());
        String accountId = account.getAccountId();
        AlbumSession.setOwner(false);
        Bundle bundle = new Bundle();
        bundle.putInt("pagerIndex", 0);
        bundle.putString(SENDER, accountId);
        bundle.putString(DESTINATION, uid);
        ViewSession.setSelf(accountId);
        ViewSession.setDestination(uid);
        ViewSession.setDestinationUserName(fullname);
        Intent intent = new Intent(getApplication(), PagerActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

}
