/*
 * Shows one album photo opened from a group chat, with its album name and uploader, and sends taps
 * on to other screens. onCreate reads the photo's storage paths and owner details from the
 * launching Intent's extras, loads the large image from Firebase Storage with Glide, and wires the
 * clicks: the album name opens PhotosCollection, and the uploader label opens UserProfile when the
 * current account owns the photo, or a one-to-one chat through chatToUser otherwise. The comment
 * and delete buttons get handlers that stash a comment in AlbumSession and start
 * GroupChatActivity, or remove database nodes and storage files after a confirmation, but onCreate
 * hides both buttons at its end. State passes between screens through the static AlbumSession and
 * the two ViewSession holders, which are filled before each startActivity.
 */
package com.alvoto.fotoAlbum.group;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.alvoto.profile.UserProfile;

import de.hdodenhof.circleimageview.CircleImageView;

public class PhotoCommentFromChatView extends Activity {

    TouchImageView photo;
    EditText contentComment;
    TextView userOwner;
    TextView album_name;
    Button btnDelete;
    CircleImageView userOwnerPicture;

    String pictureUris;
    String albumId, albumName;
    String photoOwnerId;
    String photoOwnerName;
    String profileImage;
    String phoneNumber;
    /**
     * Database paths from the "fbUrlBig" and "fbUrlSmall" extras; confirmDialog removes the nodes
     * at "PROD/" plus these values, separately from the storage paths split out of pictureUris.
     */
    String dFbUrlBig;
    String dFbUrlSmall;
    String accountId;

    String TAG = "leksi";
    String currentUserId = "";
    String caller;
    /**
     * True when photoOwnerId equals the signed-in account id, ignoring case; gotoUserProfile uses
     * it to choose between the profile screen and a chat with the uploader.
     */
    boolean isOwner;

