/*
 * Shows the photos of one group album in a grid that follows live Firebase Realtime Database
 * listeners, under a header with the album cover and a blurred copy of it as background. onCreate
 * reads the current album and ids from the session holders, builds the header and attaches the
 * listeners. retrieveAlbumFromFirebase fills a strip of album tiles, and
 * retrievePhotosFromFirebase tracks the cover key and turns each photo key into a PhotoBean, after
 * a user lookup, for MyAdapter. New photos flow from the picker through onActivityResult and
 * showMedia into one FirebaseWorkerTask per picture, which writes database keys and storage
 * objects. The big-image upload callbacks count finished photos in uploadCounter against
 * uploadSize and reload the grid when the batch is done; coverPhotoId, photoKeyList and these
 * counters are shared, callback-written state.
 */
package com.alvoto.fotoAlbum.group;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.firebase.ui.storage.images.FirebaseImageLoader;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.brivano.android.R;
import com.brivano.android.account.AccountSession;
import com.brivano.android.model.Account;
import com.brivano.android.mvc.Constants;
import com.brivano.android.mvc.Utils;
import com.brivano.android.mvc.group_chat.view.GroupChatActivity;
import com.brivano.android.mvc.group_chat.view.ViewSession;
import com.brivano.android.mvc.user.data_model.User;
import com.brivano.android.ui.helper.image.PlayGifView;
import com.brivano.android.utils.BlurBuilder;
import com.brivano.android.utils.ScalingUtilities;
import com.alvoto.bean.AlbumBean;
import com.alvoto.bean.PhotoBean;
import com.alvoto.fotoAlbum.AlbumSession;
import com.alvoto.util.PhotoAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import nl.changer.polypicker.ImagePickerActivity;

public class PhotosCollection extends AppCompatActivity {
    static String TAG = "album";
    private static final int CAMERA_REQUEST = 1;
    private static final int PICK_FROM_GALLERY = 2;
    /**
     * Request code for the multi-image picker; onActivityResult acts only on this code, so results
     * returned under CAMERA_REQUEST or PICK_FROM_GALLERY arrive there and are passed over.
     */
    private static final int INTENT_REQUEST_GET_IMAGES = 13;
    TextView userName;
    CoordinatorLayout coordinatorLayout;
    FrameLayout showCover;
    /**
     * Replaced by a new list on each photo snapshot; the user lookups started for a snapshot add
     * to the list captured for that snapshot, not to whatever this field holds later.
     */
    List<PhotoBean> photoBeanList;
    /**
     * Keys of the photos in the latest snapshot, in the order the snapshot iterates them;
     * confirmDialog deletes storage objects by these keys. The photo listener clears and refills
     * this list instead of replacing it, so the reference given to AlbumSession at the end of
     * onCreate stays current until another retrievePhotosFromFirebase call assigns a new list.
     */
    List<String> photoKeyList;
    /**
     * Reversed copy of the beans that the grid adapter shows; the item click handler reads it by
     * position, which is why it is cast back to PhotoBean there.
     */
    ArrayList photoBeanListSorted;

    ImageView background_cover_id, listPhoto_imgCoverLarge, add_profile_photo;
    TextView listPhoto_txtTitleAlbumOut, titleAlbumLarge, titleAlbumSmall, propertiesAlbum;
    PlayGifView loading_album;
    TextView loading_album_text;
    GridView photoList;
    LinearLayout coverThumb, albumThumb, albumViewThumb;
    Button dropdown, expandIn, expandOut, zoomIn, zoomOut, prev, delAlbum;
    /**
     * Created in onCreate and made indefinite, so once shown during an upload batch it stays until
     * the batch counter dismisses it.
     */
    Snackbar snackbar;

    /**
     * currentUserId comes from ViewSession.getGuid() and is the path segment after "group/" in
     * every database and storage path here; accountId is the signed-in account and goes after the
     * separator in new photo keys.
     */
    String currentUserId, accountId, albumName, albumId;

    boolean onFirstFb = true;
    /**
     * Read once from AlbumSession in onCreate; it only decides whether the delete button is shown.
     */
    boolean isOwner;

    /**
     * Rebuilt from empty by the album listener on every snapshot.
     */
    List<AlbumBean> albumBeanList = new ArrayList<AlbumBean>();

    /**
     * EXPAND_ALBUM shows or hides the album strip; it starts false, so the strip is hidden until
     * the dropdown button is tapped.
     */
    boolean EXPAND_ALBUM = false;
    /**
     * SHOW_COVER picks between the large cover frame and the compact cover row; exactly one of the
     * two is visible at a time.
     */
    boolean SHOW_COVER = true;

    /**
     * Picked uris of one batch. Being a set, a uri picked twice counts and uploads once;
     * onActivityResult fills it, showMedia consumes it, and it is cleared right after.
     */
    HashSet<Uri> mMedia = new HashSet<Uri>();

    Integer[] im1 = {R.drawable.alb_img1, R.drawable.alb_img2, R.drawable.alb_img3, R.drawable.alb_img4 };
    Integer[] im2 = {R.drawable.alb_img2, R.drawable.alb_img4, R.drawable.alb_img1, R.drawable.alb_img3 };
    Integer[] im3 = {R.drawable.alb_img3, R.drawable.alb_img1, R.drawable.alb_img4, R.drawable.alb_img2 };
    Integer[] im4 = {R.drawable.alb_img4, R.drawable.alb_img3, R.drawable.alb_img2, R.drawable.alb_img1};

    /**
     * Written by MyAdapter.getCount each time the grid asks for its size.
     */
    int count = 0;
    /**
     * Grid column count; starts at 3 and the zoom buttons keep it between 1 and 5.
     */
    int columns = 3;
    /**
     * Set by onActivityResult; onCreate skips the photo load when it is already true.
     */
    boolean onActivityResult = false;
    /**
     * Last child key seen under the album's cover list, or null until the cover listener reports
     * one; the upload steps delete the old cover by this key.
     */
    String coverPhotoId = null;
    String photoName = null;
    /**
     * uploadCounter counts finished big-image uploads of the current batch; uploadSize is the
     * number of pictures in the batch that were decoded and handed to a task.
     */
    int uploadCounter = 0;
    int uploadSize = 0;
    private ViewGroup mSelectedImagesContainer;

    /**
     * Photo count from the latest snapshot; -1 means no snapshot has arrived yet, and the add
     * button ignores taps while it is -1.
     */
    long mProfilePhotoCount = -1;

