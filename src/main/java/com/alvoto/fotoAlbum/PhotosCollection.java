/*
 * Shows one album's photos in a grid and lets the owner add photos to the album or delete it, with
 * all data kept in Firebase Realtime Database and Firebase Storage under a "PROD/" root. onCreate
 * reads the current user and album from AlbumSession, the account or ViewSession, and draws the
 * cover. It then starts two live reads: retrieveAlbumFromFirebase fills a strip with the user's
 * albums, and retrievePhotosFromFirebase fills the grid through MyAdapter and records the current
 * cover key. Picked images come back through onActivityResult to showMedia, which scales each one
 * and hands it to a FirebaseWorkerTask that writes database keys and uploads JPEG bytes. The
 * shared fields uploadCounter and uploadSize let the last big-upload callback reload the grid and
 * dismiss the snackbar.
 */
package com.alvoto.fotoAlbum;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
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
import com.brivano.android.mvc.conversation.view.ViewSession;
import com.brivano.android.ui.helper.image.PlayGifView;
import com.brivano.android.utils.BlurBuilder;
import com.brivano.android.utils.ScalingUtilities;
import com.alvoto.bean.AlbumBean;
import com.alvoto.bean.PhotoBean;
import com.alvoto.db.AlbumSessionDao;
import com.alvoto.profile.UserProfile;
import com.alvoto.util.AlbumPhotoCountUtil;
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

/**
 * Activity holding the album page's views, the live database listeners and the state of the
 * current upload batch.
 */
public class PhotosCollection  extends AppCompatActivity {
	
	/**
	 * Request codes for the intents started by callCamera and callGallery; onActivityResult takes
	 * no action on results carrying either code.
	 */
	private static final int CAMERA_REQUEST = 1; 
	private static final int PICK_FROM_GALLERY = 2;
	
	/**
	 * Request code for the multi-image picker started by showImagePicker.
	 */
	private static final int INTENT_REQUEST_GET_IMAGES = 13;
	
	/**
	 * Built in onCreate. showMedia shows it once for each photo it hands to a task, and the
	 * big-upload callbacks dismiss it when the batch count is reached.
	 */
	Snackbar snackbar;

	ImageView add_profile_photo;
	Button dropdown, expandIn, expandOut, zoomIn, zoomOut, prev, delAlbum;
	ImageView background_cover_id;
	ImageView listPhoto_imgCoverLarge;
	TextView titleAlbumLarge;
	TextView titleAlbumSmall;
	TextView listPhoto_txtTitleAlbumOut;
	PlayGifView loading_album;
	TextView loading_album_text;
	
	String currentUserId;
	

    FrameLayout showCover;
	GridView photoList;
	LinearLayout coverThumb, albumViewThumb;
	LinearLayout albumThumb;

	/**
	 * Raw list holding the photos newest first. The grid adapter and the item click handler both
	 * index into this list, so a grid position maps to the same bean in both.
	 */
	ArrayList photoBeanListSorted;
	/**
	 * Photos in the order the server query returns them, oldest server_timestamp first; replaced
	 * on every reload and refilled on every snapshot.
	 */
	List<PhotoBean> photoBeanList;
	/**
	 * Photo keys with the newest first, because each key is inserted at index 0. confirmDialog
	 * uses these keys to find the storage files to delete.
	 */
	List<String> photoKeyList;
	
	List<AlbumBean> albumBeanList = new ArrayList<AlbumBean>();
	/**
	 * Kept as fields so the listeners can be detached again in retrievePhotosFromFirebase and
	 * onDestroy.
	 */
	DatabaseReference albumReference, coverReference, photoReference;
	ValueEventListener albumListener, coverListener, photoListener;
	CoordinatorLayout coordinatorLayout;
	String albumId;
	String albumName;
	
	/**
	 * EXPAND_ALBUM is toggled by the dropdown button and decides whether the album strip shows.
	 * SHOW_COVER is set by the expand buttons and decides which cover layout shows.
	 */
	boolean EXPAND_ALBUM = false;
	boolean SHOW_COVER = true;
	TextView userName;
	private ViewGroup mSelectedImagesContainer;
	/**
	 * URIs of the current picker result. As a set it drops a URI picked twice, and its iteration
	 * order need not match the pick order. It is cleared after showMedia.
	 */
	HashSet<Uri> mMedia = new HashSet<Uri>();
	
	boolean onFirstFb = true;
	static String TAG = "leksi";
	TextView propertiesAlbum;
	
	/**
	 * Four orderings of the same four drawable ids, in the Integer[] form that albumThumbs and
	 * albumPicker take.
	 */
	Integer []im1 = {  R.drawable.alb_img1, R.drawable.alb_img2, R.drawable.alb_img3, R.drawable.alb_img4};
	Integer []im2 = {  R.drawable.alb_img2, R.drawable.alb_img4, R.drawable.alb_img1, R.drawable.alb_img3};
	Integer []im3 = {  R.drawable.alb_img3, R.drawable.alb_img1, R.drawable.alb_img4, R.drawable.alb_img2};
	Integer []im4 = {  R.drawable.alb_img4, R.drawable.alb_img3, R.drawable.alb_img2, R.drawable.alb_img1};
	
	/**
	 * Set to the item count each time the grid adapter's getCount runs.
	 */
	int count = 0;
	/**
	 * Grid column count; the zoom buttons keep it between 1 and 5.
	 */
	int columns = 3;
	boolean isOwner;
	/**
	 * Set true once any activity result arrives; onCreate checks it before loading photos.
	 */
	boolean onActivityResult = false;
	
	/**
	 * Puts no extras on the intent. The page takes its album from AlbumSession, so callers set the
	 * session first, as showPhotoList does.
	 */
	public static Intent createIntent(Context context) {
		return new Intent(context, PhotosCollection.class);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.alb_list_photos);

        // Ownership decides whose albums are read: the signed-in account's id, or the viewed
        // profile from ViewSession. It also hides the add and delete buttons further down.
        isOwner = AlbumSession.isOwner();
    	Account account = AccountSession.getAccount(getApplicationContext());

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        snackbar = Snackbar.make(coordinatorLayout, "Uploading photos, please wait..", Snackbar.LENGTH_LONG);
        // The bar stays up until the upload batch ends and calls dismiss().
        snackbar.setDuration(Snackbar.LENGTH_INDEFINITE);


