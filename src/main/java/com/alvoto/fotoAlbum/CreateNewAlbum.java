/*
 * Lets the user name a new album, provisions it in Firebase Realtime Database and then opens
 * PhotosCollection on it. Tapping the layout and tapping the create button both call
 * createNewAlbum, which rejects a blank title, shows a progress dialog and hands the title to
 * provisionAlbumCover. That method pushes the title under the account's album list. Its completion
 * listener then either records the new album in AlbumSession and moves on, or shows the database
 * error, and in both cases it dismisses the dialog.
 */
package com.alvoto.fotoAlbum;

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
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.brivano.android.R;
import com.brivano.android.account.AccountSession;
import com.brivano.android.model.Account;
import com.brivano.android.mvc.conversation.view.ViewSession;
import com.brivano.android.ui.contact.CircularImageView;
import com.brivano.android.utils.BlurBuilder;
import com.alvoto.util.AlbumPhotoCountUtil;

public class CreateNewAlbum extends Activity {

	Button create, cancel;
	EditText title;
	LinearLayout add_album_layout;
	ImageView user_profile_picture_bg;
	private DatabaseReference userAlbum;
	ProgressDialog progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alb_new_album);

		add_album_layout = (LinearLayout) findViewById(R.id.add_album_layout);
		add_album_layout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				createNewAlbum();
			}
		});


		cancel = (Button) findViewById(R.id.newAlbum_btnCancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			}
		});

		create = (Button) findViewById(R.id.newAlbum_btnCreateAlbum);
		create.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				createNewAlbum();
			};
		});

		title = (EditText) findViewById(R.id.newAlbum_txtInputTitle);

		CircularImageView circularImageView;
		circularImageView = (CircularImageView) findViewById(R.id.user_profile_picture);
		user_profile_picture_bg = (ImageView) findViewById(R.id.user_profile_picture_bg);
		// post queues the blur on the UI thread to run after the current layout pass, rather than
		// inside onCreate, and then swaps the blurred bitmap into the same view.
		user_profile_picture_bg.post(new Runnable() {
			@Override
			public void run() {
				Bitmap image = BlurBuilder.blur(user_profile_picture_bg);
				user_profile_picture_bg.setImageBitmap(image);
			}
		});
	}

	public void createNewAlbum(){
		final String albumtitle = title.getText().toString();

		// Only the trimmed length is checked, so "   " is rejected while the untrimmed text is
		// what gets stored: " Trip " is saved with its spaces.
		if (albumtitle.trim().length() != 0) {
			// Called from click handlers on the UI thread, so this runs at once, and progress is
			// assigned before provisionAlbumCover starts the write whose callback dismisses it.
			runOnUiThread(new Runnable() {
				public void run() {
					progress = ProgressDialog.show(CreateNewAlbum.this, "Create Album", "Creating Album ...", true);
				}
			});

			provisionAlbumCover(albumtitle);
		}else{
			AlertDialog alertDialog = new AlertDialog.Builder(CreateNewAlbum.this)
					.setMessage("Please fill the album name")
					.show();
		}
	}

	public void provisionAlbumCover(final String albumtitle) {
		FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();

		Account acc = AccountSession.getAccount(getApplicationContext());
		final String userId = acc.getAccountId();
		userAlbum = firebaseDatabase
				.getReference("PROD/");

		// push() makes a new unique child key, so the stored node is
		// PROD/album_cover/user/<accountId>/albums/<newKey> with the bare title string as its
		// value; two albums with the same title get two keys.
		userAlbum.child("album_cover/user/"+ userId +"/albums/").push().setValue(albumtitle, new DatabaseReference.CompletionListener() {
			@Override
			public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
				if (databaseError == null) {
					// The pushed key becomes the current album id that PhotosCollection will see,
					// and the cover is cleared because a new album has none yet.
					String refId = databaseReference.getKey();
					AlbumSession.setCurrentAlbumId(refId);
					AlbumSession.setCurrentAlbumName(albumtitle);
					AlbumSession.setCurrentAlbumCoverImg(null);
					// The album count is bumped only on this success branch, after the database
					// write has completed.
					AlbumPhotoCountUtil.addOneAlbum(CreateNewAlbum.this);

					Intent i =PhotosCollection.createIntent(CreateNewAlbum.this);
					startActivity(i);

					// The extra thread only posts the dismissal back onto the UI thread, so the
					// dialog closes after startActivity has been issued.
					new Thread(new Runnable() {
						public void run() {
							runOnUiThread(new Runnable() {
								public void run() {
									progress.dismiss();
								}
							});
						}
					}).start();
				} else {
					// The write failed, e.g. permission denied: the dialog goes and the user is told.
					progress.dismiss();
					new AlertDialog.Builder(CreateNewAlbum.this)
							.setMessage("Could not create the album: " + databaseError.getMessage())
							.show();
				}
			}
		});
	}

	private void uploadFile(String filePath) {
		Account acc = AccountSession.getAccount(getApplicationContext());
		String accountId = acc.getAccountId();

		if (filePath != null) {
			ViewSession.getDestination();
			FirebaseStorage firebaseStorage = FirebaseStorage.getInstance();
			// Create a storage reference from our app
			StorageReference storageRef = firebaseStorage.getReference(
					"PROD/");
			StorageReference imageRef = storageRef.child("album/" + filePath);

		}
	}
}