    /**
     * Kept so onDestroy and a later retrievePhotosFromFirebase call can detach the same listeners
     * they attached.
     */
    DatabaseReference userAlbum, userCoverPhotos, userPhotos;
    ValueEventListener valueEventListenerAlbum, valueEventListenerCoverPhoto, valueEventListener;

    /**
     * Carries no extras; the new screen takes the album to show from AlbumSession.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, PhotosCollection.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.alb_list_photos);

        // Fixed for the life of this screen; showPhotoList reaches other albums by starting a new
        // instance, which reads it again.
        isOwner = AlbumSession.isOwner();

        photoKeyList = new ArrayList<String>();

        Bundle extras = getIntent().getExtras();
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        // Created with LENGTH_LONG and then switched to indefinite, so the message stays up for
        // however long the uploads take.
        snackbar = Snackbar.make(coordinatorLayout,
                "Uploading photos, please wait..",
                Snackbar.LENGTH_LONG);
        snackbar.setDuration(Snackbar.LENGTH_INDEFINITE);

        currentUserId = ViewSession.getGuid();

        accountId = AccountSession.getAccount(getApplicationContext()).getAccountId();

        albumName = AlbumSession.getCurrentAlbumName();
        albumId = AlbumSession.getCurrentAlbumId();
        Bitmap profileImageBitmap = AlbumSession.getCurrentAlbumCoverImg();

        loading_album_text = (TextView) findViewById(R.id.loading_album_text);

        loading_album = (PlayGifView) findViewById(R.id.loading_album);
        loading_album.setImageResource(R.drawable.loading6);

        listPhoto_txtTitleAlbumOut = (TextView) findViewById(R.id.listPhoto_txtTitleAlbumOut);
        listPhoto_txtTitleAlbumOut.setText(albumName);

        albumThumb = (LinearLayout) findViewById(R.id.listPhoto_thumbAlbum1);

        albumViewThumb = (LinearLayout) findViewById(R.id.listPhoto_thumbAlbum);

        coverThumb = (LinearLayout) findViewById(R.id.listPhoto_expandInAlbumCover);

        showCover = (FrameLayout) findViewById(R.id.listPhoto_expandOutAlbumCover);

        //Initialize to background cover
        background_cover_id = (ImageView) findViewById(R.id.background_cover_id);
        listPhoto_imgCoverLarge = (ImageView) findViewById(R.id.listPhoto_imgCoverLarge);

        int [] imagesResources = new int[] {
                R.drawable.profile_bg1,
                R.drawable.profile_bg2,
                R.drawable.profile_bg3,
                R.drawable.profile_bg4,
                R.drawable.profile_bg5,
                R.drawable.profile_bg6,
                R.drawable.profile_bg7,
                R.drawable.profile_bg8,
                R.drawable.profile_bg9,
                R.drawable.profile_bg10,
                R.drawable.profile_bg11,
                R.drawable.newalbum };

        // Index into imagesResources, which has twelve entries, so only indices 0 to 11 pick a
        // valid drawable.
        int randomIdx = com.brivano.android.mvc.conversation.view.ViewSession.getRandomIdx();

        String coverFBStorageURL = AlbumSession.getCoverFBStorageURL();
        // With no stored cover, a bundled drawable picked by the random index serves as both the
        // background and the large cover.
        if ( coverFBStorageURL == null ) {
            Bitmap bitmapCoverCrop = BitmapFactory.decodeResource(getApplicationContext().getResources(), imagesResources[randomIdx]);
            background_cover_id.setImageBitmap(bitmapCoverCrop);
            Display display = getWindowManager().getDefaultDisplay();
            // The large cover is made square at one fifth of the display width; on a 1080 px wide
            // display that is 216 by 216 px.
            int swidth = display.getWidth() / 5;
            ViewGroup.LayoutParams params = listPhoto_imgCoverLarge.getLayoutParams();
            params.height = swidth;
            params.width = swidth;
            listPhoto_imgCoverLarge.setImageBitmap(bitmapCoverCrop);

            // Posting defers the blur until the view's message queue runs it, after this setup has
            // finished; the blurred bitmap then replaces the sharp one in the background view.
            background_cover_id.post(new Runnable() {
                @Override
                public void run() {
                    Bitmap image = BlurBuilder.blur(background_cover_id);
                    background_cover_id.setImageBitmap(image);
                }
            });
        } else {
            // A stored cover is loaded from Firebase Storage under the "PROD/" root through
            // Glide's FirebaseImageLoader, and the target callback then gives it the same
            // treatment as the bundled drawable.
            final FirebaseStorage storage = FirebaseStorage.getInstance();
            StorageReference storageReference = storage.getReference("PROD/").child(coverFBStorageURL);
            Glide.with(getApplicationContext())
                    .using(new FirebaseImageLoader())
                    .load(storageReference)
                    .asBitmap()
                    .into(new BitmapImageViewTarget(background_cover_id) {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            // The super call lets the Glide target set the bitmap; the explicit
                            // set that follows is then overwritten by the posted blur, while the
                            // large cover keeps the sharp image.
                            super.onResourceReady(resource, glideAnimation);
                            background_cover_id.setImageBitmap(resource);

                            Display display = getWindowManager().getDefaultDisplay();
                            int swidth = display.getWidth()/5;
                            ViewGroup.LayoutParams params = listPhoto_imgCoverLarge.getLayoutParams();
                            params.height = swidth;
                            params.width = swidth;
                            listPhoto_imgCoverLarge.setImageBitmap(resource);

                            background_cover_id.post(new Runnable() {
                                @Override
                                public void run() {
                                    Bitmap image = BlurBuilder.blur(background_cover_id);
                                    background_cover_id.setImageBitmap(image);
                                }
                            });
                        }
                    });
        }

        photoList = (GridView) findViewById(R.id.listPhoto_gridView);

        // The photo listeners attach here on the normal path; the flag is set only by
        // onActivityResult.
        if ( !onActivityResult ) {
            retrievePhotosFromFirebase();
        }

        photoList.setNumColumns(columns);
        // Attached after the grid setup, so the album strip fills in when the first album snapshot
        // arrives.
        retrieveAlbumFromFirebase();
        // A long press only shows its 1-based position in a toast; returning false leaves the
        // event unconsumed.
        photoList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
                Toast.makeText(getApplicationContext(), "delete this item " + (position+1) + " !", Toast.LENGTH_SHORT).show();
                return false;
            }
        });

        // Applies the starting flags: large cover shown, album strip hidden.
        showHideCoverAlbum();
        showHideListAlbum();

        prev = (Button) findViewById(R.id.listPhoto_btnPrev);
        prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backto();
            }
        });

        dropdown = (Button) findViewById(R.id.listPhoto_btnDropDown);
        dropdown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the strip flag and swaps the button icon so it shows the action the next
                // tap will take.
                if ( EXPAND_ALBUM ) {
                    EXPAND_ALBUM = false;
                    dropdown.setBackgroundResource(R.drawable.alb_ic_expand_out);
                } else {
                    EXPAND_ALBUM = true;
                    dropdown.setBackgroundResource(R.drawable.alb_ic_expand_in);
                }
                showHideListAlbum();
            }
        });

        expandIn = (Button) findViewById(R.id.listPhoto_btnExpandIn);
        expandIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // Switches to the compact cover row.
                    SHOW_COVER = false;
                    showHideCoverAlbum();
            }
        });
        expandOut = (Button) findViewById(R.id.listPhoto_btnExpandOut);
        expandOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // Switches back to the large cover frame.
                    SHOW_COVER = true;
                    showHideCoverAlbum();
            }
        });


        zoomIn = (Button) findViewById(R.id.listPhoto_btnZoomInPhoto);
        zoomIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // More columns on each tap, capped at 5: 3 becomes 4, 4 becomes 5, and 5 stays 5.
                if ( columns > 4 ) {
                    columns = 5;
                    changeGrid(columns);
                } else {
                    columns = columns + 1;
                    changeGrid(columns);
                }
            }
        });

        zoomOut = (Button) findViewById(R.id.listPhoto_btnZoomOutPhoto);
        zoomOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fewer columns on each tap, floored at 1: 3 becomes 2, 2 becomes 1, and 1 stays
                // 1.
                if ( columns < 2 ) {
                    columns = 1;
                    changeGrid(columns);
                } else {
                    columns = columns - 1;
                    changeGrid(columns);
                }
            }
        });

        add_profile_photo = (ImageView) findViewById(R.id.add_profile_photo);
        add_profile_photo.setOnClickListener(new View.OnClickListener() {
                                                 @Override
                                                 public void onClick(View v) {
                                                     // Taps do nothing until the first photo snapshot
                                                     // sets the count; at or above
                                                     // Constants.MAX_PHOTO_COUNT an alert is shown
                                                     // instead of the picker.
                                                     if ( mProfilePhotoCount != -1 ) {
                                                         if ( mProfilePhotoCount >= Constants.MAX_PHOTO_COUNT ) {
                                                             PhotoAlertDialog.alertCount( PhotosCollection.this, "Photo", Constants.MAX_PHOTO_COUNT );
                                                         } else {
                                                             showImagePicker(PhotosCollection.this);
                                                         }
                                                     }
                                                 }
                                             }
        );

        delAlbum = (Button) findViewById(R.id.listPhoto_btnDelete);
        // Non-owners never see the delete button, so confirmDialog is reachable only for owners.
        if ( !isOwner ) delAlbum.setVisibility(View.GONE);
        delAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog();
            }
        });

        // Hands over the list that retrievePhotosFromFirebase created above, which the photo
        // listener keeps filling in place.
        AlbumSession.setPhotoKeyList(photoKeyList);
    }

    /**
     * Detaches all three listeners so no snapshot callback touches this activity's views after it
     * is gone; all three references are set by the loads in onCreate.
     */
    @Override
    protected void onDestroy() {
        userAlbum.removeEventListener(valueEventListenerAlbum);
        userCoverPhotos.removeEventListener(valueEventListenerCoverPhoto);
        userPhotos.removeEventListener(valueEventListener);
        super.onDestroy();
    }

