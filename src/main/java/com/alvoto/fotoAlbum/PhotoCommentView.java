/*
 * Shows one album photo at full size, with its owner's name, avatar and album name, and lets the
 * viewer comment on it or navigate to the album or the owner's profile. onCreate reads the photo's
 * storage paths, album and owner from the intent extras, loads the big image from Firebase Storage
 * through Glide, and fetches the owner's record once from the users node to fill in the avatar and
 * phone number. The comment dialog writes the photo details and comment text into AlbumSession and
 * the conversation ViewSession before PagerActivity starts, so the next screen can read them. The
 * delete confirmation rebuilds database paths from the session's current album and photo, removes
 * those entries and both storage files, then opens the group photo collection.
 */
package com.alvoto.fotoAlbum;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.firebase.ui.storage.images.FirebaseImageLoader;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.brivano.android.R;
import com.brivano.android.account.AccountSession;
import com.brivano.android.model.Account;
import com.brivano.android.mvc.Utils;
import com.brivano.android.mvc.conversation.view.PagerActivity;
import com.brivano.android.mvc.group_chat.view.ViewSession;
import com.brivano.android.mvc.user.data_model.User;
import com.brivano.android.utils.StringUtils;
import com.alvoto.bean.PhotoBean;
import com.alvoto.expandImage.TouchImageView;

import de.hdodenhof.circleimageview.CircleImageView;

public class PhotoCommentView extends Activity {

    /**
     * Bundle keys shared by the comment and profile navigation, carrying the sender account id and
     * the destination user id to PagerActivity.
     */
    private static final String DESTINATION = "destination";
    private static final String SENDER = "sender";

    String TAG = "leksi";
    TouchImageView photo;
    String caller;
    EditText contentComment;

    boolean isOwner;

    String pictureUris;
    /**
     * Set in onCreate from the group-chat ViewSession; the delete handler reads it to build the
     * database paths.
     */
    String currentUserId = "";

    String albumId;
    String albumName;
    String profileImage;

    String photoOwnerId;
    String photoOwnerName;

