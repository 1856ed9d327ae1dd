/*
 * Shows a photo from a group album at full size, with buttons to comment on it or delete it.
 * onCreate reads the caller tag and the small and big storage paths from the intent extras and
 * loads the big image from Firebase Storage through Glide. Submitting a comment stores the paths,
 * a new comment key and the text in AlbumSession, then opens GroupChatActivity on page 1 and
 * closes this screen. Deleting asks for confirmation, removes the photo's database entries at
 * paths built from the session user and album and both storage files, then opens PhotosCollection.
 * Back returns to PhotosCollection only when the caller tag says this screen was opened from
 * there.
 */
package com.alvoto.fotoAlbum.group;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.firebase.ui.storage.images.FirebaseImageLoader;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.brivano.android.R;
import com.brivano.android.mvc.group_chat.view.GroupChatActivity;
import com.brivano.android.mvc.group_chat.view.ViewSession;
import com.brivano.android.utils.StringUtils;
import com.alvoto.bean.PhotoBean;
import com.alvoto.expandImage.TouchImageView;
import com.alvoto.fotoAlbum.AlbumSession;

public class PhotoComment extends Activity {

    String TAG = "leksi";
    TouchImageView photo;
    TextView user,propertis;
    ListView comment;
    /**
     * Caller tag from the intent extras; onBackPressed compares it to choose where Back goes.
     */
    String caller;
    Button btnComment,del, addComment;
    EditText contentComment;

    boolean isOwner;

    /**
     * Set in onCreate from the group-chat ViewSession; the delete handler reads it to build the
     * database paths.
     */
    String currentUserId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alb_show_photo);

        isOwner = AlbumSession.isOwner();
        isOwner = true;

        AlbumSession.getPhotoBigRefList();
        currentUserId = ViewSession.getGuid();
        String trunc_uid = StringUtils.getTruncCurrentUserId(currentUserId);
        String albumId = AlbumSession.getCurrentAlbumId();
        String albumName = AlbumSession.getCurrentAlbumName();

        // The launching intent must carry extras, and fbStorageUrlBig must be non-null because it
        // becomes a storage child path below.
        Bundle extras = getIntent().getExtras();

        caller = extras.getString("caller");
        // Both paths are effectively final locals, which lets the comment dialog's listener
        // capture them.
        String fbUrlSmall = extras.getString("fbStorageUrlSmall");

        String fbUrlBig = extras.getString("fbStorageUrlBig");

        btnComment = (Button)findViewById(R.id.btnComment);
        btnComment.setOnClickListener(new Button.OnClickListener() {

            public void onClick(View v) {

                final Dialog dialog = new Dialog(PhotoComment.this);
                dialog.setContentView(R.layout.photo_comment_dialog);

                EditText text = (EditText)dialog.findViewById(R.id.showPhoto_editTextComment);
                text.setText("");

                ImageView dialogButton = (ImageView) dialog.findViewById(R.id.dialogButtonOK);

                dialogButton.setOnClickListener(new ImageView.OnClickListener() {
                    // On submit the session's current photo gets both storage paths, then a fresh
                    // 7-character comment key and the text are stored before GroupChatActivity
                    // starts, so that screen can read them.
                    @Override
                    public void onClick(View v) {

                        String currentUserId = PhotoComment.this.currentUserId;

                        // AlbumSession must already hold a current photo bean; it is changed in
                        // place and stored back.
                        PhotoBean photoBean = AlbumSession.getCurrentPhotoBean();
                        String photoId = photoBean.getPhotoId();

                        photoBean.setFbStoragePathSmall(fbUrlSmall);
                        photoBean.setFbStoragePathBig(fbUrlBig);

                        String cKey = StringUtils.generateAlphaKey(7);

                        AlbumSession.setcKey(cKey);
                        AlbumSession.setCurrentPhotoBean(photoBean);
                        AlbumSession.setCommentText(text.getText().toString());

                        Intent intent = new Intent(getApplicationContext(), GroupChatActivity.class);

                        Bundle bundle = new Bundle();
                        bundle.putInt("pagerIndex", 1);
                        bundle.putString("photoComment", text.getText().toString());
                        intent.putExtras(bundle);

                        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from
                        // the application context rather than from an Activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        getApplicationContext().startActivity(intent);

                        PhotoComment.this.finish();
                    }
                });

                dialog.show();
            }
        });

        del         = (Button)findViewById(R.id.showPhoto_btnDelete);
        // Deletion always goes through the confirmation dialog.
        del.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                confirmDialog();
            }
        });

        photo   = (TouchImageView)findViewById(R.id.showPhoto_imgPhoto);

        // loads remote to local
        StorageReference ref = FirebaseStorage.getInstance().getReference("PROD/").child(fbUrlBig);
        Glide.with(getApplicationContext())
                .using(new FirebaseImageLoader())
                .load(ref).into(photo);

        comment         = (ListView)findViewById(R.id.showPhoto_listComment);
        contentComment  = (EditText)findViewById(R.id.showPhoto_editTextComment);
        propertis       = (TextView)findViewById(R.id.showPhoto_txtProperties);
    }

    /**
     * Opens PhotosCollection from this package and finishes this screen.
     */
    private void backto(){
        Intent home = new Intent(getApplicationContext(),
                PhotosCollection.class);
        startActivity(home);

        finish();
    }

    /**
     * On Yes, the photo's database paths are rebuilt from the truncated user id, the session's
     * current album and the current photo id; for example user "u1", album "a1", name "Trip" and
     * photo "p9" give "album_photo_big/group/u1/albums/a1/Trip/photos/p9", prefixed with "PROD/".
     */
    private void confirmDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Are you sure want to delete this photo?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        String currentUserId = PhotoComment.this.currentUserId;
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
                        DatabaseReference userChat = firebaseDatabase.getReference("PROD/" + fbUrlSmall);
                        // The removals are asynchronous and their results are not awaited.
                        userChat.removeValue();

                        DatabaseReference userChatReduce = firebaseDatabase.getReference("PROD/" + fbUrlBig);
                        userChatReduce.removeValue();

                        FirebaseStorage storage = FirebaseStorage.getInstance();

                        // Create a storage reference from our app
                        StorageReference storageRef = storage.getReference("PROD/");
                        // The storage files are located from the bean's storage paths, which the
                        // comment submit sets from the intent extras; otherwise they hold whatever
                        // the session bean already had.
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


                        // PhotosCollection opens at once, without waiting for the removals or
                        // storage deletions to finish.
                        Intent home = new Intent(getApplicationContext(), PhotosCollection.class);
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

    @Override
    public void onBackPressed() {
        // The constant is on the left, so a null caller simply falls through to the default Back;
        // the match ignores case, so "caller_photos_collection" also returns to the collection.
        if ("CALLER_PHOTOS_COLLECTION".equalsIgnoreCase(caller)) {
            backto();
        } else {
            super.onBackPressed();
        }
    }

}