    /**
     * On "Yes", removes the album's small, big and cover database nodes, starts a delete for each
     * small and big storage object by the keys in photoKeyList, and finishes without waiting for
     * any delete; delete results are ignored.
     */
    private void confirmDialog() {
        AlertDialog.Builder b = new AlertDialog.Builder( this )
                .setMessage( "Are you sure want to delete this album?" )
                .setPositiveButton( "Yes", new DialogInterface.OnClickListener() {
                    public void onClick( DialogInterface dialog, int id ) {

                        String userId = currentUserId;
                        // These paths stop at the album name, without "/photos", so each
                        // removeValue drops the album's whole node, its photo list included.
                        String fbUrlCover = "album_cover/group/" + userId + "/albums/" + albumId + "/" + albumName;
                        String fbUrlSmall = "album_photo_small/group/" + userId + "/albums/" + albumId + "/" + albumName;
                        String fbUrlBig = "album_photo_big/group/" + userId + "/albums/" + albumId + "/" + albumName;

                        FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
                        DatabaseReference userChat = firebaseDatabase.getReference("PROD/" + fbUrlSmall);
                        userChat.removeValue();
                        DatabaseReference userAlbum = firebaseDatabase.getReference("PROD/" + fbUrlBig);
                        userAlbum.removeValue();
                        DatabaseReference userCover = firebaseDatabase.getReference("PROD/" + fbUrlCover);
                        userCover.removeValue();

                        FirebaseStorage storage = FirebaseStorage.getInstance();
                        StorageReference storageRef = storage.getReference("PROD/");
                        // Walks the keys as they stand when "Yes" is tapped; storage paths are
                        // built as "album/" plus the database path plus "/photos/" plus the key,
                        // the same layout the uploads write to.
                        Iterator<String> photoListIter = photoKeyList.iterator();
                        while( photoListIter.hasNext() ) {
                            String photoId = photoListIter.next();
                            StorageReference desertRef = storageRef.child("album/" + fbUrlSmall + "/photos/" + photoId);
                            desertRef.delete()
                                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                                        @Override
                                        public void onSuccess(Void aVoid) {
                                        }
                                    })
                                    .addOnFailureListener(new OnFailureListener() {
                                        @Override
                                        public void onFailure(@NonNull Exception exception) {
                                        }
                                    });

                            desertRef = storageRef.child("album/" + fbUrlBig + "/photos/" + photoId);
                            desertRef.delete()
                                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                                        @Override
                                        public void onSuccess(Void aVoid) {
                                        }
                                    })
                                    .addOnFailureListener(new OnFailureListener() {
                                        @Override
                                        public void onFailure(@NonNull Exception exception) {
                                        }
                                    });
                        }
                        finish();

                    }
                } )
                .setNegativeButton( "No", new DialogInterface.OnClickListener() {
                    public void onClick( DialogInterface dialog, int id ) {
                        // "No" only closes the dialog; nothing is removed.
                        dialog.cancel();
                    }
                } );
        b.show();
    }

    /**
     * Adds one fixed-size image tile per drawable id to the album strip, each tagged with its
     * 0-based position.
     */
    public void albumThumbs( Integer[] resIds ) {
        for( int i=0;i<resIds.length;i++ ) {
            albumThumb.addView(getImageViewMod(i,resIds[i]));
        }
    }

    /**
     * Runs the same loop as albumThumbs on the same strip.
     */
    public void albumPicker( Integer[] resIds ) {
        for( int i=0;i<resIds.length;i++ ) {
            albumThumb.addView(getImageViewMod(i,resIds[i]));
        }
    }

    /**
     * Builds a 300 by 200 px center-cropped tile with a 10 px right gap; tapping it shows its
     * 0-based index in a toast.
     */
    ImageView getImageViewMod(int index, int resId) {
        final int fIndex = index;
        ImageView imageView = new ImageView(this );
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(getApplicationContext(), "-" + (fIndex) + "-", Toast.LENGTH_SHORT).show();
            }
        });
        imageView.setLayoutParams(new AbsListView.LayoutParams(300, 200));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setPadding(0, 0, 10, 0);
        imageView.setImageResource(resId);
        return imageView;
    }

    /**
     * Builds a tile in the same size as getImageViewMod, showing the bean's cover bitmap; tapping
     * it opens that album through showPhotoList.
     */
    ImageView getImageViewPicker( final AlbumBean albumBean ) {
        ImageView imageView = new ImageView(this );
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPhotoList( albumBean );
            }
        });
        imageView.setLayoutParams(new AbsListView.LayoutParams(300, 200));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setPadding(0, 0, 10, 0);
        imageView.setImageBitmap(albumBean.getImageCover());
        return imageView;
    }

    /**
     * Only sets the column count; the adapter and its data stay the same.
     */
    private void changeGrid( int columnCount ) {
        photoList.setNumColumns( columnCount );
    }

    public void showHideCoverAlbum() {
        if ( SHOW_COVER ) {
            showCover.setVisibility(View.VISIBLE);
            coverThumb.setVisibility(View.GONE);
        } else {
            showCover.setVisibility(View.GONE);
            coverThumb.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The strip is visible only while EXPAND_ALBUM is true.
     */
    public void showHideListAlbum() {
        if ( EXPAND_ALBUM ) {
            albumViewThumb.setVisibility(View.VISIBLE);
        } else {
            albumViewThumb.setVisibility(View.GONE);
        }
    }

    /**
     * Keeps a live listener on the group's album cover list; every snapshot rebuilds albumBeanList
     * and the strip. Data is read as albums, then album id, then album name, then a list, then
     * photo keys: for albums/A1/Trip/photos/k1 the bean gets id A1 and name Trip and one tile is
     * added.
     */
    public void retrieveAlbumFromFirebase() {
        String trunc_currentUserId = currentUserId;

        String prodURL = "https://photos-db.example" + "album_cover/group/" + trunc_currentUserId + "/albums/";

        FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
        userAlbum = firebaseDatabase.getReference("PROD/" + "album_cover/group/" + trunc_currentUserId + "/albums/");
        valueEventListenerAlbum = userAlbum.addValueEventListener(new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // Each snapshot holds every album, so the strip is built again from empty.
                albumBeanList.clear();
                albumThumb.removeAllViews();
                for (DataSnapshot keySnapshot : snapshot.getChildren()) {
                    AlbumBean albumBean = new AlbumBean();
                    String albumId = keySnapshot.getKey();
                    albumBean.setId(albumId);
                    albumBeanList.add(albumBean);

                    // An album id with no children is read as a leaf whose value is the album
                    // name; the cast expects a string there, and such an album gets a bean but no
                    // tile.
                    if ( keySnapshot.getChildrenCount() == 0 ) {
                        String name = (String) keySnapshot.getValue();
                        albumBean.setName(name);
                    }

                    // The tile is added once per name child, after that child's entries are
                    // walked; the bean keeps the name of the last child seen.
                    for (DataSnapshot keySnapshot2 : keySnapshot.getChildren()) {
                        String albumName = keySnapshot2.getKey();
                        albumBean.setName(albumName);

                        for (DataSnapshot keySnapshot3 : keySnapshot2.getChildren()) {
                            for (DataSnapshot keySnapshot4 : keySnapshot3.getChildren()) {
                                PhotoBean photoBean = new PhotoBean();
                                String photoId = (String) keySnapshot4.getValue();
                                Bitmap photoBitmap = null;
                                albumBean.setImageCover( photoBitmap );
                            }
                        }
                            albumThumb.addView(getImageViewPicker(albumBean));
                    }
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A cancelled read only prints the message; the strip keeps what it last showed.
                System.out.println("The read failed: " + databaseError.getMessage());
            }
        });
    }

    /**
     * Starts a fresh load of this album's photos: new lists, count reset to -1 so the add button
     * waits, old listeners detached, and two new listeners attached, one for the cover key and one
     * for the photo list.
     */
    public void retrievePhotosFromFirebase() {
        photoBeanList = new ArrayList<PhotoBean>();
        photoKeyList = new ArrayList<String>();
        mProfilePhotoCount = -1;
        String userId = currentUserId;
        // Database paths of the small and big photo lists; each bean stores them with its key
        // appended, and goToCommentPhoto passes them on.
        String fbUrlSmall = "album_photo_small/group/" + userId + "/albums/" + albumId + "/" + albumName + "/photos";
        String fbUrlBig = "album_photo_big/group/" + userId + "/albums/" + albumId + "/" + albumName + "/photos";

        FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();

        // A later call, after an upload batch, replaces the listeners of the earlier one.
        if ( valueEventListener != null ) {
            userCoverPhotos.removeEventListener(valueEventListenerCoverPhoto);
            userPhotos.removeEventListener(valueEventListener);
        }
        userCoverPhotos = firebaseDatabase.getReference("PROD/" + "album_cover/group/" + userId + "/albums/" + albumId + "/" + albumName + "/photos");
        // Leaves coverPhotoId at the last key the snapshot iterates; an empty snapshot runs no
        // loop and keeps the earlier value.
        valueEventListenerCoverPhoto = userCoverPhotos.addValueEventListener(new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot snapshot) {
                for (DataSnapshot keySnapshot : snapshot.getChildren()) {
                    String photoKey = keySnapshot.getKey();
                    coverPhotoId = photoKey;
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                System.out.println("The read failed: " + databaseError.getMessage());
            }
        });



        // The small-size list is the source of truth for which photos the grid shows.
        userPhotos = firebaseDatabase.getReference("PROD/" + "album_photo_small/group/" + userId + "/albums/" + albumId + "/" + albumName + "/photos");
        valueEventListener = userPhotos.addValueEventListener(new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // The same count drives both the add-button limit and the empty message.
                final long albumCount = snapshot.getChildrenCount();
                mProfilePhotoCount = albumCount;
                loading_album.setVisibility(View.GONE);
                // With photos, the loading text is hidden and the grid shown; with none, the
                // loading text stays and says there is nothing to show.
                if ( albumCount > 0 ) {
                    loading_album_text.setVisibility(View.GONE);
                    photoList.setVisibility(View.VISIBLE);
                } else {
                    loading_album_text.setText("There is no photo to show");
                }
                // Each snapshot holds every photo, so the lists start empty for it; the user lookups
                // below fill the list of the snapshot that asked for them.
                photoKeyList.clear();
                final List<PhotoBean> beans = photoBeanList = new ArrayList<PhotoBean>();
                int photoNum = 0;
                for (DataSnapshot keySnapshot : snapshot.getChildren()) {
                    String photoKey = keySnapshot.getKey();
                    String photoMobileNumber = (String) keySnapshot.getValue();
                    String photoId = keySnapshot.getKey();

                    String fbStoragePathSmall = "album/album_photo_small/group/" + userId + "/albums/" + albumId + "/" + albumName + "/photos/" + photoId;
                    String fbStoragePathBig = "album/album_photo_big/group/" + userId + "/albums/" + albumId + "/" + albumName + "/photos/" + photoId;

                    photoKeyList.add( photoKey );

                    // The uploader's account id follows the separator in the photo key
                    String[] photoKeyArray = photoKey.split("_PIDSEP_");
                    // For a key such as "T_0_PIDSEP_A" the split yields "T_0" and "A", so uid is
                    // "A".
                    final String uid = photoKeyArray[1];

                    // One-time read of users/uid; a user that does not exist or a cancelled read
                    // leaves that photo out of the grid.
                    DatabaseReference userMobile = FirebaseDatabase.getInstance().getReference("PROD/" + "users");
                    userMobile.child(uid).addListenerForSingleValueEvent(
                            new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot snapshot) {
                                    if (snapshot.exists()) {
                                        User user = snapshot.getValue(User.class);
                                        PhotoBean photoBean = new PhotoBean();
                                        photoBean.setFbStoragePathSmall(fbStoragePathSmall);
                                        photoBean.setFbStoragePathBig(fbStoragePathBig);
                                        photoBean.setPhotoId(photoId);
                                        photoBean.setOwnerId(user.getUid());
                                        photoBean.setOwnerName(user.getName());
                                        photoBean.setAlbumId(albumId);
                                        photoBean.setAlbumName(albumName);
                                        photoBean.setProfileImage(user.getImage());
                                        photoBean.setPhoneNumber(user.getPhonenumber());
                                        Bitmap photoBitmap = null;
                                        photoBean.setPhotoBitmap(photoBitmap);
                                        // The database paths get the full key, e.g.
                                        // ".../photos/T_0_PIDSEP_A", and name the entry that the
                                        // comment screen works on.
                                        photoBean.setFbPathSmall(fbUrlSmall + "/" + photoKey );
                                        photoBean.setFbPathBig(fbUrlBig + "/" + photoKey );
                                        beans.add(photoBean);
                                        // The list grows in the order the user lookups
                                        // complete, and the reversed copy puts the most recently
                                        // completed first. A fresh adapter is set on each arrival,
                                        // so the grid fills in one photo at a time.
                                        photoBeanListSorted = new ArrayList<PhotoBean>(beans);
                                        Collections.reverse(photoBeanListSorted);
                                        MyAdapter myAdapter = new MyAdapter(getApplicationContext(), photoBeanListSorted);
                                        photoList.setAdapter(myAdapter);
                                        myAdapter.notifyDataSetChanged();
                                        // The session receives the same list the adapter shows;
                                        // showMedia later appends new beans to it.
                                        AlbumSession.setPhotoBeanList(photoBeanListSorted);
                                    }
                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {
                                }
                            });

                    photoNum = photoNum + 1;
                }

                // Installed once per snapshot; it reads photoBeanListSorted at click time, which
                // is the list given to the most recently set adapter, so positions line up with
                // what is on screen.
                photoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                        PhotoBean photoBean = (PhotoBean)photoBeanListSorted.get(position);
                        AlbumSession.setCurrentPhotoBean(photoBean);
                        // goToCommentPhoto also finishes this activity.
                        goToCommentPhoto(photoBean.getFbPathBig(), photoBean.getFbPathSmall(), photoBean.getFbStoragePathBig(), photoBean.getFbStoragePathSmall(), photoBean.getOwnerId(), photoBean.getOwnerName(), photoBean.getProfileImage(), photoBean.getPhoneNumber());
                    }
                });

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                System.out.println("The read failed: " + databaseError.getMessage());
            }
        });


    }

    /**
     * The picker's result comes back to onActivityResult under INTENT_REQUEST_GET_IMAGES.
     */
    private void showImagePicker( Context mContext ) {
        Intent i = new Intent(mContext, ImagePickerActivity.class);
        startActivityForResult(i, INTENT_REQUEST_GET_IMAGES);
    }

    //====================== SHOWD Image Resources ===========================
    private void showImageResource() {
        // A two-entry list dialog: entry 0 starts the camera and entry 1 the gallery chooser.
        final String[] option = new String[]{"Ambil dari Kamera", "Pilih dari Galery"};
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item, option);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("Asal Foto");
        builder.setCancelable(true);
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) callCamera();
                if (which == 1) callGallery();
            }
        });

        final AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * The capture result returns under CAMERA_REQUEST, which onActivityResult passes over.
     */
    private void callCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra("outoutY", 150);
        startActivityForResult(intent, CAMERA_REQUEST);
    }

    /**
     * Asks any app that handles ACTION_GET_CONTENT for an image, with crop and output-size extras,
     * through a chooser; the result returns under PICK_FROM_GALLERY.
     */
    private void callGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 0);
        intent.putExtra("aspectY", 0);
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 150);
        intent.putExtra("return-data", true);
        startActivityForResult(Intent.createChooser(intent, "Complete action using"), PICK_FROM_GALLERY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The flag is set before the result check, so even a cancelled pick marks it.
        onActivityResult = true;

        if (resultCode != RESULT_OK) {
            return;
        }

        if ( requestCode == INTENT_REQUEST_GET_IMAGES ) {
            // The picker returns its choices as a Parcelable array under this extra; a missing
            // array ends handling with nothing uploaded.
            Parcelable[] parcelableUris = data.getParcelableArrayExtra("nl.changer.changer.nl.polypicker.extra.selected_image_uris");
            if (parcelableUris == null) {
                return;
            }

            // Java doesn't allow array casting, this is a little hack
            Uri[] uris = new Uri[parcelableUris.length];
            // arraycopy checks each element's runtime type as it copies, so every element has to
            // be a Uri.
            System.arraycopy(parcelableUris, 0, uris, 0, parcelableUris.length);
            if (uris != null) {
                // Duplicates collapse in the set, so uploadSize later counts distinct uris.
                for (Uri uri : uris) {
                    mMedia.add(uri);
                }
                // showMedia reads the set synchronously; clearing right after leaves it empty for
                // the next batch, and the tasks already hold their own bitmaps.
                showMedia();

                mMedia.clear();
            }
            return;
        }
    }

    /**
     * For each picked uri: builds a bean and appends it to the session list, decodes the picture
     * twice, scales a big and a small copy, and starts one upload task. All of this runs on the
     * main thread, so uploadSize reaches its final value before any upload callback can run.
     */
    private void showMedia() {
        List<PhotoBean> items = AlbumSession.getPhotoBeanList();
        String userId = currentUserId;

        // Clears the group's newly_uploaded node before the batch, so entries written afterwards
        // belong to this batch or later ones.
        removeNewlyUpload();

        Iterator<Uri> iter = mMedia.iterator();

        uploadSize = mMedia.size();

        int id = 0;
        while (iter.hasNext()) {
            Uri uri = iter.next();
            View imageHolder = LayoutInflater.from(this).inflate(R.layout.media_layout, null);
            ImageView thumbnail = (ImageView) imageHolder.findViewById(R.id.media_image);

            File file = new File(uri.toString());
            if ( !(uri.toString().contains("content://")) )
                uri = Uri.fromFile(file);

            // id counts only pictures that were decoded, because the skip below leaves it
            // unchanged.
            String pid = String.valueOf(id);
            // The id counts 0, 1, 2 within one batch only, so "0_PIDSEP_<accountId>" repeats
            // across batches. Only the timestamp prefix added by the upload task tells such
            // keys apart. The account id must stay after the separator because the grid loader
            // reads it back from there.
            String photoId = pid + "_PIDSEP_" + accountId;
            String photoName = "my photo " + photoId;

            String fbStoragePathSmall = "album/album_photo_small/group/" + userId + "/albums/" + albumId + "/" + albumName + "/photos/" + photoId;
            String fbStoragePathBig = "album/album_photo_big/group/" + userId + "/albums/" + albumId + "/" + albumName + "/photos/" + photoId;

            PhotoBean photoBean = new PhotoBean();

            photoBean.setPhotoIdNum( id );
            photoBean.setFbStoragePathSmall( fbStoragePathSmall );
            photoBean.setFbStoragePathBig( fbStoragePathBig );
            photoBean.setPhotoName( uri.getPath() );
            items.add( photoBean );

            // Final copies read from the session now, so the task uses the album this screen was
            // opened for.
            final String albumId = AlbumSession.getCurrentAlbumId();
            final String albumName = AlbumSession.getCurrentAlbumName();

            // Both decodes read the same uri, so each scaling call gets its own bitmap. getBitmap
            // returns null on any failure, and a picture that cannot be read is left out of the batch.
            final Bitmap unscaledBitmapBig = getBitmap(uri);
            final Bitmap unscaledBitmapSmall = getBitmap(uri);
            if ( unscaledBitmapBig == null || unscaledBitmapSmall == null ) {
                uploadSize = uploadSize - 1;
                continue;
            }

            // The big copy fits within 800 by 800 px and the small copy is cropped to fill 400 by
            // 400 px, both through ScalingUtilities.
            final Bitmap bigBitmap = ScalingUtilities.createScaledBitmap(unscaledBitmapBig, 800, 800, ScalingUtilities.ScalingLogic.FIT);
            final Bitmap smallBitmap = ScalingUtilities.createScaledBitmap(unscaledBitmapSmall, 400, 400, ScalingUtilities.ScalingLogic.CROP);

            // The last photo of the batch becomes the album cover
            boolean updateCover;
            // With three readable picks the ids run 0, 1 and 2, and only id 2 passes true.
            if ( id == mMedia.size() - 1 ) {
                updateCover = true;
            } else {
                updateCover = false;
            }

            // Shown once per started task; showing an already visible snackbar leaves it up. When
            // every pick is unreadable, it is never shown.
            snackbar.show();

            FirebaseWorkerTask firebaseWorkerTask = new FirebaseWorkerTask( updateCover, albumId, albumName, photoId, bigBitmap, file.getName(), smallBitmap, file.getName() );
            // From HONEYCOMB on, plain execute runs tasks one after another on a single background
            // thread; the thread pool lets the tasks of a batch run at the same time, in no fixed
            // order.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                firebaseWorkerTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                firebaseWorkerTask.execute();
            }

            id = id + 1;
        }
    }

    /**
     * Removes the whole newly_uploaded photo list of this group in one write.
     */
    public void removeNewlyUpload() {
        FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
        DatabaseReference userPhotos = firebaseDatabase.getReference( "PROD/" + "newly_uploaded/group/" + currentUserId + "/photos");
        userPhotos.removeValue();
    }

    /**
     * Carries one picture's data from the main thread into doInBackground, which only issues the
     * database writes and starts the storage uploads; their callbacks are delivered later.
     */
    class FirebaseWorkerTask extends AsyncTask<Integer, Void, String> {

        private String albumId;
        private String albumName;
        private String photoId;
        private Bitmap bigBitmap;
        private Bitmap smallBitmap;
        boolean updateCover;
        private String bigFilename;
        private String smallFilename;

        /**
         * Stores the arguments; the same file name is passed for the big and the small copy.
         */
        public FirebaseWorkerTask(boolean updateCover, String albumId, String albumName, String photoId, Bitmap bigBitmap, String bigFilename, Bitmap smallBitmap, String smallFilename ) {
            this.albumId = albumId;
            this.albumName = albumName;
            this.photoId = photoId;
            this.bigBitmap = bigBitmap;
            this.smallBitmap = smallBitmap;
            this.updateCover = updateCover;
            this.bigFilename = bigFilename;
            this.smallFilename = smallFilename;
        }

        @Override
        protected String doInBackground(Integer... params) {
            // One reading of the current time names this task's photo, so its database keys and its
            // storage names are the same. These calls read coverPhotoId as it stands when this task runs.
            String photoName = Utils.getCurrentTimestampDeskFormat() + "_" + photoId;
            // Writes the key under the cover, small and big database lists in that order; the
            // cover list gets every new key, and updateCover only decides whether the old cover
            // key is removed first.
            uploadFirebaseDbPhotoId( updateCover, "album_cover", albumId, albumName, photoName );
            uploadFirebaseDbPhotoId( updateCover, "album_photo_small", albumId, albumName, photoName );
            uploadFirebaseDbPhotoId( updateCover, "album_photo_big", albumId, albumName, photoName );
            uploadFirebaseStorage( updateCover, albumId, albumName, photoName, bigBitmap, bigFilename, smallBitmap, smallFilename );
            return null;
        }

        /**
         * Does nothing; completion is tracked by the big-image upload callbacks instead.
         */
        @Override
        protected void onPostExecute(String text) {
        }
    }

    @SuppressLint("NewApi")
    private String bitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream .toByteArray();
        return Base64.encodeToString(byteArray, Base64.DEFAULT);
    }

    @SuppressLint("NewApi")
    private Bitmap base64ToBitmap( String b64 ) {
        byte[] imageAsBytes = Base64.decode(b64.getBytes(), Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);
    }

    /**
     * Returns null instead of throwing when the image cannot be read. The uri is read as given, a
     * file uri or a content uri.
     */
    public Bitmap getBitmap(Uri uri) {
        Bitmap bm = null;
        try {
            // Decodes at full resolution; the scaling happens afterwards in showMedia.
            bm = MediaStore.Images.Media.getBitmap(getBaseContext().getContentResolver(), uri);
        } catch (Exception e) {}
        return bm;
    }

    /**
     * Returns to the group chat on pager index 0. Starting from the application context needs
     * FLAG_ACTIVITY_NEW_TASK, and finish removes this screen from the back stack.
     */
    private void backto() {
        Intent intent = new Intent(getApplicationContext(), GroupChatActivity.class);
        Bundle b = new Bundle();
        b.putInt("pagerIndex", 0);
        intent.putExtras(b);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getApplicationContext().startActivity(intent);
        finish();
    }

    /**
     * Packs both storage paths into one extra, joined by "_PURIBSSEP_" (small first, then big),
     * puts the database paths in separate extras, and finishes this screen.
     */
    public void goToCommentPhoto( String fbUrlBig, String fbUrlSmall, String fbStorageUrlBig, String fbStorageUrlSmall, String uid, String fullname, String profileImage, String phoneNumber  ) {
        Intent goTo = new Intent(this.getApplicationContext(), PhotoCommentView.class);
        Bundle b = new Bundle();
        b.putString("pictureUris", fbStorageUrlSmall + "_PURIBSSEP_" + fbStorageUrlBig);
        b.putString("albumId", albumId );
        b.putString("albumName", albumName );
        b.putString("photoOwnerId", uid );
        b.putString("photoOwnerName", fullname );
        b.putString("profileImage", profileImage );
        b.putString("phoneNumber", phoneNumber );
        goTo.putExtra("fbUrlBig", fbUrlBig);
        goTo.putExtra("fbUrlSmall", fbUrlSmall);
        goTo.putExtras(b);
        startActivity(goTo);
        finish();
    }

    /**
     * Makes the chosen album current in AlbumSession and starts a fresh instance of this screen,
     * which reads the album from the session in its onCreate.
     */
    public void showPhotoList( AlbumBean albumBean ) {
        String albumName = albumBean.getName();
        String albumId = albumBean.getId();
        Bitmap albumCoverImg = albumBean.getImageCover();
        AlbumSession.setCurrentAlbumId( albumId );
        AlbumSession.setCurrentAlbumName( albumName );
        AlbumSession.setCurrentAlbumCoverImg( albumCoverImg );
        toPhotoCollectionOfAlbum();
    }

    /**
     * A new instance rather than a reload, so every listener is attached anew for the new album
     * and this one is destroyed.
     */
    public void toPhotoCollectionOfAlbum() {
        Intent i = PhotosCollection.createIntent(this);
        startActivity(i);
        finish();
    }

    /**
     * Starts the storage writes for one photo: deletes the stored cover named by coverPhotoId when
     * one is known, uploads the small copy, uploads a cover copy when updateCover is set, then
     * uploads the big copy. Only the big upload's callbacks write the newly_uploaded entry and
     * advance the batch counter.
     */
    public void uploadFirebaseStorage( boolean updateCover, final String albumId, final String albumName, String photoName, Bitmap bigImage, String bigFilename, Bitmap smallImage, String smallFilename ) {

        String userId = currentUserId;

        FirebaseStorage storage = FirebaseStorage.getInstance();

        // coverPhotoId is read when this runs, so it holds whatever the cover listener last
        // reported, which other tasks' writes can already have changed.
        if ( coverPhotoId != null ) {
            String fbStorageDelUrl = "album/album_cover/group/" + userId + "/albums/" + albumId + "/" + albumName + "/photos/" + coverPhotoId;
            StorageReference delRef = storage.getReference("PROD/" + fbStorageDelUrl);
            delRef.delete()
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception exception) {
                        }
                    });
        }

        // photoName is the task's database key, e.g. "T_0_PIDSEP_A". This call uses the same name
        // for its small, cover and big objects.
        String fbUrl = "album/album_photo_small/group/" + userId + "/albums/" + albumId + "/" + albumName + "/photos/" + photoName;
        StorageReference storageRef = storage.getReference("PROD/" + fbUrl);
        ByteArrayOutputStream smallBaos = new ByteArrayOutputStream();
        // Quality 100 keeps the full detail of the scaled 400 px copy.
        smallImage.compress(Bitmap.CompressFormat.JPEG, 100, smallBaos);
        byte[] smallData = smallBaos.toByteArray();

        UploadTask smallImageUploadTask = storageRef.putBytes(smallData);
        smallImageUploadTask.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {

            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                // Handle unsuccessful uploads
                exception.printStackTrace();
            }
        }).addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                double progress = (100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot.getTotalByteCount();
            }
        });

        // The cover copy is the small bitmap compressed again, stored under the cover path with
        // the same photo name.
        if ( updateCover ) {
            fbUrl = "album/album_cover/group/" + userId + "/albums/" + albumId + "/" + albumName + "/photos/" + photoName;
            storageRef = storage.getReference("PROD/" + fbUrl);
            ByteArrayOutputStream smallBaos1 = new ByteArrayOutputStream();
            smallImage.compress(Bitmap.CompressFormat.JPEG, 100, smallBaos1);
            smallData = smallBaos1.toByteArray();

            smallImageUploadTask = storageRef.putBytes(smallData);
            smallImageUploadTask.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception exception) {
                    // Handle unsuccessful uploads
                    exception.printStackTrace();
                }
            }).addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                    double progress = (100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot.getTotalByteCount();
                }
            });
        }

        fbUrl = "album/album_photo_big/group/" + userId + "/albums/" + albumId + "/" + albumName + "/photos/" + photoName;
        storageRef = storage.getReference("PROD/" + fbUrl);
        ByteArrayOutputStream bigBaos = new ByteArrayOutputStream();
        // The big copy is also compressed at quality 100.
        bigImage.compress(Bitmap.CompressFormat.JPEG, 100, bigBaos);
        byte[] bigData = bigBaos.toByteArray();

        UploadTask bigImageUploadTask = storageRef.putBytes(bigData);
        bigImageUploadTask.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                // The metadata name is the last segment of the storage path, that is the photoName
                // of this task. It is stored as photo_id in the newly_uploaded entry.
                String fname = taskSnapshot.getMetadata().getName();

                FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
                DatabaseReference userPhotos = firebaseDatabase.getReference( "PROD/" + "newly_uploaded/group/" + currentUserId + "/photos");

                // The entry describes the signed-in account as uploader, read from AccountSession
                // when the upload succeeds.
                Account account = AccountSession.getAccount( getApplicationContext() );
                String profileImage = account.getImage();
                String fullname = account.getFullName();
                String uid = account.getAccountId();

                HashMap<String, Object> values = new HashMap<String, Object>();
                values.put("guid", currentUserId );
                values.put("uid", uid );
                values.put("name", fullname );
                values.put("album_id", albumId );
                values.put("album", albumName );
                values.put("photo_id", fname );
                values.put("image", profileImage );
                // The server replaces this placeholder with its own time in milliseconds when the
                // write lands.
                values.put("server_timestamp", ServerValue.TIMESTAMP);
                // push creates a new unique child key, so each uploaded photo adds its own entry
                // instead of overwriting another.
                userPhotos.push().setValue(values, new DatabaseReference.CompletionListener() {
                    @Override
                    public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                        if ( databaseError == null ) {
                            String key = databaseReference.getKey();
                        }
                    }
                });

                // Reload the grid once every photo of the batch is uploaded or has failed
                uploadCounter = uploadCounter + 1;
                // Three picks with one unreadable give uploadSize 2; the first callback brings the
                // counter to 1, the second to 2, which reloads the grid, hides the snackbar and
                // resets the counter for the next batch.
                if ( uploadCounter == uploadSize ) {
                    retrievePhotosFromFirebase();
                    snackbar.dismiss();
                    uploadCounter = 0;
                }

            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                // Handle unsuccessful uploads
                exception.printStackTrace();
                // A failed photo still ends its part of the batch
                uploadCounter = uploadCounter + 1;
                // Same completion check as on success, so one failed upload does not keep the
                // batch open.
                if ( uploadCounter == uploadSize ) {
                    retrievePhotosFromFirebase();
                    snackbar.dismiss();
                    uploadCounter = 0;
                }
            }
        }).addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                double progress = (100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot.getTotalByteCount();
            }
        });

    }

    /**
     * Writes one photo key under the list named by photoType; when updateCover is set, the cover
     * entry at coverPhotoId is removed first. doInBackground calls this three times per photo, so
     * that removal also runs three times.
     */
    public void uploadFirebaseDbPhotoId( boolean updateCover, String photoType, final String albumId, String albumName, String photoName ) {

        String userId = currentUserId;
        String fbUrl = photoType + "/group/" + userId + "/albums/" + albumId + "/" + albumName + "/photos/";

        FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
        if ( updateCover ) {
            DatabaseReference delRef = firebaseDatabase.getReference( "PROD/" + "album_cover/group/" + userId + "/albums/" + albumId + "/" + albumName + "/photos/" + coverPhotoId);
            delRef.removeValue();
        }

        DatabaseReference userPhotos = firebaseDatabase.getReference("PROD/" + fbUrl);

        // The stored value is a constant string; the readers in this class use only the key.
        userPhotos.child(photoName).setValue("val", new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                if ( databaseError == null ) {
                    String key = databaseReference.getKey();
                }
            }
        });
    }

    /**
     * Grid adapter over a list of beans; each cell shows the bean's small storage image, loaded
     * through Glide.
     */
    private class MyAdapter extends BaseAdapter {
        Context context;
        private LayoutInflater inflater;
        List<PhotoBean> items;

        public MyAdapter(Context context, List<PhotoBean> items) {
            inflater = LayoutInflater.from(context);
            this.items = items;
            this.context = context;
        }

        @Override
        public int getCount() {
            // Also copies the size into the activity's count field on each call.
            count = items.size();
            return count;
        }

        @Override
        public Object getItem(int i) {
            return this.items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return this.items.get(i).getPhotoIdNum();
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            View v = view;
            if ( v == null ) {
                v = inflater.inflate(R.layout.alb_grid_item_no_title, viewGroup, false);
                // Caches the ImageView on the recycled view under the picture id, so later calls
                // skip findViewById.
                v.setTag(R.id.picture, v.findViewById(R.id.picture));
            }

            ImageView picture = (ImageView) v.getTag(R.id.picture);

            PhotoBean item = (PhotoBean) getItem(i);
            // Beans from the photo listener carry a null bitmap, so this clears a recycled cell's
            // old picture until Glide delivers the new one.
            picture.setImageBitmap(item.getPhotoBitmap());

            String fbStoragePathSmal = item.getFbStoragePathSmall();
            final FirebaseStorage storage = FirebaseStorage.getInstance();
            StorageReference storageReference = storage.getReference("PROD/").child(fbStoragePathSmal);
            // Glide is bound to the context given to the adapter, the application context here, so
            // the loads follow the app's lifetime rather than this activity's.
            Glide.with(context)
                .using(new FirebaseImageLoader())
                .load(storageReference)
                .into(picture);

            return v;
        }
    }

}
