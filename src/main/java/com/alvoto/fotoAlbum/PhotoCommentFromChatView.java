/*
 * Shows one photo opened from a chat and lets the viewer jump to the owner's album, profile or
 * chat. onCreate reads the photo paths and album details from the launching Intent's extras and
 * loads the large image from Firebase Storage with Glide. It also reads the owner's user record
 * once, asynchronously, to store their phone number in the conversation ViewSession and fill the
 * owner avatar. Tapping the album name opens the owner's profile or chat when the album id is "0",
 * and the album's photo grid otherwise. Navigation state travels through static sessions
 * (AlbumSession and two ViewSession classes) as well as Intent extras, so each session setter runs
 * before the target activity starts.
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
import com.alvoto.profile.UserProfile;

import de.hdodenhof.circleimageview.CircleImageView;

public class PhotoCommentFromChatView extends Activity {
    String TAG = "leksi";
    TextView userOwner;
    TextView album_name;
    /**
     * Combined string from the "pictureUris" extra. onCreate splits it on a fixed separator and
     * uses element 1 as the storage path of the large image.
     */
    String pictureUris;
    String albumId;
    String albumName;
    String currentUserId = "";
    EditText contentComment;
    boolean isOwner;
    TouchImageView photo;
    String caller;
    String photoOwnerName;
    String phoneNumber;
    String photoOwnerId;
    CircleImageView userOwnerPicture;
    private static final String SENDER = "sender";
    private static final String DESTINATION = "destination";
    /**
     * Image name from the "profileImage" extra. It is passed to the conversation ViewSession only
     * when gotoUserProfile opens another user's chat.
     */
    String profileImage;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_comment_view);
        isOwner = AlbumSession.isOwner(); // Get the ownership status
        isOwner = true;
        AlbumSession.getPhotoBigRefList();
        userOwner=(TextView)findViewById(R.id.userOwner);
        album_name=(TextView)findViewById(R.id.album_name);
        userOwnerPicture=(CircleImageView)findViewById(R.id.userOwnerPicture);
        // Avatar and owner name start hidden. The user lookup below loads an image into the
        // avatar, but neither view is made visible again in this class.
        userOwnerPicture.setVisibility(View.GONE);
        userOwner.setVisibility(View.GONE);
        // The group_chat ViewSession is the source here. Every other ViewSession call in this
        // class goes to the conversation ViewSession, which shares the simple name, so those calls
        // are fully qualified.
        currentUserId=ViewSession.getGuid();

        // getExtras returns null for an Intent with no extras, and the getString calls would then
        // throw NullPointerException. The launcher must always supply extras.
        Bundle extras = getIntent().getExtras();
        pictureUris=extras.getString("pictureUris");
        albumId=extras.getString("albumId");
        albumName=extras.getString("albumName");
        profileImage=extras.getString("profileImage");
        // uid and fullname are final so the anonymous listeners below can capture them.
        final String uid=extras.getString("uid");
        final String fullname=extras.getString("fullname");
        final FirebaseDatabase database = FirebaseDatabase.getInstance();
        Log.v("leksi"," [PhotoCommentFromChatView] fetchContactProfileImage() uid: " + uid+ ", albumId: " + albumId+",albumName:"+albumName);

        DatabaseReference userMobile = database.getReference("PROD/users");

        // Firebase delivers these callbacks on the main thread after onCreate has returned, so
        // phoneNumber stays null until onDataChange runs.
        ValueEventListener eventListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Get user value
                if (dataSnapshot.exists()) {
                    User user = dataSnapshot.getValue(User.class);
                    phoneNumber = user.getPhonenumber();
                    // The phone number goes into the conversation ViewSession for screens opened
                    // later. If the read has not finished, or the user record does not exist,
                    // nothing is stored.
                    com.brivano.android.mvc.conversation.view.ViewSession.setPhoneNumber(phoneNumber);
                    String imageName = user.getImage();
                    Utils.loadImageElseBlack(imageName,uid,userOwnerPicture,getApplicationContext());
                }
            }
            // A cancelled read is ignored, which leaves the phone number and the avatar unset.
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        };
        // Reads PROD/users/<uid> exactly once. A single-value listener does not keep listening, so
        // later changes to the record are not reflected on this screen.
        userMobile.child(uid).addListenerForSingleValueEvent(eventListener);

        // With no fullname extra, the name view keeps its layout text.
        if (fullname != null) {
            userOwner.setText(fullname);
        }
        album_name.setText(albumName);
        album_name.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // albumId must be non-null at this point. For example, "0" opens the profile or
                // chat for uid, and "12" opens album 12's grid for the same uid.
                if(albumId.equalsIgnoreCase("0")){
                    gotoUserProfile(getApplicationContext(),uid,fullname);
                }else {
                    gotoPhotosCollection(getApplicationContext(), uid);
                }
            }
        });
        // Tapping the owner name does nothing.
        userOwner.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
            }

        });

        // Get the selected image URI

        String fbUrlSmall=extras.getString("fbStorageUrlSmall");
            // pictureUris must contain the separator. Without it, split returns a single-element
            // array and purArry[1] throws ArrayIndexOutOfBoundsException. For "a_PURIBSSEP_b",
            // index 1 is "b".
            String [] purArry=pictureUris.split("_PURIBSSEP_");
        String fbUrlBig=purArry[1];
        photo=(TouchImageView)findViewById(R.id.showPhoto_imgPhoto);
            // Storage paths are resolved under the PROD/ root. FirebaseImageLoader lets Glide
            // fetch directly from a StorageReference.
            StorageReference fbStorageReference = FirebaseStorage.getInstance().getReference("PROD/").child(fbUrlBig);
        Glide.with(getApplicationContext())
                .using(new FirebaseImageLoader())
                .load(fbStorageReference)
                .into(photo);

        Button btnComment = (Button) findViewById(R.id.btnComment);
        // The comment button is hidden, so its dialog opens only if something makes the button
        // visible.
        btnComment.setVisibility(View.GONE);
        btnComment.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                final Dialog dialog = new Dialog(PhotoCommentFromChatView.this );
                dialog.setContentView(R.layout.photo_comment_dialog);
                final EditText text = (EditText) dialog.findViewById(R.id.showPhoto_editTextComment);
                text.setText("");

                // The dialog avatar shows the signed-in account's own image. accountId is final
                // because the OK listener below uses it.
                String profImage = AccountSession.getAccount(getApplicationContext()).getImage();
                final String accountId = AccountSession.getAccount(getApplicationContext()).getAccountId();

                CircleImageView image = (CircleImageView) dialog.findViewById(R.id.image);
                Utils.loadImageElseBlack(profImage, accountId,image,getApplicationContext());


                ImageView dialogButton = (ImageView) dialog.findViewById(R.id.dialogButtonOK);
                dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String currentUserId = PhotoCommentFromChatView.this.currentUserId;
                        // The session's current PhotoBean must be non-null. It receives this
                        // screen's small and large paths and is stored back, together with a fresh
                        // 7-character key and the comment text, before the chat pager starts.
                        PhotoBean photoBean=AlbumSession.getCurrentPhotoBean();
                        photoBean.setFbPathSmall(fbUrlSmall);
                        photoBean.setFbPathBig(fbUrlBig);
                        String cKey= StringUtils.generateAlphaKey(7);
                        AlbumSession.setcKey(cKey);
                        Log.v(TAG," [PhotoCommentFromChatView] comment accountId: " + accountId);
                        AlbumSession.setCurrentPhotoBean(photoBean);
                        AlbumSession.setCommentText(text.getText().toString());
                        // Self and destination in the conversation ViewSession are the signed-in
                        // account and the photo owner, the same pair as the sender and destination
                        // extras below.
                        com.brivano.android.mvc.conversation.view.ViewSession.setSelf(accountId);
                        com.brivano.android.mvc.conversation.view.ViewSession.setDestination(uid);

                        Intent intent = new Intent(getApplicationContext(), com.brivano.android.mvc.conversation.view.PagerActivity.class);
                        Bundle bundle = new Bundle();
                        // pagerIndex 1 opens the pager on its second page, while gotoUserProfile
                        // passes 0.
                        bundle.putInt("pagerIndex", 1);
                        bundle.putString("photoComment", text.getText().toString());
                        bundle.putString(SENDER, accountId);
                        bundle.putString(DESTINATION, uid);
                        intent.putExtras(bundle);
                        // FLAG_ACTIVITY_NEW_TASK is required because the pager is started from the
                        // application context rather than from this Activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getApplicationContext().startActivity(intent);
                        // finish removes this screen from the back stack, so Back from the chat
                        // does not return to it.
                        finish();

                    }
                });
                dialog.show();
            }
        });
    }
    /**
     * Stores this album's id and name in AlbumSession, marks the viewer as not the owner and sets
     * the conversation destination to uid. It then opens the album grid and closes this screen.
     */
    private void gotoPhotosCollection(Context context,String uid) {
        AlbumSession.setCurrentAlbumId(albumId);
        AlbumSession.setCurrentAlbumName(albumName);
        AlbumSession.setOwner(false);

        com.brivano.android.mvc.conversation.view.ViewSession.setDestination(uid);


        Intent home = new Intent(getApplicationContext(), com.alvoto.fotoAlbum.PhotosCollection.class);
        startActivity(home);
        finish();
    }

    /**
     * If uid is the signed-in account, opens that user's own profile. Otherwise it fills the
     * conversation ViewSession (self, image, destination and name) and opens the chat pager on
     * page 0 with sender and destination extras. Unlike gotoPhotosCollection, it leaves this
     * screen open in both branches.
     */
    private void gotoUserProfile(Context context,String uid,String fullname)
    {

        Account account = AccountSession.getAccount(getApplicationContext());
        String accountId = account.getAccountId();
        // Ids are compared case-insensitively.
        if(uid.equalsIgnoreCase(accountId)){

            Intent album = new Intent(getApplication(), UserProfile.class);

            startActivity(album);
        }else{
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
    }
    /**
     * Opens the grid in the group package, a different PhotosCollection class from the one
     * gotoPhotosCollection opens, then closes this screen.
     */
    private void backto()
    {

        Intent home = new Intent(getApplicationContext(), com.alvoto.fotoAlbum.group.PhotosCollection.class);
        startActivity(home);
        finish();
    }

    /**
     * After a Yes, removes two database nodes and two stored files for the session's current
     * photo. The node paths are built from the truncated current user id, the session album id and
     * name, and the photo id, while the file paths come from the PhotoBean itself.
     */
    private void confirmDialog() {

        new AlertDialog.Builder(this)
                .setMessage("Are you sure want to delete this photo?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        String userId = PhotoCommentFromChatView.this.currentUserId;
                        String truncCurrentUserId = StringUtils.getTruncCurrentUserId(userId);
                        String albumId= AlbumSession.getCurrentAlbumId();
                        String albumName= AlbumSession.getCurrentAlbumName();
                        PhotoBean photoBean=AlbumSession.getCurrentPhotoBean();
                        String photoId=photoBean.getPhotoId();

                        // For example, truncated id u, album 5, name Trip and photo p give
                        // PROD/album_photo_small/group/u/albums/5/Trip/photos/p once the root is
                        // added below.
                        String fbUrlSmall = "album_photo_small/group/" +truncCurrentUserId+ "/albums/" + albumId+ "/"+ albumName+ "/photos/" + photoId;
                        String fbUrlBig = "album_photo_big/group/" + truncCurrentUserId + "/albums/" +albumId + "/"+ albumName+ "/photos/" + photoId;

                        FirebaseDatabase database = FirebaseDatabase.getInstance();
                        DatabaseReference userChat=database.getReference("PROD/"+fbUrlSmall);
                        // Both removeValue calls start without waiting for a result.
                        userChat.removeValue();
                        database.getReference("PROD/"+ fbUrlBig).removeValue();

                        FirebaseStorage storage = FirebaseStorage.getInstance();
                        StorageReference storageRef = storage.getReference("PROD/");
                        // Create a reference to the file to delete
                        StorageReference desertRef = storageRef.child(photoBean.getFbStoragePathSmall());

                        // Delete the file
                        desertRef.delete().addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception exception) {

                            }
                        });

                        StorageReference desertRefBig = storageRef.child(photoBean.getFbStoragePathBig());

                        // Delete the file
                        desertRefBig.delete().addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception exception) {

                            }
                        });
                        // Navigation happens right away, while the removals and file deletions are
                        // still in progress.
                        Intent home = new Intent(PhotoCommentFromChatView.this.getApplicationContext(), com.alvoto.fotoAlbum.group.PhotosCollection.class);
                        startActivity(home);
                        finish();

                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // cancel closes the dialog and deletes nothing.
                        dialog.cancel();
                    }
                })
                .show();

    }

}
