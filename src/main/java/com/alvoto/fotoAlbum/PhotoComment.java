/*
 * Shows one album photo full size from Firebase Storage and offers either commenting or deleting,
 * depending on the owner flag in AlbumSession. Album id and name and the photo's database and
 * storage paths arrive as intent extras, while the photo being viewed is the one already set in
 * AlbumSession. Sending a comment fills that PhotoBean with album and path data, stores it with a
 * new key and the comment text in AlbumSession, opens PagerActivity and finishes. Deleting asks
 * for confirmation, starts removal of two database nodes and two storage files, lowers the album's
 * photo count and finishes without waiting for any of them.
 */
package com.alvoto.fotoAlbum;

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
import com.brivano.android.account.AccountSession;
import com.brivano.android.model.Account;
import com.brivano.android.mvc.Utils;
import com.brivano.android.mvc.conversation.view.PagerActivity;
import com.brivano.android.mvc.conversation.view.ViewSession;
import com.brivano.android.utils.StringUtils;
import com.alvoto.bean.PhotoBean;
import com.alvoto.expandImage.TouchImageView;
import com.alvoto.util.AlbumPhotoCountUtil;

import java.util.List;

import de.hdodenhof.circleimageview.CircleImageView;

public class PhotoComment extends Activity {
    String TAG = "leksi";
    TouchImageView photo;
    Button btnComment, del;
    ListView comment;
    boolean isOwner;
    String currentUserId = "";
    String fbUrlSmall;
    String fbUrlBig;
    EditText contentComment;
    TextView user, propertis;
    String albumId;
    String albumName;
    String caller;
    Button addComment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alb_show_photo);
        // The owner flag is read once here, and it decides whose id currentUserId holds: the
        // signed-in account's own id for the owner, or the ViewSession destination for anyone
        // else.
        isOwner = AlbumSession.isOwner();
        List<String> refList = AlbumSession.getPhotoBigRefList();

        Account acc = AccountSession.getAccount(getApplicationContext());
        String accountId = acc.getAccountId();
        if (isOwner) {
            currentUserId = accountId;
        } else {
            currentUserId = ViewSession.getDestination();
        }
        StringUtils.getTruncCurrentUserId(currentUserId);
        // The launching intent must carry these extras; getExtras returns null when none were
        // added, and the getString calls below would then throw.
        final Bundle extras = getIntent().getExtras();
        caller = extras.getString("caller");
        albumId = extras.getString("albumId");
        albumName = extras.getString("albumName");
        // The fbStorageUrl* extras are Firebase Storage paths and the fbUrl* extras are Realtime
        // Database paths; both kinds are resolved under PROD/ further down.
        String fbUrlSmall = extras.getString("fbStorageUrlSmall");
        String fbUrlSmallDb = extras.getString("fbUrlSmall");
        String fbUrlBigDb = extras.getString("fbUrlBig");
        String fbUrlBig = extras.getString("fbStorageUrlBig");

        btnComment = (Button) findViewById(R.id.btnComment);
        btnComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final Account acc = AccountSession.getAccount(getApplicationContext());
                final String userId = acc.getAccountId();
                // A new dialog is built on each tap, so its text field always starts empty.
                final Dialog dialog = new Dialog(PhotoComment.this);
                dialog.setContentView(R.layout.photo_comment_dialog);
                final EditText text = (EditText) dialog.findViewById(R.id.showPhoto_editTextComment);
                text.setText("");
                String profImage = AccountSession.getAccount(getApplicationContext()).getImage();
                CircleImageView imageView = (CircleImageView) dialog.findViewById(R.id.image);
                Utils.loadImageElseBlack(profImage, userId, imageView, getApplicationContext());
                ImageView dialogButton = (ImageView) dialog.findViewById(R.id.dialogButtonOK);
                dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String senderId = currentUserId;
                        // The same PhotoBean object that AlbumSession already holds is filled in
                        // and stored back, so every other reader of the current photo sees these
                        // album and path values.
                        PhotoBean photoBean = AlbumSession.getCurrentPhotoBean();
                        String photoId = photoBean.getPhotoId();
                        photoBean.setAlbumId(albumId);
                        photoBean.setAlbumName(albumName);
                        photoBean.setOwnerId(currentUserId);
                        photoBean.setFbPathSmall(fbUrlSmall);
                        photoBean.setFbPathBig(fbUrlBig);
                        // Each send gets a new 7-character key, stored in AlbumSession next to the
                        // bean and the comment text; the text also travels in the intent bundle.
                        String cKey = StringUtils.generateAlphaKey(7);
                        AlbumSession.setcKey(cKey);
                        AlbumSession.setCurrentPhotoBean(photoBean);
                        AlbumSession.setCommentText(text.getText().toString());

                        Intent intent = new Intent(getApplicationContext(), PagerActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("pagerIndex", 1);
                        bundle.putString("photoComment", text.getText().toString());
                        bundle.putString("sender", ViewSession.getSelf());
                        bundle.putString("destination", ViewSession.getDestination());
                        intent.putExtras(bundle);
                        // The activity is started from the application context rather than from an
                        // Activity, which Android allows only with FLAG_ACTIVITY_NEW_TASK.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getApplicationContext().startActivity(intent);
                        // The dialog is dismissed before this activity finishes so that its window
                        // does not outlive the activity.
                        dialog.dismiss();
                        PhotoComment.this.finish();
                    }
                });
                dialog.show();

            }
        });

        del = (Button) findViewById(R.id.showPhoto_btnDelete);

        // only the owner may delete; others may comment
        if (!isOwner) {
            // INVISIBLE keeps each button's space in the layout, unlike GONE, so the screen's
            // arrangement is the same for owner and viewer.
            del.setVisibility(Button.INVISIBLE);
        } else {
            btnComment.setVisibility(Button.INVISIBLE);
        }

        // The listener is attached in both cases, but an invisible button receives no clicks, so
        // only the owner can reach confirmDialog.
        del.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                confirmDialog(fbUrlSmallDb, fbUrlBigDb, fbUrlSmall, fbUrlBig);
            }
        });

        photo = (TouchImageView) findViewById(R.id.showPhoto_imgPhoto);
        FirebaseStorage storage = FirebaseStorage.getInstance();
        // The full-size image is read from PROD/<fbStorageUrlBig>, and FirebaseImageLoader lets
        // Glide load the StorageReference directly into the zoomable view.
        StorageReference photoRef = storage.getReference("PROD/")
                .child(fbUrlBig);
        Glide.with(getApplicationContext())
                .using(new FirebaseImageLoader())
                .load(photoRef).into(photo);


        comment = (ListView) findViewById(R.id.showPhoto_listComment);
        contentComment = (EditText) findViewById(R.id.showPhoto_editTextComment);
        propertis = (TextView) findViewById(R.id.showPhoto_txtProperties);
    }

    private void backto() {
        Intent home = new Intent(getApplicationContext(), PhotosCollection.class);
        startActivity(home);
        finish();
    }

    /**
     * The two Db paths name Realtime Database nodes and the two Storage paths name files, all
     * under PROD/; nothing is deleted until the user picks Yes.
     */
    private void confirmDialog(final String fbUrlSmallDb,
                               final String fbUrlBigDb,
                               final String fbUrlSmallStorage,
                               final String fbUrlBigStorage) {

        AlertDialog alertDialog = new AlertDialog.Builder(PhotoComment.this)
                .setMessage("Are you sure want to delete this photo?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        String trunkateId = StringUtils.getTruncCurrentUserId(currentUserId);
                        PhotoBean photoBean = AlbumSession.getCurrentPhotoBean();
                        final String photoId = photoBean.getPhotoId();

                        FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
                        // removeValue returns a Task that is not observed here, so these two node
                        // removals run on their own and any failure goes unreported.
                        DatabaseReference userChat1 = firebaseDatabase
                                .getReference("PROD/" + fbUrlSmallDb);
                        userChat1.removeValue();
                        DatabaseReference userChat2 = firebaseDatabase
                                .getReference("PROD/" + fbUrlBigDb);
                        userChat2.removeValue();

                        // The album's photo count is lowered right away, before any of the
                        // database or storage deletes has completed.
                        AlbumPhotoCountUtil.deleteOnePhoto(PhotoComment.this, albumId);

                        FirebaseStorage storage = FirebaseStorage.getInstance();
                        StorageReference storageRef = storage.getReference(
                                "PROD/");
                        StorageReference desertRef1 = storageRef.child(fbUrlSmallStorage);
                        // Storage deletes are asynchronous; both the success and the failure
                        // handlers are empty, so the outcome of each delete is dropped.
                        desertRef1.delete().addOnSuccessListener(new OnSuccessListener<Void>() {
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

                        StorageReference desertRef2 = storageRef.child(fbUrlBigStorage);
                        desertRef2.delete().addOnSuccessListener(new OnSuccessListener<Void>() {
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

                        // The activity finishes right after starting all four deletes, without
                        // waiting for any of them.
                        PhotoComment.this.finish();

                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Choosing No only closes the dialog: nothing has been removed, and the
                        // photo stays on screen.
                        dialog.cancel();
                    }
                })
                .show();
    }
}