        getIntent().getExtras();
    	if (isOwner) {
    		currentUserId = account.getAccountId();
    	} else {
    		currentUserId = ViewSession.getDestination();
    	}

        albumName = AlbumSession.getCurrentAlbumName();
        albumId = AlbumSession.getCurrentAlbumId();
        AlbumSession.getCurrentAlbumCoverImg();
          
    	loading_album_text = (TextView) findViewById(R.id.loading_album_text);
    	loading_album = (PlayGifView) findViewById(R.id.loading_album);
		// The loading animation stays until the first photo snapshot hides it.
		loading_album.setImageResource(R.drawable.loading6);

        
        listPhoto_txtTitleAlbumOut = (TextView) findViewById(R.id.listPhoto_txtTitleAlbumOut);
       	listPhoto_txtTitleAlbumOut.setText(albumName);
       	
       	albumThumb = (LinearLayout) findViewById(R.id.listPhoto_thumbAlbum1);

        albumViewThumb = (LinearLayout) findViewById(R.id.listPhoto_thumbAlbum);
        coverThumb = (LinearLayout) findViewById(R.id.listPhoto_expandInAlbumCover);
        showCover = (FrameLayout) findViewById(R.id.listPhoto_expandOutAlbumCover);
        background_cover_id = (ImageView) findViewById(R.id.background_cover_id);
        listPhoto_imgCoverLarge = (ImageView) findViewById(R.id.listPhoto_imgCoverLarge);


        // Built-in backgrounds for an album without a stored cover path. ViewSession's random
        // index selects one, so the index must lie in 0..11 or the lookup throws.
        int[] imagesResources = {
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
            R.drawable.newalbum
        };
        
