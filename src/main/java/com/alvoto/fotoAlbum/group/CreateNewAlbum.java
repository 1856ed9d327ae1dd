/*
 * Creates a new group album from a title typed by the user. Tapping the layout or the create
 * button validates the title, shows a blocking progress dialog and pushes the title under the
 * current user's album_cover node in the Realtime Database. Once the push succeeds, the owner id
 * is written under the new key and title, the new album is made current in AlbumSession and
 * PhotosCollection opens. The background picture is replaced by a blurred copy once it has been
 * laid out.
 */
package com.alvoto.fotoAlbum.group;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.brivano.android.R;
import com.brivano.android.account.AccountSession;
import com.brivano.android.mvc.group_chat.view.ViewSession;
import com.brivano.android.ui.contact.CircularImageView;
import com.brivano.android.utils.BlurBuilder;
import com.alvoto.fotoAlbum.AlbumSession;

import java.util.HashMap;

public class CreateNewAlbum extends Activity {

    LinearLayout add_album_layout;
    Button cancel;
    Button create;
    EditText title;
    ProgressDialog progress;
    /**
     * Points at the "PROD/" database root; it is set on every provisionAlbumCover call and reused
     * inside the push completion callback.
     */
    private DatabaseReference userAlbum;
    ImageView user_profile_picture_bg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alb_new_album);
        add_album_layout = (LinearLayout) findViewById(R.id.add_album_layout);
        // The whole add-album layout and the create button both start the same creation flow.
        add_album_layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                createNewAlbum();
            }
        });
        cancel  = (Button) findViewById(R.id.newAlbum_btnCancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            }
        });
        create  = (Button) findViewById(R.id.newAlbum_btnCreateAlbum);
        create.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                createNewAlbum();
            }
        });
        title   = (EditText) findViewById(R.id.newAlbum_txtInputTitle);
        final CircularImageView imageView = (CircularImageView) findViewById(R.id.user_profile_picture);

        user_profile_picture_bg = (ImageView) findViewById(R.id.user_profile_picture_bg);

        // blur once the view has been laid out
        user_profile_picture_bg.post(new Runnable() {
            @Override
            public void run() {
                Bitmap image = BlurBuilder.blur( user_profile_picture_bg );
                user_profile_picture_bg.setImageBitmap(image);
            }
        });

    }

    public void createNewAlbum() {
        final String albumtitle = title.getText().toString();

        // Blank titles are rejected after trimming, so "   " shows the alert, while " Trip " is
        // accepted and saved with its spaces.
        if (albumtitle.trim().length() != 0) {
            // On the UI thread runOnUiThread runs the task immediately, so progress is assigned
            // before provisionAlbumCover starts, and the later dismiss needs it.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    progress = ProgressDialog.show(CreateNewAlbum.this, "Create Album", "Creating Album ...", true);

                }});
            provisionAlbumCover(albumtitle);
        } else {
            new AlertDialog.Builder(this)
                    .setMessage("Please fill the album name").show();
        }
    }

    public void provisionAlbumCover(final String albumtitle) {

        userAlbum = FirebaseDatabase.getInstance().getReference("PROD/");
        String guid = ViewSession.getGuid();

        // push() generates a new unique child key under the user's albums node, and the title is
        // written as that key's value.
        userAlbum.child("album_cover/group/" + guid + "/albums/").push().setValue(
                albumtitle, new DatabaseReference.CompletionListener() {

                    @Override
                    public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                        // Only a successful push continues; on error the callback does nothing
                        // further.
                        if (databaseError == null) {
                            String refId = databaseReference.getKey();

                            HashMap<String, Object> values = new HashMap<String, Object>();
                            values.put("owner_id", AccountSession.getAccount(getApplicationContext()).getAccountId());

                            // The owner id goes under the new key and the title, for example
                            // albums/-Kx/Trip/owner_id for key -Kx and title Trip.
                            userAlbum.child("album_cover/group/" + guid + "/albums/" + refId + "/" + albumtitle).updateChildren(values,
                                    new DatabaseReference.CompletionListener() {

                                        @Override
                                        public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                        }
                                    });
                            // The session is updated before PhotosCollection starts so the new
                            // screen opens this album; the cover is null because no photo has been
                            // added yet.
                            AlbumSession.setCurrentAlbumId(refId);
                            AlbumSession.setCurrentAlbumName(albumtitle);
                            AlbumSession.setCurrentAlbumCoverImg(null);
                            Intent i = PhotosCollection.createIntent(CreateNewAlbum.this);
                            startActivity(i);
                            // The worker thread only posts the dismiss back to the UI thread, so
                            // the progress dialog closes after startActivity has been called.
                            Thread thread = new Thread(new Runnable() {
                                public void run() {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            progress.dismiss();
                                        }
                                    });

                                }
                            });
                            thread.start();

                        }
                    }
                });
    }
}