    private static final String SENDER = "sender";
    private static final String DESTINATION = "destination";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.alb_photo_group_view);
        AlbumSession.getPhotoBigRefList();

        userOwner = (TextView) findViewById(R.id.userOwner);
        album_name = (TextView) findViewById(R.id.album_name);
        btnDelete = (Button) findViewById(R.id.btnDelete);
        userOwnerPicture = (CircleImageView) findViewById(R.id.userOwnerPicture);
        currentUserId = ViewSession.getGuid();



        // getExtras() returns null when the Intent carries no extras, so the reads below throw
        // NullPointerException in that case; pictureUris and photoOwnerId are later dereferenced,
        // so both must be present.
        Bundle extras = getIntent().getExtras();
        pictureUris = extras.getString("pictureUris");
        albumId = extras.getString("albumId");
        albumName = extras.getString("albumName");
        photoOwnerId = extras.getString("photoOwnerId");
        photoOwnerName = extras.getString("photoOwnerName");
        profileImage = extras.getString("profileImage");
        phoneNumber = extras.getString("phoneNumber");
        dFbUrlBig = extras.getString("fbUrlBig");
        dFbUrlSmall = extras.getString("fbUrlSmall");

        accountId = AccountSession.getAccount(getApplicationContext()).getAccountId();

        Utils.loadImageElseBlack(profileImage, photoOwnerId, userOwnerPicture, getApplicationContext());

        accountId = AccountSession.getAccount(getApplicationContext()).getAccountId();
        // A null photoOwnerId throws NullPointerException here; a case-only difference such as
        // "AbC" against "abc" still counts as the owner.
        if(photoOwnerId.equalsIgnoreCase(accountId)){
            isOwner = true;
        }else{
            isOwner = false;
        }

        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmDialog();
            }
        });

        album_name.setText(albumName);
        userOwner.setText("Uploaded by " + photoOwnerName);

        album_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoPhotosCollection(getApplicationContext());
            }
        });
        userOwner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoUserProfile(getApplicationContext());
            }
        });

        // pictureUris holds "<small path>_PURIBSSEP_<big path>"
        String[] pictureUriSplit = pictureUris.split("_PURIBSSEP_");
        // split takes a regular expression, but the separator has no metacharacters, so it matches
        // literally: "s/1.jpg_PURIBSSEP_b/1.jpg" gives ["s/1.jpg", "b/1.jpg"]. Without the
        // separator the array has one element and index 1 throws ArrayIndexOutOfBoundsException.
        String fbUrlBig = pictureUriSplit[1];
        final String fbUrlSmall = pictureUriSplit[0];

        photo = (TouchImageView) findViewById(R.id.showPhoto_imgPhoto);
        // The big path is resolved under the "PROD/" storage root, and FirebaseImageLoader lets
        // Glide fetch straight from that StorageReference; the application context ties the
        // request to the app's lifetime rather than to this activity's.
        StorageReference ref = FirebaseStorage.getInstance().getReference("PROD/").child(fbUrlBig);
        Glide.with(getApplicationContext() ).using(new FirebaseImageLoader()).load(ref).into(photo);

        Button btnComment = (Button) findViewById(R.id.btnComment);
        // The anonymous listener below can capture only final locals, so the big path is copied
        // into a final variable.
        final String finalFbUrlBig = fbUrlBig;
        btnComment.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog is built on the activity rather than the application context because
                // a Dialog window needs an activity's window token.
                final Dialog dialog = new Dialog(PhotoCommentFromChatView.this);
                dialog.setContentView(R.layout.photo_comment_dialog);

                final EditText text = (EditText) dialog.findViewById(R.id.showPhoto_editTextComment);
                text.setText("");

                String profImage = AccountSession.getAccount(getApplicationContext()).getImage();
                String accountId = AccountSession.getAccount(getApplicationContext()).getAccountId();
                CircleImageView image = (CircleImageView) dialog.findViewById(R.id.image);
                // Shows the signed-in user's own picture in the dialog, next to the comment box.
                Utils.loadImageElseBlack(profImage, accountId, image, getApplicationContext());

                ImageView dialogButton = (ImageView) dialog.findViewById(R.id.dialogButtonOK);
                dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        String guid =  currentUserId;
                        PhotoBean currentPhotoBean = AlbumSession.getCurrentPhotoBean();
                        String photoId = currentPhotoBean.getPhotoId();
                        // The split paths are written onto AlbumSession's current PhotoBean and
                        // stored back, so the next screen that reads the session sees this photo's
                        // paths; if no current bean is set, getPhotoId above throws
                        // NullPointerException.
                        currentPhotoBean.setFbStoragePathSmall(fbUrlSmall);
                        currentPhotoBean.setFbStoragePathBig(finalFbUrlBig);

                        // A 7-character alphabetic key is stored in AlbumSession next to the
                        // comment text.
                        String cKey = StringUtils.generateAlphaKey(7);
                        AlbumSession.setcKey(cKey);

                        AlbumSession.setCurrentPhotoBean(currentPhotoBean);
                        AlbumSession.setCommentText(text.getText().toString());

                        // pagerIndex 1 and the comment text go to GroupChatActivity as extras, and
                        // finish() takes this screen off the back stack, so Back from the chat
                        // does not return here.
                        Intent intent = new Intent(getApplicationContext(), GroupChatActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("pagerIndex", 1);
                        bundle.putString("photoComment", text.getText().toString() );
                        intent.putExtras(bundle);
                        startActivity(intent);
                        finish();



                    }

                });

                dialog.show();
            }
        });
        // Both buttons are hidden once their listeners are attached; the listeners remain set.
        btnComment.setVisibility(View.GONE);
        btnDelete.setVisibility(View.GONE);
    }

    /**
     * Copies this photo's album into AlbumSession before opening PhotosCollection, then finishes
     * this screen.
     */
    private void gotoPhotosCollection(Context context) {
        AlbumSession.setCurrentAlbumId(albumId);
        AlbumSession.setCurrentAlbumName(albumName);
        Intent extent = new Intent(getApplicationContext(), PhotosCollection.class);
        startActivity(extent);
        finish();
    }

    private void gotoUserProfile(Context context) {
        // The owner opens their own profile with the conversation ViewSession filled in from the
        // extras; anyone else goes straight to a chat with the uploader.
        if(isOwner){
            AlbumSession.setOwner(true);
            com.brivano.android.mvc.conversation.view.ViewSession.setSelf(accountId);
            com.brivano.android.mvc.conversation.view.ViewSession.setDestination(photoOwnerId);
            com.brivano.android.mvc.conversation.view.ViewSession.setDestinationUserName(photoOwnerName);
            com.brivano.android.mvc.conversation.view.ViewSession.setImage(profileImage);
            com.brivano.android.mvc.conversation.view.ViewSession.setPhoneNumber(phoneNumber);

            Intent extent = new Intent(getApplicationContext(), UserProfile.class);
            startActivity(extent);
            finish();
        }else{
            chatToUser(photoOwnerId, photoOwnerName, phoneNumber);
        }
    }

    /**
     * Fills a Bundle and the conversation ViewSession with the signed-in account as sender and uid
     * as destination, and opens PagerActivity on page 0. The start goes through the application
     * context, which requires FLAG_ACTIVITY_NEW_TASK; this screen is not finished.
     */
    public void chatToUser(String uid, String fullname, String phoneNumber) {
        Bundle bundle = new Bundle();
        Account account = AccountSession.getAccount(getApplicationContext());
        String account_id = account.getAccountId();
        bundle.putString(SENDER, account_id);
        bundle.putString(DESTINATION, uid);
        bundle.putInt("pagerIndex", 0);

        com.brivano.android.mvc.conversation.view.ViewSession.setSelf(account_id);
        com.brivano.android.mvc.conversation.view.ViewSession.setDestination(uid);
        com.brivano.android.mvc.conversation.view.ViewSession.setDestinationUserName(fullname);
        com.brivano.android.mvc.conversation.view.ViewSession.setPhoneNumber(phoneNumber);

        Intent extent = new Intent(getApplicationContext(), PagerActivity.class);
        extent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        extent.putExtras(bundle);
        getApplicationContext().startActivity(extent);

    }

    /**
     * Opens PhotosCollection and finishes this screen.
     */
    private void backto() {
        Intent extent = new Intent(getApplicationContext(), PhotosCollection.class);
        startActivity(extent);
        finish();
    }

    /**
     * Asks for confirmation. "Yes" deletes the photo's database nodes and storage files and
     * returns to PhotosCollection; "No" only closes the dialog.
     */
    private void confirmDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Are you sure want to delete this photo?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        String guid =  currentUserId;
                        String guidT = StringUtils.getTruncCurrentUserId(guid);
                        String albumId = AlbumSession.getCurrentAlbumId();
                        String albumName = AlbumSession.getCurrentAlbumName();
                        // Album and photo come from AlbumSession, not from this screen's extras,
                        // so the session must still point at the photo being shown.
                        PhotoBean currentPhotoBean = AlbumSession.getCurrentPhotoBean();
                        String photoId = currentPhotoBean.getPhotoId();

                        String dSmall = "album_photo_small/group" +"/"+ guidT +"/" +"albums" + "/" + albumId + "/" +albumName + "/" + "photos"  + "/" +  photoId ;
                        String dBig = "album_photo_big/group" +"/"+ guidT +"/" +"albums" + "/" + albumId + "/" +albumName + "/" + "photos"  + "/" +  photoId ;

                        FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();

                        // Delete the file metadata
                        DatabaseReference userChat = firebaseDatabase.getReference("PROD/" + dFbUrlSmall);
                        // removeValue runs asynchronously and is not awaited; a missing extra
                        // makes the path "PROD/null", because string concatenation turns null into
                        // "null".
                        userChat.removeValue();
                        userChat = firebaseDatabase.getReference("PROD/" + dFbUrlBig);
                        userChat.removeValue();

                        //start delete image on storage
                        FirebaseStorage storage = FirebaseStorage.getInstance();


                        StorageReference storageRef = storage.getReference("PROD/");
                        // Storage deletes use the paths held on the session's PhotoBean under the
                        // "PROD/" root; a null path makes child() throw.
                        StorageReference desertRef = storageRef.child(currentPhotoBean.getFbStoragePathSmall());

                        // Delete the file
                        desertRef.delete().addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception exception) {
                                // Uh-oh, an error occurred!
                            }
                        });

                        desertRef = storageRef.child(currentPhotoBean.getFbStoragePathBig());
                        // Delete the file
                        desertRef.delete().addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception exception) {
                                // Uh-oh, an error occurred!
                            }
                        });
                        //end delete image on storage

                        Intent extent = new Intent(getApplicationContext(), PhotosCollection.class);
                        // finish() takes this screen off the back stack once the deletes have been
                        // started.
                        startActivity(extent);
                        finish();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                }).show();
    }
}