        int randomIdx = ViewSession.getRandomIdx();
        String coverFBStorageURL = AlbumSession.getCoverFBStorageURL();
        // Without a stored cover path, a built-in drawable supplies both the background and the
        // large thumbnail. Otherwise the same steps run once Glide delivers the stored bitmap.
        if (coverFBStorageURL == null) {
        	Bitmap bitmapCoverCrop = BitmapFactory.decodeResource(getApplicationContext().getResources(), imagesResources[randomIdx]);
            background_cover_id.setImageBitmap(bitmapCoverCrop);

            Display display = getWindowManager().getDefaultDisplay();
            // The large thumbnail is a square a fifth of the screen width; a 1080 px wide screen
            // gives 216 by 216 px. The params object is changed in place and takes effect on the
            // next layout.
            int swidth = display.getWidth()/5;
            ViewGroup.LayoutParams params = listPhoto_imgCoverLarge.getLayoutParams();
            params.height = swidth;
            params.width = swidth;
            listPhoto_imgCoverLarge.setImageBitmap(bitmapCoverCrop);
            // Posted to the view's queue so the blur runs on the UI thread after this setup
            // returns, and then replaces the sharp image with its blurred copy.
            background_cover_id.post(new Runnable() {
            	public void run() {
            		Bitmap image = BlurBuilder.blur(background_cover_id);
            		background_cover_id.setImageBitmap(image);
            	}
            });
        } else {
        	// The cover path is relative to the PROD/ storage root, and Glide fetches the
        	// reference through FirebaseImageLoader.
        	StorageReference ref = FirebaseStorage.getInstance().getReference("PROD/").child(coverFBStorageURL);
            Glide.with(getApplicationContext()).using(new FirebaseImageLoader()).load(ref).asBitmap().into(new BitmapImageViewTarget(background_cover_id) {
            	@Override
            	public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
            				super.onResourceReady(resource, glideAnimation);
            				background_cover_id.setImageBitmap(resource);
            				Display display = getWindowManager().getDefaultDisplay();
            				int swidth = display.getWidth()/5;
            				ViewGroup.LayoutParams params = listPhoto_imgCoverLarge.getLayoutParams();
            				params.height = swidth;
            				params.width = swidth;
            				listPhoto_imgCoverLarge.setImageBitmap(resource);
            				background_cover_id.post(new Runnable() {
            					public void run() {
            						Bitmap image = BlurBuilder.blur(background_cover_id);
            						background_cover_id.setImageBitmap(image);
            					}
            				});
             }});
        }
       	
        this.photoList = (GridView) findViewById(R.id.listPhoto_gridView);
        
        // On a fresh instance the flag is still false here, so the first photo load starts from
        // onCreate.
        if (!onActivityResult) {
        	retrievePhotosFromFirebase();
        }
        
        this.photoList.setNumColumns(columns);
        retrieveAlbumFromFirebase();       
        
        // A long press shows the 1-based position in a toast. Returning false marks the long press
        // as not consumed.
        photoList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

		     public boolean onItemLongClick(AdapterView<?> parent, View view,
		            int position, long id) {
		    	 
		    	 Toast.makeText(getApplicationContext(), "delete this item " + (position+1) + " !", Toast.LENGTH_SHORT).show();
		    	 
		    	 return false;
		     }

		});

        // Applies the starting state: the large cover shows and the album strip is hidden.
        showHideCoverAlbum();
        showHideListAlbum();
       
       
        prev = (Button) findViewById(R.id.listPhoto_btnPrev);
        prev.setOnClickListener(new View.OnClickListener() {
		  @Override
		  public void onClick(View v) {
		     
		  }
		});
        
        dropdown =  (Button) findViewById(R.id.listPhoto_btnDropDown);
        dropdown.setOnClickListener(new View.OnClickListener() {
			  @Override
			  public void onClick(View v) {
			     
			     
			     // Flips the strip state and swaps the button icon to match, then applies the new
			     // visibility.
			     if (EXPAND_ALBUM) {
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
		    	 SHOW_COVER = false;
				 showHideCoverAlbum();
			  }
		});
       
        expandOut = (Button) findViewById(R.id.listPhoto_btnExpandOut); 
        expandOut.setOnClickListener(new View.OnClickListener() {
			  @Override
			  public void onClick(View v) {
		    	SHOW_COVER = true;
				showHideCoverAlbum();
			  }
		});  
        
        
        zoomIn = (Button) findViewById(R.id.listPhoto_btnZoomInPhoto); 
        zoomIn.setOnClickListener(new View.OnClickListener() {
			  @Override
			  public void onClick(View v) {
				
				// Adds one column up to a limit of 5. From 3 a press gives 4, and at 5 the first
				// branch keeps it at 5.
				if (columns > 4) {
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
	
				
				// Removes one column down to a limit of 1. From 3 a press gives 2, and at 1 the
				// first branch keeps it at 1.
				if (columns < 2) {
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
				  
				  	// The count comes from the local AlbumSessionDao, not from the server. At or
				  	// above Constants.MAX_PHOTO_COUNT, an alert with the limit is shown instead of
				  	// the picker.
				  	AlbumSessionDao albumSessionDao = new AlbumSessionDao(PhotosCollection.this);
			        int mProfilePhotoCount = albumSessionDao.getPhotoCount(albumId);
			       	if(mProfilePhotoCount>=Constants.MAX_PHOTO_COUNT){
			       		PhotoAlertDialog.alertCount(PhotosCollection.this, "Photo", Constants.MAX_PHOTO_COUNT);
			       	} else {
			       		showImagePicker(PhotosCollection.this);
			       	}
			  }
		});  
        
        delAlbum = (Button) findViewById(R.id.listPhoto_btnDelete);
        delAlbum.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmDialog();
            }
		});  
        
        // INVISIBLE hides the buttons but keeps their space in the layout.
        if (!isOwner) {
        	add_profile_photo.setVisibility(View.INVISIBLE);
        	delAlbum.setVisibility(View.INVISIBLE);
        }
        
        // Hands the session the list object made by the photo load above; the photo listener fills
        // it when the first snapshot arrives.
        AlbumSession.setPhotoKeyList(photoKeyList);

	}
	
	/**
	 * On Yes, removes the album's nodes at four database paths and lowers the album count through
	 * AlbumPhotoCountUtil. It then starts deleting each known photo's small and big storage files
	 * and opens the profile page. None of these calls is waited for.
	 */
	private void confirmDialog() {
        new AlertDialog.Builder(this)
        .setMessage("Are you sure want to delete this album?")
        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            	String userId = currentUserId;
            	// fbUrlCover2 is the album id node under the user's albums, the node
            	// retrieveAlbumFromFirebase lists. fbUrlCover is its child named after the album.
            	String fbUrlCover = "album_cover/" + "user/" + userId + "/albums/" + albumId + "/" + albumName;
            	String fbUrlCover2 = "album_cover/" + "user/" + userId + "/albums/" + albumId;
            	String fbUrlSmall = "album_photo_small/" + "user/" + userId + "/albums/" + albumId + "/" + albumName;
            	String fbUrlBig = "album_photo_big/" + "user/" + userId + "/albums/" + albumId + "/" + albumName;
            	
            	FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();

            	DatabaseReference userChat = firebaseDatabase.getReference("PROD/" + fbUrlSmall);
            	userChat.removeValue();
            	
            	AlbumPhotoCountUtil.deleteOneAlbum(PhotosCollection.this);

            	userChat = firebaseDatabase.getReference("PROD/" + fbUrlBig);
            	userChat.removeValue();
            	
            	userChat = firebaseDatabase.getReference("PROD/" + fbUrlCover);
            	userChat.removeValue();

            	userChat = firebaseDatabase.getReference("PROD/" + fbUrlCover2);
            	userChat.removeValue();

            	
            	FirebaseStorage storage = FirebaseStorage.getInstance();
            	StorageReference desertRef = null;
            	StorageReference storageRef = storage.getReference("PROD/");
            	// Storage files are deleted one key at a time, using the same path layout the
            	// uploads use. The keys are those of the latest photo snapshot, and the success
            	// and failure callbacks are empty.
            	for (String key : photoKeyList) {
            		desertRef = storageRef.child("album/" + fbUrlSmall + "/photos/" + key);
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
            		
            		desertRef = storageRef.child("album/" + fbUrlBig + "/photos/" + key);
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
            		
            	}
            	
            	// finish() takes this page off the back stack, so Back does not return to the
            	// deleted album.
            	Intent home = new Intent(getApplicationContext(), UserProfile.class);
                startActivity(home);
                finish();
            }
        })
        .setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                       dialog.cancel();
            }
        })
        .show();
	}

	
	/**
	 * Appends one thumbnail per drawable id to the album strip after any views already there.
	 * albumPicker below does exactly the same.
	 */
	public void albumThumbs(Integer[] res){
		       
        for (int i = 0; i < res.length; i++) {
        	albumThumb.addView(getImageViewMod(i, res[i]));
        }
	}
	
	public void albumPicker(Integer[] res){
	       
        for (int i = 0; i < res.length; i++) {
        	albumThumb.addView(getImageViewMod(i, res[i]));
        }
	}
	
	/**
	 * Builds a 300 by 200 px center-cropped thumbnail for a drawable, with 10 px right padding as
	 * the gap to the next one. Its click only shows the index in a toast.
	 */
	ImageView getImageViewMod(final int index, int resId) {
		 
		    ImageView imageView = new ImageView(this);

		    imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {	
					Toast.makeText(getApplicationContext(), "-" + index + "-", Toast.LENGTH_SHORT).show();
				}
			});
		    
		    imageView.setLayoutParams(new AbsListView.LayoutParams(300, 200));
		    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		    imageView.setPadding(0, 0, 10, 0);
		
		    imageView.setImageResource(resId);
		
		    return imageView;
	}
	
	/**
	 * Builds a strip thumbnail for an album; a click switches to that album through showPhotoList.
	 * The image is the bean's cover bitmap, which retrieveAlbumFromFirebase sets to null, and a
	 * null bitmap leaves the view empty.
	 */
	ImageView getImageViewPicker(final AlbumBean albumBean) {
	    
	    ImageView imageView = new ImageView(this);

	    imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showPhotoList(albumBean);
			}
		});
	    
	    imageView.setLayoutParams(new AbsListView.LayoutParams(300, 200));
	    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
	    imageView.setPadding(0, 0, 10, 0);

	    imageView.setImageBitmap(albumBean.getImageCover());

	    return imageView;
	}
	
	/**
	 * Only the column count changes; the adapter and its data stay as they are.
	 */
	private void changeGrid(int numColumns) {
		photoList.setNumColumns(numColumns);
	}
	

	
	/**
	 * Exactly one of the two layouts is visible: the large cover frame when SHOW_COVER is true,
	 * the small cover row when it is false.
	 */
	public void showHideCoverAlbum() {
		if (SHOW_COVER) { 
			showCover.setVisibility(View.VISIBLE);
			coverThumb.setVisibility(View.GONE);
		} else { 
			showCover.setVisibility(View.GONE);
			coverThumb.setVisibility(View.VISIBLE);
		} 	  
	}
	
	/**
	 * The strip is GONE when collapsed, so it takes no layout space.
	 */
	public void showHideListAlbum() {

		if (EXPAND_ALBUM) { 			
			albumViewThumb.setVisibility(View.VISIBLE);
		} else { 
			albumViewThumb.setVisibility(View.GONE); 
		} 	   
	}
	
	/**
	 * Retrieve all albums
	 */
	public void retrieveAlbumFromFirebase() {
		
		// Each child of album_cover/user/<id>/albums is an album id, and under it are the album's
		// name node and that node's photo keys.
		String trunc_currentUserId = currentUserId;
		
		String s = "https://photos.example" + "album_cover/" + "user/" + trunc_currentUserId + "/albums/";
        
		FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
		// The reference is kept so onDestroy can detach the listener added below.
		albumReference = firebaseDatabase.getReference("PROD/" + "album_cover/" + "user/" + trunc_currentUserId + "/albums/" );
		// Listens for changes, so this runs at first load and again on each later change under the
		// user's albums. Each snapshot holds every album, so the list and the strip start empty.
		albumListener = albumReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                albumBeanList.clear();
                albumThumb.removeAllViews();
                // One bean per album id is added to the list, whatever shape its children take.
                for(DataSnapshot keySnapshot : snapshot.getChildren()) {
                	AlbumBean albumBean = new AlbumBean();
                	albumBean.setId(keySnapshot.getKey());
                	albumBeanList.add(albumBean);
                	
                	if (keySnapshot.getChildrenCount() == 0) {
                		// A childless album id holds its name as a plain value; the cast throws if
                		// that value is not a String.
                		String a = (String)keySnapshot.getValue();
                		albumBean.setName(a);
                	}
                	
                    // Each name child sets the bean's name, so with several names under one id the
                    // last one wins. One thumbnail is added per name child, and all of them share
                    // the same bean.
                    for (DataSnapshot child : keySnapshot.getChildren()) {
                    	albumBean.setName(child.getKey());
                    	for (DataSnapshot grandChild : child.getChildren()) {
                    		// For each photo key under the name, the bean's cover is set to a null
                    		// bitmap.
                    		for (DataSnapshot grandDaughter : grandChild.getChildren()) {
		                    	final PhotoBean photo = new PhotoBean();
		                    	Bitmap tmpBitmap = null;
		            			albumBean.setImageCover(tmpBitmap);
                    		}
                    	}
                    	
                    	albumThumb.addView(getImageViewPicker(albumBean));
                    }

                    
                    
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A failed read is only printed, and the list and strip keep whatever they held.
                System.out.println("The read failed: " + databaseError.getMessage());
            }
        });	
	}
	
	/**
	 * Retrieve all data photos from Database
	 */
	public void retrievePhotosFromFirebase() {
		
		// Fresh lists on every call, so a reload replaces the earlier data rather than adding to
		// it. A reload after an upload batch also replaces the listeners of the earlier call.
		photoBeanList = new ArrayList<PhotoBean>();
		photoKeyList = new ArrayList<String>();
		// photoListener and coverListener are assigned together in this method, so a non-null
		// photoListener means the previous call registered both.
		if (photoListener != null) {
			coverReference.removeEventListener(coverListener);
			photoReference.removeEventListener(photoListener);
		}
		
		String userId = currentUserId;
		
		// Database paths of this album's photos node in the small and big trees. Unlike storage
		// paths they have no "album/" prefix, and they are stored in each bean for the comment
		// page.
		String fbUrlSmall = "album_photo_small/" + "user/" + userId + "/albums/" + albumId + "/" + albumName + "/photos";
		String fbUrlBig = "album_photo_big/" + "user/" + userId + "/albums/" + albumId + "/" + albumName + "/photos";
       	
		FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
		// The album_cover tree holds this album's cover key; the listener below reads it into
		// coverPhotoId.
		coverReference = firebaseDatabase.getReference("PROD/" + "album_cover/" + "user/" + userId + "/albums/" + albumId + "/" + albumName + "/photos");
		coverListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // The last key iterated becomes coverPhotoId. With no ordering asked, children
                // come in ascending key order. With no children, the loop does nothing and the
                // field keeps its earlier value.
                for(DataSnapshot keySnapshot : snapshot.getChildren()) {
                	String key = keySnapshot.getKey();
                	coverPhotoId = key;
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                System.out.println("The read failed: " + databaseError.getMessage());
            }
        };
        coverReference.addValueEventListener(coverListener);

		// The small tree is the list of photos shown in the grid.
		photoReference = firebaseDatabase.getReference("PROD/" + "album_photo_small/" + "user/" + userId + "/albums/" + albumId + "/" + albumName + "/photos");
		photoListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
            	
            	// Counts the photo keys under this album.
            	long albumCount = snapshot.getChildrenCount();
            	loading_album.setVisibility(View.GONE);;
            	
            	// With photos, the empty-state text goes and the grid shows. With none, the text
            	// stays and reads the empty message, and the grid's visibility is left as it was.
            	if(albumCount > 0) {
            		loading_album_text.setVisibility(View.GONE);
					photoList.setVisibility(View.VISIBLE);
            	} else {
            		loading_album_text.setText("There is no photo to show");
            	}
            	
            	// Each snapshot holds every photo, so the lists start empty.
            	photoBeanList.clear();
            	photoKeyList.clear();
            	int photoNum = 0;
                for(DataSnapshot keySnapshot : snapshot.getChildren()) {
                	final String key = keySnapshot.getKey();
                	
                	String photoName = keySnapshot.getKey();
                	
                	String fbStoragePathSmall = "album/album_photo_small/" + "user/" + userId + "/albums/" + albumId + "/" + albumName + "/photos/" + photoName;
                	String fbStoragePathBig = "album/album_photo_big/" + "user/" + userId + "/albums/" + albumId + "/" + albumName + "/photos/" + photoName;

                	// Inserting at index 0 reverses the ascending query order: keys arriving as a,
                	// b, c end up as [c, b, a].
                	photoKeyList.add(0, key);
                	
                	final PhotoBean photo = new PhotoBean();
                	photo.setFbStoragePathSmall(fbStoragePathSmall);
                	photo.setFbStoragePathBig(fbStoragePathBig);
                	photo.setPhotoId(keySnapshot.getKey());
                	// Zero-based position in ascending order; the adapter returns it as the item
                	// id.
                	photo.setPhotoIdNum(photoNum);
                	Bitmap tmpBitmap = null;
					photo.setPhotoBitmap(tmpBitmap);
					photo.setFbPathSmall(fbUrlSmall + "/" + key);
					photo.setFbPathBig(fbUrlBig + "/" + key);
                	photoBeanList.add(photo);
                	photoNum++;
                }
       
                // Copied and then reversed so the grid shows the newest first: [a, b, c] becomes
                // [c, b, a], while photoBeanList stays [a, b, c].
                photoBeanListSorted = new ArrayList(photoBeanList);
                Collections.reverse(photoBeanListSorted);

                // A new adapter is built on each snapshot over the reversed list and replaces the
                // previous one.
                MyAdapter myAdapter = new MyAdapter(getApplicationContext(), photoBeanListSorted);
            	photoList.setAdapter(myAdapter);
            	myAdapter.notifyDataSetChanged();
            	// The session gets this reversed list; showMedia later adds new beans to the list
            	// it reads from the session.
            	AlbumSession.setPhotoBeanList(photoBeanListSorted);
            	
            	// Set again on each snapshot. It reads photoBeanListSorted when clicked, so a
            	// position matches the adapter built from that same list.
            	photoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
						PhotoBean photoBean = (PhotoBean) photoBeanListSorted.get(position);
						AlbumSession.setCurrentPhotoBean(photoBean);
						// Stores the bean in the session, then passes both database paths and both
						// storage paths; goToCommentPhoto finishes this page.
						goToCommentPhoto(photoBean.getFbPathBig(), photoBean.getFbPathSmall(), photoBean.getFbStoragePathBig(), photoBean.getFbStoragePathSmall());
					}
				});

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                System.out.println("The read failed: " + databaseError.getMessage());
            }
		};
		// orderByChild makes the snapshot's children come oldest upload first, by the
		// server_timestamp each upload writes; the index-0 inserts and the reversal above rely on
		// that order.
		photoReference.orderByChild("server_timestamp").addValueEventListener(photoListener);

	}
	
	/**
	 * The result comes back to onActivityResult under INTENT_REQUEST_GET_IMAGES.
	 */
	private void showImagePicker(Context mContext) {
    	Intent intent = new Intent(mContext, ImagePickerActivity.class);
    	startActivityForResult(intent, INTENT_REQUEST_GET_IMAGES);
	}
	
	
	/**
	 * Option index 0 opens the camera and index 1 the gallery, matching their order in the option
	 * array; a cancelled dialog does neither.
	 */
	private void showImageResource() {
		String[] option = new String[] { "Ambil dari Kamera", "Pilih dari Galery"};

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
	    android.R.layout.select_dialog_item,option);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		builder.setTitle("Asal Foto");
		builder.setCancelable(true);
		builder.setAdapter(adapter, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
				callCamera();
				}
				if (which == 1) {
				callGallery();
			 	}
			}
	    });
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	private void callCamera() {
		Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);	
		cameraIntent.putExtra("outoutY", 150); 
		startActivityForResult(cameraIntent,
		CAMERA_REQUEST);
		}
		/**
		 * Asks any app that handles image content for a picture. The crop size and return-data
		 * extras only take effect in apps that read them.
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
		startActivityForResult(
		Intent.createChooser(intent, "Complete action using"),PICK_FROM_GALLERY);
		}

	
	
	
	
	@Override
	protected void onActivityResult(int aRequestCode, int aResultCode, Intent aData) {
	    super.onActivityResult(aRequestCode, aResultCode, aData);
	    
	    // Set for every result, whatever its request or result code.
	    onActivityResult = true;
	    
	    // Only the multi-image picker's result is handled here.
	    if (aResultCode == RESULT_OK && aRequestCode == INTENT_REQUEST_GET_IMAGES) {
	        // The picker returns its selection as a Parcelable array under this key; a missing
	        // array means nothing more is done.
	        Parcelable[] parcelableUris = aData.getParcelableArrayExtra("nl.changer.changer.nl.polypicker.extra.selected_image_uris");
	        if (parcelableUris == null) {
	            return;
	        }

	        // Java doesn't allow array casting, this is a little hack
	        Uri[] uris = new Uri[parcelableUris.length];
	        // System.arraycopy checks each element's type at run time, so any entry that is not a
	        // Uri throws ArrayStoreException.
	        System.arraycopy(parcelableUris, 0, uris, 0, parcelableUris.length);

	        if (uris != null) {
	            for (Uri uri : uris) {
	            	// A URI picked twice in one result is uploaded only once.
	            	mMedia.add(uri);
	            }
	            // showMedia reads mMedia, so the set is cleared only after every task has been
	            // started.
	            showMedia();
	        	mMedia.clear();
	        }
	    }
	   
	}
	
	
	/**
	 * Runs on the UI thread. For each picked URI it builds a bean, decodes and scales the image
	 * there, and starts one FirebaseWorkerTask. The tasks then run side by side.
	 */
	private void showMedia() {
		
		List<PhotoBean> items = AlbumSession.getPhotoBeanList();
		
		String userId = currentUserId;
	    // Empties the user's newly_uploaded list before the batch; each successful big upload then
	    // pushes one new entry.
	    removeNewlyUpload();
	    Iterator<Uri> iterator = mMedia.iterator();
	    int id = 0;
	    // Starts at the batch size and drops for each picture skipped below or failing later, so
	    // that the last success or failure finds it equal to uploadCounter.
	    uploadSize = mMedia.size();
		while (iterator.hasNext()) {
	        Uri uri = iterator.next();
	        
	        View imageHolder = LayoutInflater.from(this).inflate(R.layout.media_layout, null);
	        ImageView thumbnail = (ImageView) imageHolder.findViewById(R.id.media_image);
	        
	        File f = new File(uri.toString());
	        if(!uri.toString().contains("content://")) {
	        	uri = Uri.fromFile(f);
	        }
	        
	        // The index within this batch (0, 1, 2…). The stored name gets its timestamp prefix
	        // later, in the upload task.
	        String photoId = String.valueOf(id);
	        String photoName = "my photo " + photoId;
	        
	        
	        String fbStoragePathSmall = "album/album_photo_small/" + "user/" + userId + "/albums/" + albumId + "/" + albumName + "/photos/" + photoId;
        	String fbStorageBig = "album/album_photo_big/" + "user/" + userId + "/albums/" + albumId + "/" + albumName + "/photos/" + photoId;
        	PhotoBean photoBean = new PhotoBean();
        	photoBean.setPhotoIdNum(id);
        	photoBean.setFbStoragePathSmall(fbStoragePathSmall);
        	photoBean.setFbStoragePathBig(fbStorageBig);
		
        	photoBean.setPhotoName(uri.getPath());
        	items.add(photoBean);
        	
        	// These locals shadow the fields and carry the session's current album to the task.
        	String albumId = AlbumSession.getCurrentAlbumId();
            String albumName = AlbumSession.getCurrentAlbumName();
            
        	// The picture is decoded twice, so each scaling below starts from its own source
        	// bitmap.
        	Bitmap unscaledBitmapBig = getBitmap(uri);
        	Bitmap unscaledBitmapSmall = getBitmap(uri);
        	// A picture that cannot be decoded is left out of the batch.
        	if (unscaledBitmapBig == null || unscaledBitmapSmall == null) {
        		uploadSize--;
        		id++;
        		continue;
        	}
        	
            // The big copy is scaled with FIT to 800 by 800, the small one with CROP to 400 by
            // 400.
            Bitmap bigBitmap = ScalingUtilities.createScaledBitmap(unscaledBitmapBig, 800, 800, ScalingUtilities.ScalingLogic.FIT);
            Bitmap smallBitmap = ScalingUtilities.createScaledBitmap(unscaledBitmapSmall, 400, 400, ScalingUtilities.ScalingLogic.CROP);
        	
        	String filenameBig = f.getName();
        	String filenameSmall = f.getName();

            // only the last photo of the batch becomes the new album cover
            boolean updateCover = false;
            // id also counts skipped pictures, so it reaches mMedia.size() - 1 only on the last
            // URI. With 3 URIs the ids are 0, 1 and 2, and only id 2 sets updateCover. If the last
            // URI was skipped above, no task in this batch gets it.
            if (id == (mMedia.size() - 1)) {
            	updateCover = true;
            }
        	
            // Called for every task, although the bar is already up after the first.
            snackbar.show();

            FirebaseWorkerTask firebaseWorkerTask = new FirebaseWorkerTask(updateCover, albumId, albumName, photoId, bigBitmap, filenameBig, smallBitmap, filenameSmall);
            // From Honeycomb on, execute() runs tasks one at a time; the thread pool executor lets
            // the batch's tasks run together.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB ) {
            	firebaseWorkerTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
            	firebaseWorkerTask.execute();
            }
            
            
        	id++;
        	
	    }
	   
	}
	
	/**
	 * Shared by all tasks of a batch. uploadSize is set in showMedia, and both fields are changed
	 * in storage callbacks, which run on the main thread. uploadCounter is set back to 0 when a
	 * batch ends.
	 */
	int uploadCounter = 0;
	int uploadSize = 0;
	/**
	 * Takes one photo's data into doInBackground, which starts its database writes and its storage
	 * uploads. Those calls return at once, and their outcomes arrive in the listeners set in
	 * uploadFirebaseStorage.
	 */
	class FirebaseWorkerTask extends AsyncTask<Integer, Void, String> {
		
		private String albumName;
		private String albumId;
		private String photoId;
		private Bitmap bigBitmap;
		private Bitmap smallBitmap;

		private String bigFilename;
		private String smallFilename;
		boolean updateCover;

		
		/**
		 * Parameter order: cover flag, album, photo index, big bitmap and filename, then small
		 * bitmap and filename.
		 */
		public FirebaseWorkerTask(boolean tmpUpdateCover, String tmpAlbumId, String tmpAlbumName, String tmpPhotoId, Bitmap tmpBitmapList, String tmpFilenameBig, Bitmap tmpBitmapListSmall, String tmpFilenameSmall) {
			
			albumId = tmpAlbumId;
			albumName = tmpAlbumName;
			photoId = tmpPhotoId;
			bigBitmap = tmpBitmapList;
			smallBitmap = tmpBitmapListSmall;
			updateCover = tmpUpdateCover;
			
			bigFilename = tmpFilenameBig;
			smallFilename = tmpFilenameSmall;
			
		}

		@Override
		protected String doInBackground(Integer... params) {
			
			// The name is the timestamp, then "_", then the photo's index in the batch, read from
			// the clock once and kept by this task, so the tasks of a batch running side by side
			// each keep their own. The same index in a later batch gets a different name.
			String photoName = Utils.getCurrentTimestampDeskFormat() + "_" + photoId;
			// The same name is written in all three trees, so album_cover, album_photo_small and
			// album_photo_big share one key per photo.
			uploadFirebaseDbPhotoId(updateCover, "album_cover", albumId, albumName, photoName);
			uploadFirebaseDbPhotoId(updateCover, "album_photo_small", albumId, albumName, photoName);
			uploadFirebaseDbPhotoId(updateCover, "album_photo_big", albumId, albumName, photoName);
			

			// Starts once the database writes have been issued; neither kind of call waits for the
			// other.
			uploadFirebaseStorage(updateCover, albumId, albumName, photoName, bigBitmap, bigFilename, smallBitmap, smallFilename);
			
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {

		}
		
	}
	
	/**
	 * Key of the album's current cover, from the cover listener; null until a cover snapshot with
	 * a key arrives. Every task of a batch reads it.
	 */
	String coverPhotoId = null;

	/**
	 * Utility: Upload new photo to Firebase Database
	 */
	public void uploadFirebaseDbPhotoId(boolean updateCover, String photoType, String albumId, String albumName, String photoName) {
		
		// Writes photos/<photoName> = {server_timestamp} under the given tree. Every photo gets
		// such a key in each tree it is called for, album_cover included, whether or not it is the
		// cover.
		String userId = currentUserId;
		
		String fbUrl = photoType + "/" + "user/" + userId + "/albums/" + albumId + "/" + albumName + "/photos/" ;

		FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();

		if (updateCover) {
			// With updateCover, the old cover key is removed from the album_cover tree first; this
			// runs on each of the three calls the cover task makes.
			DatabaseReference userPhotos = firebaseDatabase.getReference("PROD/" + "album_cover/" + "user/" + userId + "/albums/" + albumId + "/" + albumName + "/photos/" + coverPhotoId);
	        userPhotos.removeValue();
		}
		
		DatabaseReference userPhotos = firebaseDatabase.getReference("PROD/" + fbUrl);
		
		HashMap<String, Object> values = new HashMap<>();
		// ServerValue.TIMESTAMP is replaced by the server's clock time on write, and the grid
		// query orders by that value.
		values.put("server_timestamp", ServerValue.TIMESTAMP);                 								
		userPhotos.child(photoName).setValue(values, new DatabaseReference.CompletionListener() {
        	
            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference chatReference) {
                if (databaseError == null) {
                    String id = chatReference.getKey();
                }
            }
        });
		
	}
	
	/**
	 * Utility: Upload new photo to Firebase Storage
	 */
	public void uploadFirebaseStorage(boolean updateCover, String albumId, String albumName, String photoName, Bitmap bigBitmap, String filenameBig, Bitmap smallBitmap, String filenameSmall) {
		
		// Deletes the old cover file, then starts up to three uploads of JPEG bytes at quality
		// 100: the small copy, the cover copy and the big copy. Only the big upload's listeners
		// move the batch count.
		String userId = currentUserId;
		String fbUrl;
		StorageReference storageRef;
		
		/* delete old cover */
		FirebaseStorage storage = FirebaseStorage.getInstance();

	    // The condition checks only coverPhotoId, not updateCover, so every task of the batch
	    // issues this delete once a cover key is known.
	    if (coverPhotoId != null) {
	        String fbStorageDelUrl = "album/album_cover/" + "user/" + userId + "/albums/" + albumId + "/" + albumName + "/photos/" + coverPhotoId;
	        StorageReference storageRef2 = storage.getReference("PROD/" + fbStorageDelUrl);	
			storageRef2.delete().addOnSuccessListener(new OnSuccessListener<Void>() {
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
		}

		fbUrl = "album/album_photo_small/" + "user/" + userId + "/albums/" + albumId + "/" + albumName + "/photos/" + photoName;
		storageRef = storage.getReference("PROD/" + fbUrl);	
		ByteArrayOutputStream smallBaos = new ByteArrayOutputStream();		        
	    // Compresses into memory and uploads the resulting byte array with putBytes.
	    smallBitmap.compress(Bitmap.CompressFormat.JPEG, 100, smallBaos);
	    byte[] smallData = smallBaos.toByteArray();

	    UploadTask uploadTask = storageRef.putBytes(smallData);
	    uploadTask.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
	        @Override
	        public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {     
	        }
	    }).addOnFailureListener(new OnFailureListener() {
	        @Override
	        public void onFailure(@NonNull Exception exception) {
	            exception.printStackTrace();
	        }
	    }).addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {

	    
			@Override
			public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
				@SuppressWarnings("unused")
				double progress = (100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot.getTotalByteCount();
			}
	    });
	    
	    // The cover file is made from the small bitmap, so it has the same 400 by 400 crop as the
	    // grid thumbnail.
	    if (updateCover) {
	    	fbUrl = "album/album_cover/" + "user/" + userId + "/albums/" + albumId + "/" + albumName + "/photos/" + photoName;
			storageRef = storage.getReference("PROD/" + fbUrl);	
			smallBaos = new ByteArrayOutputStream();		        
		    smallBitmap.compress(Bitmap.CompressFormat.JPEG, 100, smallBaos);
		    smallData = smallBaos.toByteArray();

		    uploadTask = storageRef.putBytes(smallData);
		    uploadTask.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
		        @Override
		        public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {     
		        }
		    }).addOnFailureListener(new OnFailureListener() {
		        @Override
		        public void onFailure(@NonNull Exception exception) {
		            exception.printStackTrace();
		        }
		    }).addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {

		    
				@Override
				public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
					double progress = (100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot.getTotalByteCount();
				}
		    });
	    }
	    
	    fbUrl = "album/album_photo_big/" + "user/" + userId + "/albums/" + albumId + "/" + albumName + "/photos/" + photoName;
	    storageRef = storage.getReference("PROD/" + fbUrl);	        
		ByteArrayOutputStream bigBaos = new ByteArrayOutputStream();		        
	    bigBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bigBaos);
	     
	    byte[] bigData = bigBaos.toByteArray();
	    
	    // Only this upload's success and failure listeners count toward the end of the batch.
	    uploadTask = storageRef.putBytes(bigData);
	    uploadTask.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
	        @Override
	        public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {   
	        	
	        	// The object name is the last part of the storage path, which here is photoName.
	        	String fname = taskSnapshot.getMetadata().getName();
	        	
	        	FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
	        	DatabaseReference userPhotos = firebaseDatabase.getReference("PROD/" + "newly_uploaded/user/" + userId + "/photos");
	            
	        	// Reads the account again to tag the entry with the uploader's name and profile
	        	// image.
	        	Account account = AccountSession.getAccount(getApplicationContext());
	        	
	        	String profileImage = account.getImage();
	        	String fullname = account.getFullName();
	    		
	        	HashMap<String, Object> values = new HashMap<>();
	        	values.put("uid", userId);
	        	values.put("name", fullname);
	        	values.put("album_id", albumId);
	        	values.put("album", albumName);
	        	values.put("photo_id", fname);        	
	        	values.put("image", profileImage);
	        	
	        	values.put("server_timestamp", ServerValue.TIMESTAMP);            	                  								
	        	
	        	// push() makes a new unique child key for every upload, so entries never overwrite
	        	// one another.
	        	userPhotos.push().setValue(values, new DatabaseReference.CompletionListener() {
		        	
		            @Override
		            public void onComplete(DatabaseError databaseError, DatabaseReference chatReference) {
		                if (databaseError == null) {
		                    String id = chatReference.getKey();
		                }
		            }
		        });
	        	
	        	// With 3 photos and no failures, uploadSize is 3. The third successful big upload
	        	// reaches 3, reloads the grid to show the new keys, hides the bar and resets the
	        	// counter for the next batch.
	        	uploadCounter++;
	        	
	        	if (uploadCounter == uploadSize) {
	        		retrievePhotosFromFirebase();
	        		snackbar.dismiss();
	        		uploadCounter = 0;
	        	}
	        	
	        }
	    }).addOnFailureListener(new OnFailureListener() {
	        @Override
	        public void onFailure(@NonNull Exception exception) {
	            exception.printStackTrace();
	            // A failed big upload leaves the batch, so the batch still ends and the counter
	            // is reset.
	            uploadSize--;
	            // With 3 photos and one failure, two successes and the failure leave counter and
	            // size both at 2, in whichever order they arrive.
	            if (uploadCounter == uploadSize) {
	        		retrievePhotosFromFirebase();
	        		snackbar.dismiss();
	        		uploadCounter = 0;
	            }
	        }
	    }).addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {

	    
			@Override
			public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
				@SuppressWarnings("unused")
				double progress = (100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot.getTotalByteCount();
			}
	    });
		
	}
	
	/**
	 * Removes the user's whole newly_uploaded photos node, not only the entries of one album.
	 */
	public void removeNewlyUpload() {
	
	    FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
	    String path = "newly_uploaded/user/" + currentUserId + "/photos";
    	DatabaseReference userPhotos = firebaseDatabase.getReference("PROD/" + path);
        userPhotos.removeValue();
		
	}
	
	/**
	 * Encodes as JPEG at quality 90, then Base64 with DEFAULT flags, which insert line breaks in
	 * the output.
	 */
	@SuppressLint("NewApi")
	private String bitmapToBase64(Bitmap b) {
		 ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
         b.compress(Bitmap.CompressFormat.JPEG, 90, byteArrayOutputStream);
         return Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT);
	}
	
	/**
	 * decodeByteArray returns null when the decoded bytes are not an image.
	 */
	@SuppressLint("NewApi")
	private Bitmap base64ToBitmap(String b64) {
		byte[] imageAsBytes = Base64.decode(b64.getBytes(), Base64.DEFAULT);
		return BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);
	}
	
	/**
	 * Decodes the full-size image on the calling thread; showMedia calls it on the UI thread.
	 */
	public Bitmap getBitmap(Uri uri) {
		Bitmap bitmap;
		try {
			 // Reads the picked content URI, or the file URI made from a picked path. Any failure,
			 // such as an unreadable file, returns null.
			 bitmap = MediaStore.Images.Media.getBitmap(getBaseContext().getContentResolver(), uri);
		     return bitmap; 
		}
		catch (Exception e) {
			 e.printStackTrace();
	         return null;
	    }
	}
	
	/**
	 * Grid adapter that keeps a reference to the list it is given; each item is one photo, loaded
	 * from its small storage file.
	 */
	private class MyAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        List<PhotoBean> items;
        Context context;

        public MyAdapter(Context context, List<PhotoBean> items) {
            inflater = LayoutInflater.from(context);
            this.items = items;
            this.context = context;
        }

        public int getCount() {
            // Also stores the size in the activity's count field on each call.
            count = items.size();
            return count;
        }

        public Object getItem(int i) {
            return items.get(i);
        }

        public long getItemId(int i) {
            // Uses the bean's ascending position as a stable item id.
            return items.get(i).getPhotoIdNum();
        }

        public View getView(int i, View view, ViewGroup viewGroup) {
              View v = view;
              ImageView picture;

              // Reuses a recycled view when there is one. The ImageView is cached in the view's
              // tag under R.id.picture, so the lookup runs once per created view.
              if(v == null) {
                  v = inflater.inflate(R.layout.alb_grid_item_no_title, viewGroup, false);
                  v.setTag(R.id.picture, v.findViewById(R.id.picture));
              }

              picture = (ImageView)v.getTag(R.id.picture);

              PhotoBean item = (PhotoBean)getItem(i);

              // Sets the bean's bitmap first, clearing a recycled view's old picture when that
              // bitmap is null. Glide then fills the view from storage and cancels any earlier
              // load into the same view.
              picture.setImageBitmap(item.getPhotoBitmap());
              
              String fbStoragePathSmal = item.getFbStoragePathSmall();
          	  // The small path is relative to the PROD/ storage root.
          	  StorageReference ref = FirebaseStorage.getInstance().getReference("PROD/").child(fbStoragePathSmal);       
              Glide.with(context).using(new FirebaseImageLoader()).load(ref).into(picture);

              return v;
          }
    }	

	/**
	 * Opens the profile page and removes this page from the back stack.
	 */
	private void backto() {
		Intent home = new Intent(getApplicationContext(), UserProfile.class);
		startActivity(home);
		finish();
	}
	
	
	/**
	 * Passes the album and the photo's four paths as extras, along with a caller tag, then
	 * finishes this page.
	 */
	public void goToCommentPhoto(String fbUrlBig, String fbUrlSmall, String fbStorageUrlBig, String fbStorageUrlSmall) {
		Intent goTo = new Intent(getApplicationContext(), PhotoComment.class);
		goTo.putExtra("albumId", albumId);
		goTo.putExtra("albumName", albumName);
		goTo.putExtra("fbUrlBig", fbUrlBig);
		goTo.putExtra("fbUrlSmall", fbUrlSmall);
		goTo.putExtra("fbStorageUrlBig", fbStorageUrlBig);
		goTo.putExtra("fbStorageUrlSmall", fbStorageUrlSmall);
		goTo.putExtra("caller", "CALLER_PHOTOS_COLLECTION");
		startActivity(goTo);
		finish();  
	}
	
	/**
	 * Switches the session to another album, then restarts this page, which reads the new album
	 * from the session in onCreate. These locals shadow the fields.
	 */
	public void showPhotoList(AlbumBean albumBean) {
		String albumName = albumBean.getName();
		String albumId = albumBean.getId();
		Bitmap albumCoverImg = albumBean.getImageCover();

		AlbumSession.setCurrentAlbumId(albumId);
		AlbumSession.setCurrentAlbumName(albumName);

		AlbumSession.setCurrentAlbumCoverImg(albumCoverImg);

		toPhotoCollectionOfAlbum();
	}
	
	/**
	 * Starts a new instance and finishes this one, so this one's onDestroy detaches its listeners.
	 */
	public void toPhotoCollectionOfAlbum() {
		Intent intent = PhotosCollection.createIntent(this);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The listeners added in onCreate go with the page, so they neither hold it nor touch its
		// views afterwards.
		if (albumListener != null) {
			albumReference.removeEventListener(albumListener);
		}
		// Both photo-load listeners are set together, so checking one covers both.
		if (photoListener != null) {
			coverReference.removeEventListener(coverListener);
			photoReference.removeEventListener(photoListener);
		}
	}
	
	
}
