/*
 * Shows a user's profile screen: a header with name, status, phone number, avatar and a random
 * backdrop, above a grid that lists the user's albums and then the photos of the profile album.
 * The grid is filled by two chained database reads: the album snapshot builds a fresh adapter and
 * starts the photo read once, and the first photo snapshot appends photos and then detaches both
 * listeners. The owner can pick images, which onActivityResult hands to showMedia; each image is
 * scaled into a big and a small copy and uploaded by its own FirebaseWorkerTask. When the batch's
 * uploads are all counted, the grid is reloaded. ProfilePresenter fills the header through display
 * and updateProfileImage, and it receives header taps through the listener it passes to attach.
 */
package com.alvoto.profile;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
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
import com.brivano.android.mvc.Dependencies;
import com.brivano.android.mvc.Utils;
import com.brivano.android.mvc.conversation.view.ViewSession;
import com.brivano.android.mvc.navigation.AndroidConversationsNavigator;
import com.brivano.android.mvc.navigation.AndroidNavigator;
import com.brivano.android.mvc.navigation.AndroidProfileNavigator;
import com.brivano.android.mvc.profile.presenter.ProfilePresenter;
import com.brivano.android.mvc.profile.view.ProfileDisplayer;
import com.brivano.android.mvc.user.data_model.User;
import com.brivano.android.ui.helper.image.PlayGifView;
import com.brivano.android.utils.ScalingUtilities;
import com.alvoto.bean.AlbumBean;
import com.alvoto.bean.MediaImage;
import com.alvoto.bean.PhotoBean;
import com.alvoto.customView.SquareImageView;
import com.alvoto.db.AlbumSessionDao;
import com.alvoto.fotoAlbum.AlbumSession;
import com.alvoto.fotoAlbum.CreateNewAlbum;
import com.alvoto.fotoAlbum.PhotoComment;
import com.alvoto.fotoAlbum.PhotosCollection;
import com.alvoto.util.AlbumPhotoCountUtil;
import com.alvoto.util.PhotoAlertDialog;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import nl.changer.polypicker.ImagePickerActivity;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class UserProfile extends AppCompatActivity implements ProfileDisplayer {
	String TAG = "leksi";

	/**
	 * Set by attach and cleared by detach; the header tap handlers in onCreate forward to whatever
	 * listener is held at that moment.
	 */
	private ProfileDisplayer.ProfileActionListener actionListener;
	CircleImageView user_profile_picture;
	TextView profile_name, edit_profile_name, user_status_tv, chat_to_user, mobile_phone_tv;
	ProfilePresenter profilePresenter;
	AndroidProfileNavigator navigator;
	ImageView chat_to_user_img, mobile_phone, add_profile_photo;

	AndroidConversationsNavigator conversationsNavigator;
	PlayGifView loading_album;

	boolean isOwner;
	boolean onFirstFb = true;

	/**
	 * Album tiles in the order the snapshot listed them; showPhotoList indexes into this list, not
	 * into the reversed order the grid shows.
	 */
	List<MediaImage> albumBeanList;

	/**
	 * The profile album is the album with id "0"; the album read leaves it out of the tiles, and
	 * the photo read, the uploads and the picker limit all use it as their single album.
	 */
	String profileAlbumId = "0";
	String profileAlbumName = "Profile Photos";
	List<MediaImage> photoBeanList;
	List<String> photoKeyList;

	/**
	 * Both counts are read from the local AlbumSessionDao at tap time to enforce the album and
	 * photo limits; they are not taken from the database snapshots.
	 */
	private int mAlbumCount = 0;
	private int mProfilePhotoCount = 0;

	ValueEventListener photoListener;
	ValueEventListener albumListener;
	TextView loading_album_text;
	String currentUserId;
	String coverPhotoId;

	boolean onActivityResult;

	int count;
	int columns = 3;
	/**
	 * Makes sure that a single retrieveAlbumFromFirebase call starts the photo read at most once,
	 * even if the album listener fires more than once before being detached.
	 */
	boolean photoRetrieved;
	GridView gridView;

	MediaImageAdapter mediaAdapter;
	/**
	 * A set of picked URIs, so a picture chosen twice is uploaded once; it is filled in
	 * onActivityResult, used by showMedia, and then cleared.
	 */
	HashSet<Uri> mMedia = new HashSet<>();

	Button prev;
	ImageButton plus, min;
	/**
	 * The request code passed by showImagePicker; onActivityResult only handles picked images when
	 * this same code comes back.
	 */
	public final static int INTENT_REQUEST_GET_IMAGES = 13;

	DatabaseReference albumReference;
	DatabaseReference photoReference;

	/**
	 * Profile photos, newest first, kept in a field so that they outlive the listener callback
	 * that builds them.
	 */
	ArrayList photoBeanListSorted;
	Button newAlbum;
	TextView title;
	LinearLayout linearLayoutAlbums;
	LinearLayout add_new_album_layout, chat_to_user_layout, statusLayout;
	ProgressDialog progress;
	ImageView add_new_album;

	/**
	 * uploadSize starts as the number of picked pictures and drops for each picture that is
	 * skipped or fails; uploadCounter rises once per successful big upload, and the batch ends
	 * when the two are equal.
	 */
	int uploadCounter, uploadSize;
	CoordinatorLayout coordinatorLayout;
	Snackbar snackbar;

	/**
	 * Creates an intent with no extras; on the owner path onCreate does not read any of them.
	 */
	public static Intent createIntent(Context context) {
		return new Intent(context, UserProfile.class);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("[UserProfile] onCreate() x ");
		setContentView(R.layout.alb_owner_profile);

		// Sets the process-wide default font, which the Calligraphy-wrapped context from
		// attachBaseContext applies to views it inflates.
		CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
				.setDefaultFontPath("fonts/HelveticaNeue Light.ttf")
				.setFontAttrId(R.attr.fontPath)
				.build()
		);

		// Used by the photo and album tap handlers below to read local counts before the picker or
		// album creation opens.
		AlbumSessionDao albumSessionDao = new AlbumSessionDao(getApplicationContext());
		Bundle extras = getIntent().getExtras();
		isOwner = true;
		String phoneNumber = AccountSession.getAccount(getApplicationContext()).getPhoneNumber();
		Log.d(TAG, "[UserProfile] onCreate() isOwner: "+isOwner);
		Account account = AccountSession.getAccount(getApplicationContext());
		String vCardName = "";
		if (isOwner) {
			// The owner's id comes from the stored account, and it becomes the user segment of
			// every database and storage path this screen reads or writes.
			currentUserId = account.getAccountId();
			if (ViewSession.getSelfUser() != null) {
				vCardName = ViewSession.getSelfUser().getName();
			}
		} else {
			currentUserId = ViewSession.getDestination();
			vCardName = ViewSession.getDestinationUserName();
			if (currentUserId == null) {
				currentUserId = extras.getString("userParam");
			}
		}

		conversationsNavigator = new AndroidConversationsNavigator(this, new AndroidNavigator(this));

		add_new_album = (ImageView) findViewById(R.id.add_new_album);
		mobile_phone_tv = (TextView) findViewById(R.id.mobile_phone_tv);
		add_new_album_layout = (LinearLayout) findViewById(R.id.add_new_album_layout);
		chat_to_user_layout = (LinearLayout) findViewById(R.id.chat_to_user_layout);

		linearLayoutAlbums = (LinearLayout) findViewById(R.id.linearLayoutAlbums);
		statusLayout = (LinearLayout) findViewById(R.id.statusLayout);
		add_profile_photo = (ImageView) findViewById(R.id.add_profile_photo);

		coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
		if (!isOwner) {
			add_profile_photo.setVisibility(View.GONE);
			add_new_album_layout.setVisibility(View.GONE);
			mobile_phone_tv.setText(ViewSession.getPhoneNumber());
			chat_to_user_layout.setVisibility(View.VISIBLE);
		} else {
			add_profile_photo.setVisibility(View.VISIBLE);
			mobile_phone_tv.setText(phoneNumber);
			add_new_album_layout.setVisibility(View.VISIBLE);
			chat_to_user_layout.setVisibility(View.GONE);
		}
		// The snackbar is made indefinite so that it stays up for the whole upload; showMedia
		// shows it, and the photo listener dismisses it once the reloaded photos arrive.
		snackbar = Snackbar.make(coordinatorLayout, "Uploading photos, please wait..", Snackbar.LENGTH_LONG);
		snackbar.setDuration(Snackbar.LENGTH_INDEFINITE);

		gridView = (GridView) findViewById(R.id.gridview);
		gridView.setNumColumns(columns);

		if (albumReference != null && photoReference != null && albumListener != null && photoListener != null) {
			albumReference.removeEventListener(albumListener);
			photoReference.removeEventListener(photoListener);
		}

		// Starts the album-then-photos read chain; the TextViews below are looked up after this
		// call, so they are bound before any callback can arrive on the main thread.
		retrieveAlbumFromFirebase(gridView);
		profile_name = (TextView) findViewById(R.id.profile_name);
		edit_profile_name = (TextView) findViewById(R.id.edit_profile_name);
		String userName = "Brivano User";
		// A missing or blank name falls back to "Brivano User".
		if (vCardName != null && vCardName.trim().length() != 0) {
			userName = vCardName;
		}
		profile_name.setText(userName);
		user_profile_picture = (CircleImageView) findViewById(R.id.user_profile_picture);
		String userStatus = "";

		TextView user_status = (TextView) findViewById(R.id.user_status_tv);
		String uStatus = "Available";
		if (userStatus != null && userStatus.trim().length() != 0) {
			uStatus = userStatus;
		}
		user_status.setText("\"" + uStatus + "\"");
		chat_to_user_img = (ImageView) findViewById(R.id.chat_to_user_img);
		chat_to_user = (TextView) findViewById(R.id.chat_to_user);
		mobile_phone = (ImageView) findViewById(R.id.mobile_phone);
		user_status_tv = (TextView) findViewById(R.id.user_status_tv);

		loading_album = (PlayGifView) findViewById(R.id.loading_album);
		loading_album_text = (TextView) findViewById(R.id.loading_album_text);
		loading_album.setImageResource(R.drawable.loading6);

		if (isOwner) {
			String userId = account.getAccountId();
			String userImage = account.getImage();
			edit_profile_name.setVisibility(View.VISIBLE);
		}

		ImageView user_profile_picture_bg = (ImageView) findViewById(R.id.user_profile_picture_bg);

		int min = 0;
		Random random = new Random();
		// nextInt(12) yields 0 to 11, one index for each of the twelve entries in bg; the bound
		// and the array length must change together.
		int randomIndex= random.nextInt(12) + min;

		int[] bg = {R.drawable.profile_bg1, R.drawable.profile_bg2,
				R.drawable.profile_bg3, R.drawable.profile_bg4,
				R.drawable.profile_bg5, R.drawable.profile_bg6,
				R.drawable.profile_bg7, R.drawable.profile_bg8,
				R.drawable.profile_bg9, R.drawable.profile_bg10,
				R.drawable.profile_bg11, R.drawable.newalbum};

		user_profile_picture_bg.setImageResource(bg[randomIndex]);
		user_profile_picture_bg.setScaleType(ImageView.ScaleType.CENTER_CROP);

		// Posting defers the check until the current main-thread work is done; if another screen
		// set the upload flag, the picker opens once and the flag is cleared so that it does not
		// open again.
		user_profile_picture_bg.post(new Runnable() {
			@Override
			public void run() {
				if (AlbumSession.isUploadProfilePhoto()) {
					showImagePicker(UserProfile.this);
					AlbumSession.setUploadProfilePhoto(false);
				}
			}

		});

		add_profile_photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// For example, with MAX_PHOTO_COUNT at 20 and 20 photos already counted for album
				// "0", the alert is shown and the picker does not open.
				mProfilePhotoCount = albumSessionDao.getPhotoCount(profileAlbumId);
				if (mProfilePhotoCount >= Constants.MAX_PHOTO_COUNT) {
					PhotoAlertDialog.alertCount(UserProfile.this, "Photo", Constants.MAX_PHOTO_COUNT);
				} else {
					showImagePicker(UserProfile.this);
					AlbumSession.setUploadProfilePhoto(false);
				}

			}
		});

		chat_to_user_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				chatToUser();

			}
		});

		chat_to_user.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				chatToUser();

			}
		});

		mobile_phone_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				copyPhoneNumber();

			}
		});

		mobile_phone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				copyPhoneNumber();
			}
		});

		add_new_album_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// At seven or more albums the alert appears, with Constants.MAX_ALBUM_COUNT as the
				// number shown; otherwise this screen is replaced by the album creator.
				mAlbumCount = albumSessionDao.getAlbumCount();
				if (mAlbumCount >= 7) {
					PhotoAlertDialog.alertCount(UserProfile.this, "Album", Constants.MAX_ALBUM_COUNT);
				} else {
					toCreateAlbum();
				}

			}
		});

		gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View v,
										   int position, long id) {

				if (position != (count - 1))
					Toast.makeText(getApplicationContext(),
							"delete this item " + (position + 1) + " !",
							Toast.LENGTH_SHORT).show();

				// Returning false leaves the long press unconsumed by this listener.
				return false;
			}
		});

		user_profile_picture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Header taps go to the presenter's listener, which attach must set before any tap
				// arrives.
				actionListener.onImagePressed();
			}
		});

		profile_name.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				actionListener.onNamePressed("", profile_name);
			}
		});

		edit_profile_name.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				actionListener.onNamePressed("", profile_name);
			}
		});

		statusLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				actionListener.onStatusPressed("", user_status_tv);
			}
		});

		navigator = new AndroidProfileNavigator(this);
		// Passing this activity as the displayer lets the presenter call attach, display and
		// updateProfileImage; startPresenting is called last, after every view and listener above
		// exists.
		profilePresenter = new ProfilePresenter(
				Dependencies.INSTANCE.getLoginService(),
				Dependencies.INSTANCE.getUserService(),
				Dependencies.INSTANCE.getProfileService(),
				Dependencies.INSTANCE.getStorageService(),
				this, navigator, getApplicationContext());
		profilePresenter.startPresenting();
	}

	/**
	 * Opens the conversation with the current destination: the bundle carries pager page 1, the
	 * sender id from the stored account, and the destination id.
	 */
	public void chatToUser() {

		Account account = AccountSession.getAccount(getApplicationContext());
		String uid = account.getAccountId();

		AlbumSession.setOwner(false);

		Bundle bundle = new Bundle();
		bundle.putInt("pagerIndex", 1);
		bundle.putString("sender", uid);
		bundle.putString("destination", ViewSession.getDestination());

		// The conversation key is destination id, then "_", then own id; for example, destination
		// "d7" and own id "u1" give "d7_u1", and that conversation's unread count is reset before
		// navigating.
		String messageId = ViewSession.getDestination() + "_" + uid;
		Dependencies.INSTANCE.getConversationListService().resetUnreadMessageCount(getApplicationContext(), messageId);


		// Go to chat
		conversationsNavigator.toSelectedConversation(bundle);

	}

	/**
	 * Copies whatever the phone TextView currently shows, so it copies the number that onCreate
	 * chose for owner or visitor.
	 */
	public void copyPhoneNumber() {
		String mobilePhoneNumber = mobile_phone_tv.getText().toString();
		ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clip = ClipData.newPlainText("simple text", mobilePhoneNumber);
		clipboard.setPrimaryClip(clip);
		Toast.makeText(getApplicationContext(), "Mobile number " + mobilePhoneNumber + " copied to Clipboard", Toast.LENGTH_LONG).show();
	}

	/**
	 * Saves the chosen album's id, name, cover storage path and cover bitmap in AlbumSession,
	 * which the photo collection screen it opens can read.
	 */
	public void showPhotoList(int position) {

		AlbumBean albumBean = (AlbumBean) albumBeanList.get(position);
		String albumName = albumBean.getName();
		String albumId = albumBean.getId();
		String fbStorageCoverUrl = albumBean.getFbStorageCoverUrl();
		Bitmap albumCoverImg = albumBean.getImageCover();

		AlbumSession.setCurrentAlbumId(albumId);
		AlbumSession.setCurrentAlbumName(albumName);
		AlbumSession.setCoverFBStorageURL(fbStorageCoverUrl);
		AlbumSession.setCurrentAlbumCoverImg(albumCoverImg);

		toPhotoCollectionOfAlbum();
	}

	/**
	 * Each call starts with an empty album list and a cleared photoRetrieved flag, so a reload
	 * after an upload rebuilds the grid from scratch.
	 */
	public void retrieveAlbumFromFirebase(final GridView gridView) {
		albumBeanList = new ArrayList();
		photoRetrieved = false;

		String trunc_currentUserId = currentUserId;
		// For example, user "u1" gives "album_cover/user/u1/albums/", read under the "PROD/" root.
		String fbUrl = "album_cover/user/" + trunc_currentUserId + "/albums/";
		FirebaseDatabase fd = FirebaseDatabase.getInstance();

		albumReference = fd.getReference("PROD/" + fbUrl);
		albumListener = new ValueEventListener() {
			@Override
			public void onDataChange(final DataSnapshot snapshot) {
				// With no albums the loading animation hides but its text stays, and the grid
				// stays in its layout state until the photo read shows it.
				if (snapshot.getChildrenCount() > 0) {
					loading_album.setVisibility(View.GONE);
					loading_album_text.setVisibility(View.GONE);
					gridView.setVisibility(View.VISIBLE);
				} else {
					loading_album.setVisibility(View.GONE);
				}
				for (DataSnapshot keySnapshot : snapshot.getChildren()) {
					AlbumBean albumBean = new AlbumBean();
					albumBean.setId(keySnapshot.getKey());
					String albumId = keySnapshot.getKey();
					// Skips album "0" because the profile album appears as separate photos, not as
					// a tile.
					if (!albumId.equalsIgnoreCase("0")) {
						albumBeanList.add(albumBean);
						// An album node with no children holds its name directly as its value;
						// otherwise its name is the key of each child.
						if (keySnapshot.getChildrenCount() == 0) {
							String name = (String) keySnapshot.getValue();
							albumBean.setName(name);
						}
						// Each photo visited overwrites the cover path, so the last photo child in
						// snapshot order becomes the tile's cover.
						for (DataSnapshot nameSnapshot : keySnapshot.getChildren()) {
							albumBean.setName(nameSnapshot.getKey());
							String albumName = nameSnapshot.getKey();
							for (DataSnapshot photosSnapshot : nameSnapshot.getChildren()) {
								for (DataSnapshot valSnapshot : photosSnapshot.getChildren()) {
									PhotoBean photoBean = new PhotoBean();
									String photoId = valSnapshot.getKey();
									// For example, album "5" named "Trip" with photo "p9" for user
									// "u1" gives
									// "album/album_cover/user/u1/albums/5/Trip/photos/p9", which
									// the adapter resolves under "PROD/".
									String fbStorageCoverUrl = "album/" + fbUrl + albumId + "/" + albumName + "/photos/" + photoId;
									albumBean.setFbStorageCoverUrl(fbStorageCoverUrl);
								}
							}
						}
					}
				}
				// Reversed so that the last album in snapshot order comes first; a new adapter
				// replaces the old one, so tiles from an earlier snapshot are not kept.
				ArrayList albumBeanListSorted = new ArrayList(albumBeanList);
				Collections.reverse(albumBeanListSorted);
				mediaAdapter = new MediaImageAdapter(getApplicationContext(), 0);
				mediaAdapter.mergeListItem(albumBeanListSorted);
				gridView.setAdapter(mediaAdapter);
				mediaAdapter.notifyDataSetChanged();

				// Photos are requested only after the first album snapshot, so they are merged
				// after the album tiles in the same adapter.
				if (!photoRetrieved) {
					retrievePhotosFromFirebase(true, 0);
					photoRetrieved = true;
				}
			}

			@Override
			public void onCancelled(DatabaseError databaseError) {
				System.out.println("The read failed: " + databaseError.getMessage());
			}
		};
		albumReference.addValueEventListener(albumListener);
	}

	/**
	 * With all true every photo is read; otherwise limitToLast(limit) keeps only the limit entries
	 * with the highest server_timestamp. The only caller in this class passes true and 0.
	 */
	public void retrievePhotosFromFirebase(boolean all, int limit) {
		photoBeanList = new ArrayList();
		photoKeyList = new ArrayList();
		String userId = currentUserId;

		FirebaseDatabase fd = FirebaseDatabase.getInstance();
		// For example, user "u1" gives "PROD/album_photo_small/user/u1/albums/0/Profile
		// Photos/photos"; the small-photo entries are the ones listed.
		photoReference = fd.getReference("PROD/album_photo_small/user/" + userId + "/albums/" + profileAlbumId + "/" + profileAlbumName + "/photos");

		photoListener = new ValueEventListener() {
			@Override
			public void onDataChange(DataSnapshot snapshot) {
				int photoNum = 0;
				long albumCount = snapshot.getChildrenCount();
				loading_album.setVisibility(View.GONE);
				if (albumCount > 0) {
					loading_album.setVisibility(View.GONE);
					loading_album_text.setVisibility(View.GONE);
					gridView.setVisibility(View.VISIBLE);
				} else {
					loading_album.setVisibility(View.GONE);
				}
				// Children arrive in ascending server_timestamp order, so photoNum numbers them
				// from oldest (0) to newest.
				for (DataSnapshot keySnapshot : snapshot.getChildren()) {
					String photoKey = keySnapshot.getKey();
					String photoId = keySnapshot.getKey();

					String fbStoragePathSmall = "album/album_photo_small/user/" + userId + "/albums/" + profileAlbumId + "/" + profileAlbumName + "/photos/" + photoId;
					String fbStoragePathBig = "album/album_photo_big/user/" + userId + "/albums/" + profileAlbumId + "/" + profileAlbumName + "/photos/" + photoId;
					photoKeyList.add(photoKey);

					PhotoBean photoBean = new PhotoBean();

					// The database paths lack the "album/" prefix that the storage paths above
					// carry; comment screens receive both kinds.
					String fbPathSmall = "album_photo_small/user/" + userId + "/albums/" + profileAlbumId + "/" + profileAlbumName + "/photos/" + photoKey;
					String fbPathBig = "album_photo_big/user/" + userId + "/albums/" + profileAlbumId + "/" + profileAlbumName + "/photos/" + photoKey;

					photoBean.setFbPathSmall(fbPathSmall);
					photoBean.setFbPathBig(fbPathBig);

					photoBean.setFbStoragePathSmall(fbStoragePathSmall);
					photoBean.setFbStoragePathBig(fbStoragePathBig);

					photoBean.setPhotoId(keySnapshot.getKey());
					photoBean.setPhotoIdNum(photoNum);

					Bitmap unscaledBitmap = null;
					photoBean.setPhotoBitmap(unscaledBitmap);

					photoBeanList.add(photoBean);
					photoNum++;
				}

				// Normally the album listener has already built the adapter; a new one is made
				// only if it has not.
				if (mediaAdapter == null)
					mediaAdapter = new MediaImageAdapter(getApplicationContext(), 0);

				// Reversed to put the newest photo first, and appended after the album tiles
				// already in the adapter.
				photoBeanListSorted = new ArrayList(photoBeanList);
				Collections.reverse(photoBeanListSorted);
				mediaAdapter.mergeListItem(photoBeanListSorted);
				mediaAdapter.notifyDataSetChanged();
				snackbar.dismiss();
                // Both listeners are detached after the first photo snapshot, so later database
                // changes do not refresh the grid until retrieveAlbumFromFirebase runs again, as
                // it does at the end of an upload batch.
                if(albumReference != null && photoReference != null && albumListener != null && photoListener != null) {
                    albumReference.removeEventListener(albumListener);
                    photoReference.removeEventListener(photoListener);
                }
			}

			@Override
			public void onCancelled(DatabaseError databaseError) {
				System.out.println("The read failed: " + databaseError.getMessage());
			}
		};
		// Ordering by server_timestamp depends on every photo entry carrying that field, which
		// uploadFirebaseDbPhotoId writes.
		if (all) {
			photoReference.orderByChild("server_timestamp").addValueEventListener(photoListener);
		} else {
			photoReference.orderByChild("server_timestamp").limitToLast(limit).addValueEventListener(photoListener);
		}

        // position indexes the adapter's combined list; albums come first and photos follow.
        // getType decides whether a tap opens the album's collection or the photo's comment
        // screen.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                MediaImage mediaImage = mediaAdapter.getListMediaImage().get(position);
                if (mediaImage.getType() == Constants.TYPE_ALBUM) {
                    AlbumBean albumBean = (AlbumBean) mediaImage;
                    AlbumSession.setCurrentAlbumId(albumBean.getId());
                    AlbumSession.setCurrentAlbumName(albumBean.getName());
                    String fbStorageCoverUrl = albumBean.getFbStorageCoverUrl();
                    AlbumSession.setCoverFBStorageURL(fbStorageCoverUrl);
                    toPhotoCollectionOfAlbum();

                } else {
                    // Photo
                    PhotoBean photoBean = (PhotoBean) mediaImage;
					AlbumSession.setCurrentPhotoBean(photoBean);
                    goToCommentPhoto(photoBean.getFbPathBig(),
                            photoBean.getFbPathSmall(),
                            photoBean.getFbStoragePathBig(),
                            photoBean.getFbStoragePathSmall());
                }
            }
        });

	}


	/**
	 * Each task carries one picture's two scaled bitmaps and its batch index as photoId.
	 */
	class FirebaseWorkerTask extends AsyncTask<Integer, Void, String> {

		private String albumId, albumName, photoId;
		private Bitmap bigBitmap, smallBitmap;
		boolean updateCover;
		private String bigFilename, smallFilename;

		public FirebaseWorkerTask(boolean updateCover, String albumId, String albumName, String photoId, Bitmap bigBitmap, String bigFilename, Bitmap smallBitmap, String smallFilename) {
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
			// Writes the small and then the big database entry, then starts both storage uploads.
			// The upload listeners are added without an executor, so they run on the main thread,
			// where uploadCounter and the snackbar are touched. The name is the timestamp, then
			// "_", then photoId, read from the clock once and kept by this task, so the entries and
			// the images share it and the tasks of a batch running side by side each keep their own.
			String photoName = Utils.getCurrentTimestampDeskFormat() + "_" + photoId;
			uploadFirebaseDbPhotoId(updateCover, "album_photo_small", albumId, albumName, photoName);
			uploadFirebaseDbPhotoId(updateCover, "album_photo_big", albumId, albumName, photoName);
			uploadFirebaseStorage(updateCover, albumId, albumName, photoName,
					bigBitmap, bigFilename, smallBitmap, smallFilename);
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
		}

	}

	private void changeGrid(int columnCount) {
		gridView.setNumColumns(columnCount);
	}

	/**
	 * Sets the session flag before starting the creator, then finishes this screen so that the
	 * creator replaces it.
	 */
	public void toCreateAlbum() {
		AlbumSession.setCreateFromProfile(true);
        Intent album = new Intent(getApplicationContext(), CreateNewAlbum.class);
        startActivity(album);
		this.finish();
	}

	/**
	 * Passes the profile owner's id as "userParam" and finishes this screen.
	 */
	public void toPhotoCollectionOfAlbum() {
		Intent intent = PhotosCollection.createIntent(this);
		intent.putExtra("userParam", currentUserId);
		startActivity(intent);
		finish();
	}

	private void backto() {

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * Presenter callback; a blank or null status shows "Available", matching the default set in
	 * onCreate.
	 */
	@Override
	public void display(User user) {
		profile_name.setText(user.getName());
		String status = user.getStatus();
		if (status != null && status.trim().length() > 0) {
			user_status_tv.setText(user.getStatus());
		} else {
			user_status_tv.setText("Available");
		}
		Utils.loadImageElseUserAvatar(user.getName(), user.getImage(), user.getUid(), user_profile_picture, getApplicationContext());
	}

	/**
	 * Building the drawing cache keeps a rendered copy of the new avatar that later
	 * getDrawingCache calls return.
	 */
	@Override
	public void updateProfileImage(Bitmap bitmap) {
		user_profile_picture.setImageBitmap(bitmap);
		user_profile_picture.setDrawingCacheEnabled(true);
		user_profile_picture.buildDrawingCache();
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}

	/**
	 * The presenter registers here; the header taps in onCreate send their events to this
	 * listener.
	 */
	@Override
	public void attach(ProfileActionListener profileActionListener) {
		this.actionListener = profileActionListener;
	}

	/**
	 * Clears the listener whatever argument is given.
	 */
	@Override
	public void detach(ProfileActionListener profileActionListener) {
		this.actionListener = null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// The profile navigator handles the results it recognises first; only if it returns false
		// does the default handling run. The picker branch below runs in either case.
		if (!navigator.onActivityResult(requestCode, resultCode, intent)) {
			super.onActivityResult(requestCode, resultCode, intent);
		}
		onActivityResult = true;

		if (resultCode == Activity.RESULT_OK && requestCode == INTENT_REQUEST_GET_IMAGES) {

			Parcelable[] parcelableUris = intent.getParcelableArrayExtra("nl.changer.changer.nl.polypicker.extra.selected_image_uris");
			if (parcelableUris == null) {
				return;
			}

			// Java doesn't allow array casting, this is a little hack
			Uri[] uris = new Uri[parcelableUris.length];
			// System.arraycopy checks each element's type at run time, so it fills a real Uri
			// array from the Parcelable array.
			System.arraycopy(parcelableUris, 0, uris, 0, parcelableUris.length);

			if (uris != null) {
				// Adding to the set drops duplicate URIs; showMedia then uploads the set, and
				// clearing it afterwards keeps the next pick separate.
				for (Uri uri : uris) {
					mMedia.add(uri);
				}
				showMedia();
				mMedia.clear();
			}
		}

	}

	// Uploads the selected images
	private void showMedia() {
		// Each picked picture is appended to AlbumSession's shared photo list before it is
		// decoded.
		List<PhotoBean> items = AlbumSession.getPhotoBeanList();
		String userId = currentUserId;
		// The newly-uploaded feed is cleared at the start of the batch; each successful big upload
		// then pushes its own entry into it.
		removeNewlyUpload();
		Iterator<Uri> it = mMedia.iterator();
		// For example, with 3 pictures picked uploadSize starts at 3; if one cannot be decoded it
		// becomes 2, and the batch ends after two counted big uploads.
		uploadSize = mMedia.size();
		boolean updateCover = false;
		int id = 0;
		while (it.hasNext()) {
			Uri uri = it.next();
			LayoutInflater inflater = LayoutInflater.from(this);
			View imageHolder = inflater.inflate(R.layout.media_layout, null);
			ImageView thumbnail = (ImageView) imageHolder.findViewById(R.id.media_image);

			File myFile = new File(uri.toString());

			if (!uri.toString().contains("content://")) {
				uri = Uri.fromFile(myFile);
			}

			String photoId = String.valueOf(id);

			String s ="my photo "+photoId;
			String fbStoragePathSmall = "album/album_photo_small/user/" + userId + "/albums/" + profileAlbumId + "/" + profileAlbumName + "/photos/" + photoId;
			String fbStoragePathBig = "album/album_photo_big/user/" + userId + "/albums/" + profileAlbumId + "/" + profileAlbumName + "/photos/" + photoId;
			PhotoBean photoBean = new PhotoBean();
			photoBean.setPhotoIdNum(id);
			photoBean.setFbStoragePathSmall(fbStoragePathSmall);
			photoBean.setFbStoragePathBig(fbStoragePathBig);
			photoBean.setPhotoName(uri.getPath());
			items.add(photoBean);
			String albumId = profileAlbumId;
			String albumName = profileAlbumName;

			// The same URI is decoded twice, so the big and small copies come from separate
			// bitmaps.
			Bitmap unscaledBitmapBig = getBitmap(uri);
			Bitmap unscaledBitmapSmall = getBitmap(uri);
			// A picture that cannot be decoded is left out of the batch.
			if (unscaledBitmapBig == null || unscaledBitmapSmall == null) {
				uploadSize--;
				id++;
				continue;
			}

			// The big copy uses 800 by 800 with FIT, and the small copy uses 400 by 400 with CROP.
			Bitmap bigBitmap = ScalingUtilities.createScaledBitmap(unscaledBitmapBig, 800, 800, ScalingUtilities.ScalingLogic.FIT);
			Bitmap smallBitmap = ScalingUtilities.createScaledBitmap(unscaledBitmapSmall, 400, 400, ScalingUtilities.ScalingLogic.CROP);
			// Only the picture whose index equals the set size minus one gets true; for 3
			// pictures, ids 0 and 1 get false and id 2 gets true. The set's iteration order
			// decides which picture that is.
			if (id == mMedia.size() - 1) {
				updateCover = true;
			} else {
				updateCover = false;
			}

			snackbar.show();
			// The index id becomes photoId, and the worker prefixes it with a timestamp to make
			// the stored name.
			FirebaseWorkerTask firebaseWorkerTask = new FirebaseWorkerTask(updateCover, albumId, albumName, photoId, bigBitmap, myFile.getName(), smallBitmap, myFile.getName());

			// From Honeycomb on, execute() runs tasks one after another, so the thread pool is
			// used to let the batch's tasks run side by side.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				firebaseWorkerTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				firebaseWorkerTask.execute();
			}
			id++;
		}
	}

	/**
	 * Returns null if decoding throws, and showMedia then drops the picture from the batch.
	 */
	public Bitmap getBitmap(Uri uri) {
		Bitmap bitmap = null;
		try {
			// The picked content URI, or the file URI made from a picked path, is read as it is.
			bitmap = MediaStore.Images.Media.getBitmap(getBaseContext().getContentResolver(), uri);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	// Clears the current user's newly uploaded photo entries.
	public void removeNewlyUpload() {
		FirebaseDatabase fd = FirebaseDatabase.getInstance();
		DatabaseReference userPhotos = fd.getReference("PROD/newly_uploaded/user/" + currentUserId + "/photos");
		userPhotos.removeValue();
	}

	/**
	 * For example, photoType "album_photo_small", user "u1", album "0", name "Profile Photos" and
	 * photoName "T_3" write {server_timestamp} to "PROD/album_photo_small/user/u1/albums/0/Profile
	 * Photos/photos/T_3".
	 */
	public void uploadFirebaseDbPhotoId(final boolean updateCover, final String photoType, final String albumId, final String albumName, final String photoName) {
		String userId = currentUserId;
		String fbUrl = photoType + "/user/" + userId + "/albums/" + albumId + "/" + albumName + "/photos/";
		FirebaseDatabase fd = FirebaseDatabase.getInstance();
		DatabaseReference userPhotos = fd.getReference("PROD/" + fbUrl);
		// The node key is photoName. ServerValue.TIMESTAMP is filled in by the server and is the
		// field the photo query orders on.
		HashMap<String, Object> values = new HashMap<String, Object>();
		values.put("server_timestamp", ServerValue.TIMESTAMP);
		userPhotos.child(photoName).setValue(values, new DatabaseReference.CompletionListener() {
			@Override
			public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
				if (databaseError == null) {
					databaseReference.getKey();
				}
			}
		});
	}

	/**
	 * Starts the small upload and then the big one without waiting; only the big upload's
	 * listeners take part in the batch count and the feed entry.
	 */
	public void uploadFirebaseStorage(final boolean updateCover, final String albumId, final String albumName, final String photoName,
									  Bitmap bigImage, final String bigFilename,
									  Bitmap smallImage, final String smallFilename) {
		String userId = currentUserId;
		FirebaseStorage fs = FirebaseStorage.getInstance();
		// The storage name is the database key, photoName.
		String fbUrl = "album/album_photo_small/user/" + userId + "/albums/" + albumId + "/" + albumName + "/photos/" + photoName;
		StorageReference sr = fs.getReference("PROD/" + fbUrl);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// JPEG at quality 100; the whole encoded image is held in memory and sent with putBytes.
		smallImage.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		byte[] data = baos.toByteArray();
		UploadTask uploadTask = sr.putBytes(data);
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

		fbUrl = "album/album_photo_big/user/" + userId + "/albums/" + albumId + "/" + albumName + "/photos/" + photoName;
		sr = fs.getReference("PROD/" + fbUrl);
		baos = new ByteArrayOutputStream();
		bigImage.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		data = baos.toByteArray();
		uploadTask = sr.putBytes(data);
		uploadTask.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
			@Override
			public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
				// The metadata name is the last path segment, which is photoName, so the feed
				// entry's photo_id matches the database key.
				String fname = taskSnapshot.getMetadata().getName();
				FirebaseDatabase fd = FirebaseDatabase.getInstance();
				// push() creates a new unique child key for each entry, so the entries of a batch
				// do not overwrite one another.
				DatabaseReference userPhotos = fd.getReference("PROD/newly_uploaded/user/" + userId + "/photos");
				Account account = AccountSession.getAccount(getApplicationContext());
				String fullname = account.getFullName();
				String profileImage = account.getImage();
				HashMap<String, Object> values = new HashMap<String, Object>();
				values.put("uid", userId);
				values.put("name", fullname);
				values.put("album_id", albumId);
				values.put("album", albumName);
				values.put("photo_id", fname);
				values.put("image", profileImage);
				values.put("server_timestamp", ServerValue.TIMESTAMP);
				userPhotos.push().setValue(values, new DatabaseReference.CompletionListener() {
					@Override
					public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
						if (databaseError == null) {
							databaseReference.getKey();
						}
					}
				});
				// Only a successful big upload is counted. When the counter reaches the batch
				// size, the grid is reloaded, the local profile-album count rises by the count
				// and the counter goes back to 0. A failed big upload is taken off the batch
				// size instead (below), so that batch still ends here or there.
				uploadCounter++;
				if (uploadCounter == uploadSize) {
					snackbar.setText("Finishing upload..");
					retrieveAlbumFromFirebase(gridView);
					AlbumPhotoCountUtil.addMultiPhoto(UserProfile.this, profileAlbumId, uploadCounter);
					uploadCounter = 0;
				}
			}
		}).addOnFailureListener(new OnFailureListener() {
			@Override
			public void onFailure(@NonNull Exception exception) {
				exception.printStackTrace();
				// A failed big upload leaves the batch, so the batch still ends and the counter is
				// reset.
				uploadSize--;
				// For example, in a batch of 3 where the second big upload fails, uploadSize drops
				// to 2; the two successes bring the counter to 2 and the batch ends there. If the
				// failure comes last, the counter is already 2 and this check ends the batch.
				if (uploadCounter == uploadSize) {
					snackbar.setText("Finishing upload..");
					retrieveAlbumFromFirebase(gridView);
					AlbumPhotoCountUtil.addMultiPhoto(UserProfile.this, profileAlbumId, uploadCounter);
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
	 * Passes the profile album's id and name along with both database paths and both storage
	 * paths, tags the caller, and finishes this screen.
	 */
	public void goToCommentPhoto(String fbUrlBig, String fbUrlSmall, String fbStorageUrlBig, String fbStorageUrlSmall) {
		Intent goTo = new Intent(getApplicationContext(), PhotoComment.class);
		goTo.putExtra("albumId", profileAlbumId);
		goTo.putExtra("albumName", profileAlbumName);
		goTo.putExtra("fbUrlSmall", fbUrlSmall);
		goTo.putExtra("fbUrlBig", fbUrlBig);
		goTo.putExtra("fbStorageUrlBig", fbStorageUrlBig);
		goTo.putExtra("fbStorageUrlSmall", fbStorageUrlSmall);
		goTo.putExtra("caller", "CALLER_PHOTOS_COLLECTION");
		startActivity(goTo);
		finish();
	}

	/**
	 * Its result returns to onActivityResult under INTENT_REQUEST_GET_IMAGES.
	 */
	private void showImagePicker(Context mContext) {
		Intent intent = new Intent(mContext, ImagePickerActivity.class);
		startActivityForResult(intent, INTENT_REQUEST_GET_IMAGES);
	}

	/**
	 * Detaches the listeners only if all four fields are set, which happens only after at least
	 * one photo read has started.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if(albumReference != null && photoReference != null && albumListener != null && photoListener != null) {
			albumReference.removeEventListener(albumListener);
			photoReference.removeEventListener(photoListener);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Same detach as in onStop; removing a listener that is already removed is harmless in the
		// database client.
		if(albumReference != null && photoReference != null && albumListener != null && photoListener != null) {
			albumReference.removeEventListener(albumListener);
			photoReference.removeEventListener(photoListener);
		}
	}

	/**
	 * Holds its own list instead of ArrayAdapter's, so getCount, getItem types and getView all
	 * read objects.
	 */
	public class MediaImageAdapter extends ArrayAdapter {

		/**
		 * Items are only ever appended through mergeListItem; each new adapter starts empty.
		 */
		private List<MediaImage> objects = new ArrayList<>();
		public MediaImageAdapter(Context context, int textViewResourceId) {
			// Resource id 0 is passed because getView inflates its own layouts and never uses
			// ArrayAdapter's default view.
			super(context, textViewResourceId);
		}


		@Override
		public int getViewTypeCount() {
			// The grid requires getItemViewType to return a value from 0 to this count minus 1, so
			// the album and photo type constants must fall in that range.
			return 2;
		}

		@Override
		public int getCount() {
			return objects.size();
		}

		@Override
		public int getItemViewType(int position) {
			// Declaring the type lets the grid recycle album views only for albums and photo views
			// only for photos, which keeps the cast of the tag holder valid.
			return objects.get(position).getType();
		}

		/**
		 * Appends to the list; the caller must call notifyDataSetChanged so the grid redraws.
		 */
		public void mergeListItem(List<MediaImage> listMediaImage) {
			this.objects.addAll(listMediaImage);
		}

        /**
         * Returns the live list, so positions from the grid's click listener index straight into
         * it.
         */
        public List<MediaImage> getListMediaImage() {
            return objects;
        }

        @Override
		public View getView(int position, View convertView, ViewGroup parent) {

			MediaImage mediaImage = objects.get(position);
			int listViewItemType = getItemViewType(position);
			ViewHolder v;
			// Album cells inflate the titled layout and keep both views; photo cells inflate the
			// untitled layout, so their holder's text stays null.
			if (convertView == null) {
                if (listViewItemType == Constants.TYPE_ALBUM) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.alb_grid_item,
                            null);
                    TextView textView = (TextView) convertView.findViewById(R.id.text);
                    SquareImageView picture = (SquareImageView) convertView.findViewById(R.id.picture);
                    v = new ViewHolder();
                    v.text = textView;
                    v.picture = picture;
                    convertView.setTag(v);

                } else {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.alb_grid_item_no_title,
                            null);
                    SquareImageView picture = (SquareImageView) convertView.findViewById(R.id.picture);
                    v = new ViewHolder();
                    v.picture = picture;
                    convertView.setTag(v);
                }
			} else {
				// A recycled view has the same type as the one being bound, so its tag holds the
				// holder of matching layout.
				v = (ViewHolder) convertView.getTag();
			}

            if (listViewItemType == Constants.TYPE_ALBUM) {
			AlbumBean albumBean = (AlbumBean) mediaImage;
				v.text.setText(albumBean.getName());
				String fbStorageCoverUrl = albumBean.getFbStorageCoverUrl();

				// An album with no cover path gets its title but no image load.
				if (fbStorageCoverUrl != null) {
					FirebaseStorage fs = FirebaseStorage.getInstance();
					StorageReference ref = fs.getReference("PROD/").child(fbStorageCoverUrl);
					Glide.with(getApplicationContext())
							.using(new FirebaseImageLoader())
							.load(ref)
							.into(v.picture);
				}
			} else {
				// PhotoBean Used
				PhotoBean item = (PhotoBean) mediaImage;
				String fbStoragePathSmal = item.getFbStoragePathSmall();
				FirebaseStorage fs = FirebaseStorage.getInstance();
				// Every photo bean from the photo read has a small storage path, resolved under
				// "PROD/" and loaded by Glide through FirebaseImageLoader.
				StorageReference ref = fs.getReference("PROD/").child(fbStoragePathSmal);
				Glide.with(getApplicationContext())
						.using(new FirebaseImageLoader())
						.load(ref)
						.into(v.picture);

			}
			return convertView;
		}
	}


	/**
	 * Cached as a view's tag to avoid repeated findViewById; text is set only for album cells.
	 */
	public class ViewHolder {
		TextView text;
		SquareImageView picture;
	}

}