    CircleImageView userOwnerPicture;
    TextView userOwner;
    TextView album_name;
    /**
     * Stays null until the single-value read of the owner's user record completes, and also if
     * that record does not exist.
     */
    String phoneNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_comment_view);

        isOwner = AlbumSession.isOwner();
        isOwner = true;
        AlbumSession.getPhotoBigRefList();

        userOwner = (TextView) findViewById(R.id.userOwner);

        album_name = (TextView) findViewById(R.id.album_name);

        userOwnerPicture = (CircleImageView) findViewById(R.id.userOwnerPicture);

        // Two different ViewSession classes are used here: the imported group-chat one supplies
        // this id, while the fully qualified conversation ViewSession receives the phone number,
        // self and destination below.
        currentUserId = ViewSession.getGuid();

        // The launching intent must carry extras with pictureUris, albumId and uid; a missing
        // bundle or any of these three fails later with a NullPointerException.
        Bundle extras = getIntent().getExtras();
        pictureUris = extras.getString("pictureUris");
        albumId = extras.getString("albumId");
        albumName = extras.getString("albumName");
        profileImage = extras.getString("profileImage");
        final String uid = extras.getString("uid");
        final String fullname = extras.getString("fullname");
        // All needed values are already held in fields or locals, so clearing the bundle does not
        // affect anything read above.
        extras.clear();

        // RETRIEVE PHONE NUMBER
        DatabaseReference userMobile = FirebaseDatabase.getInstance().getReference(
                "PROD/users");

        // The owner's uid is the child key under the users node; the listener fires once with the
        // current value and is not kept for later changes.
        userMobile.child(uid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // When no record exists, the avatar view and phone number are left as they are.
                if (dataSnapshot.exists()) {
                    final User user = dataSnapshot.getValue(User.class);
                    phoneNumber = user.getPhonenumber();
                    // The phone number is published through the conversation ViewSession so that
                    // screens opened later can read it without another database read.
                    com.brivano.android.mvc.conversation.view.ViewSession.setPhoneNumber(phoneNumber);
                    Utils.loadImageElseBlack(user.getImage(), uid, userOwnerPicture, getApplicationContext());
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        // A null full name leaves whatever text the layout already gives the owner label.
        if (fullname != null) {
            userOwner.setText(fullname);
        }
        album_name.setText(albumName);

        album_name.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // An album id of "0" sends the tap to the owner's profile instead of an album; for
                // example "0" opens PagerActivity on page 0, while any other id such as "k3" opens
                // PhotosCollection for that album.
                if (!albumId.equalsIgnoreCase("0")) {
                    gotoPhotosCollection(getApplicationContext(), uid);
                } else {
                    gotoUserProfile(getApplicationContext(), uid, fullname);
                }
            }
        });

        userOwner.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gotoUserProfile(getApplicationContext(), uid, fullname);
            }
        });

        // pictureUris holds the storage paths joined by a separator: index 0 is the small image,
        // index 1 the big one
        String fbUrlSmall = pictureUris.split("_PURIBSSEP_")[0];
        // Index 1 only exists when the separator is present; for "a/s.jpg_PURIBSSEP_a/b.jpg" the
        // small path is "a/s.jpg" and the big path "a/b.jpg", but a string without the separator
        // throws ArrayIndexOutOfBoundsException here.
        String fbUrlBig = pictureUris.split("_PURIBSSEP_")[1];

        photo = (TouchImageView) findViewById(R.id.showPhoto_imgPhoto);
        // The big path is resolved under the "PROD/" storage root; FirebaseImageLoader lets Glide
        // fetch straight from the StorageReference, and the image arrives asynchronously.
        StorageReference ref = FirebaseStorage.getInstance().getReference("PROD/").child(fbUrlBig);
        Glide.with(getApplicationContext())
                .using(new FirebaseImageLoader())
                .load(ref).into(photo);

        Button btnComment = (Button) findViewById(R.id.btnComment);
        btnComment.setOnClickListener(new Button.OnClickListener() {

            public void onClick(View v) {

                final Dialog dialog = new Dialog(PhotoCommentView.this);
                dialog.setContentView(R.layout.photo_comment_dialog);

                final EditText  text        = (EditText)dialog.findViewById(R.id.showPhoto_editTextComment);
                text.setText("");

                // The viewer's own account supplies the dialog avatar and, below, the sender id
                // for the conversation.
                String profImage = AccountSession.getAccount(getApplicationContext()).getImage();
                String accountId = AccountSession.getAccount(getApplicationContext()).getAccountId();

                CircleImageView image = (CircleImageView) dialog.findViewById(R.id.image);
                Utils.loadImageElseBlack(profImage, accountId, image, getApplicationContext());

                ImageView dialogButton = (ImageView) dialog.findViewById(R.id.dialogButtonOK);

                dialogButton.setOnClickListener(new ImageView.OnClickListener() {
                    // On submit the session's current photo is filled with both paths, album and
                    // owner, a new comment key and the text are stored, and the conversation is
                    // pointed from this account to the owner; all of this must happen before
                    // PagerActivity starts.
                    public void onClick(View v) {

                        String currentUserId = PhotoCommentView.this.currentUserId;

                        // AlbumSession must already hold a current photo bean; it is changed in
                        // place and then stored back.
                        PhotoBean photoBean = AlbumSession.getCurrentPhotoBean();

                        photoBean.setFbPathSmall(fbUrlSmall);
                        photoBean.setFbPathBig(fbUrlBig);

                        photoBean.setAlbumId(albumId);
                        photoBean.setAlbumName(albumName);

                        photoBean.setOwnerId(uid);
                        photoBean.setOwnerName(fullname);
                        Log.v("leksi", " [PhotoCommentView] onsubmit() albumId: " + albumId + ", uid: " + uid);

                        // A fresh 7-character key is generated for every submitted comment and
                        // kept in AlbumSession.
                        String cKey = StringUtils.generateAlphaKey(7);
                        AlbumSession.setcKey(cKey);

                        AlbumSession.setCurrentPhotoBean(photoBean);
                        AlbumSession.setCommentText(text.getText().toString());

                        com.brivano.android.mvc.conversation.view.ViewSession.setSelf(accountId);
                        com.brivano.android.mvc.conversation.view.ViewSession.setDestination(uid);

                        Intent intent = new Intent(getApplicationContext(), PagerActivity.class);

                        Bundle bundle = new Bundle();
                        bundle.putInt("pagerIndex", 1);
                        // The comment text is read into the session and the bundle before the
                        // field is cleared below; clearing it earlier would send an empty comment.
                        bundle.putString("photoComment", text.getText().toString());

                        bundle.putString(SENDER, accountId);
                        bundle.putString(DESTINATION, uid);

                        intent.putExtras(bundle);

                        text.setText("");
                        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from
                        // the application context rather than from an Activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        getApplicationContext().startActivity(intent);

                        // The dialog is dismissed before the activity finishes so its window is
                        // not leaked.
                        dialog.dismiss();
                        PhotoCommentView.this.finish();
                    }
                });

                dialog.show();
            }
        });
    }

    /**
     * Makes the tapped album current in AlbumSession, marks the viewer as not its owner, points
     * the conversation at the owner, then replaces this screen with PhotosCollection from this
     * package.
     */
    private void gotoPhotosCollection(Context context, String uid) {

        AlbumSession.setCurrentAlbumId(albumId);
        AlbumSession.setCurrentAlbumName(albumName);

        AlbumSession.setOwner(false);
        com.brivano.android.mvc.conversation.view.ViewSession.setDestination(uid);

        Intent home = new Intent(getApplicationContext(),
                PhotosCollection.class);
        startActivity(home);
        finish();

    }

    /**
     * Opens the owner's profile as page 0 of PagerActivity, filling the conversation ViewSession
     * with self, image, destination and name; unlike the album route this screen is not finished,
     * so Back returns here.
     */
    private void gotoUserProfile(Context context, String uid, String fullname) {

        Account account         = AccountSession.getAccount(getApplicationContext());
        String accountId        = account.getAccountId();

        AlbumSession.setOwner(false);

        Bundle bundle = new Bundle();
        bundle.putInt("pagerIndex", 0);
        bundle.putString(SENDER, accountId);
        bundle.putString(DESTINATION, uid);

        com.brivano.android.mvc.conversation.view.ViewSession.setSelf(accountId);
        com.brivano.android.mvc.conversation.view.ViewSession.setImage(profileImage);
        com.brivano.android.mvc.conversation.view.ViewSession.setDestination(uid);
        com.brivano.android.mvc.conversation.view.ViewSession.setDestinationUserName(fullname);

        Intent intent = new Intent(getApplication(), PagerActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);

    }

    /**
     * Opens the group photo collection and finishes this screen.
     */
    private void backto() {

        Intent home = new Intent(getApplicationContext(),
                com.alvoto.fotoAlbum.group.PhotosCollection.class);
        startActivity(home);

        finish();
    }

    /**
     * On Yes, the photo's database paths are rebuilt from the truncated user id, the session's
     * current album and the current photo id; for example user "u1", album "a1", name "Trip" and
     * photo "p9" give "album_photo_small/group/u1/albums/a1/Trip/photos/p9", prefixed with
     * "PROD/".
     */
    private void confirmDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Are you sure want to delete this photo?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        String currentUserId = PhotoCommentView.this.currentUserId;
                        String trunc_uid = StringUtils.getTruncCurrentUserId(currentUserId);

                        String albumId = AlbumSession.getCurrentAlbumId();
                        String albumName = AlbumSession.getCurrentAlbumName();

                        PhotoBean photoBean = AlbumSession.getCurrentPhotoBean();
                        String photoId = photoBean.getPhotoId();

                        String fbUrlSmall = "album_photo_small/group/" + trunc_uid
                                + "/albums/" + albumId + "/"
                                + albumName + "/photos/" + photoId;

                        String fbUrlBig = "album_photo_big/group/" + trunc_uid
                                + "/albums/" + albumId + "/"
                                + albumName + "/photos/" + photoId;

                        FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
                        DatabaseReference userChat = firebaseDatabase.getReference(
                                "PROD/" + fbUrlSmall);

                        // Both removeValue calls are asynchronous and their results are not
                        // awaited.
                        userChat.removeValue();

                        DatabaseReference userChatReduce = firebaseDatabase.getReference(
                                "PROD/" + fbUrlBig);

                        userChatReduce.removeValue();

                        FirebaseStorage storage = FirebaseStorage.getInstance();

                        // Create a storage reference from our app
                        StorageReference storageRef = storage.getReference("PROD/");
                        // The storage files are located from the bean's storage paths, not from
                        // the database paths built above.
                        StorageReference desertRef = storageRef.child(photoBean.getFbStoragePathSmall());

                        // Delete the file
                        desertRef.delete().addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                // File deleted successfully
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception exception) {
                                // Uh-oh, an error occurred!
                            }
                        });

                        // Delete BIG

                        desertRef = storageRef.child(photoBean.getFbStoragePathBig());

                        // Delete the file
                        desertRef.delete().addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                // File deleted successfully
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception exception) {
                                // Uh-oh, an error occurred!
                            }
                        });


                        // The collection opens at once, without waiting for the database removals
                        // or storage deletions to finish.
                        Intent home = new Intent(getApplicationContext(), com.alvoto.fotoAlbum.group.PhotosCollection.class);
                        startActivity(home);
                        finish();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {

                    // No closes the dialog and leaves the photo untouched.
                    public void onClick(DialogInterface dialog, int id) {
                        // User cancelled the dialog
                        dialog.cancel();
                    }
                }).show();
    }
}
