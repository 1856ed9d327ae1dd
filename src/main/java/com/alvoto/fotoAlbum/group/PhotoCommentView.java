/*
 * Shows one group album photo full screen with its album name and uploader, and offers comment,
 * delete and navigation actions. onCreate reads the photo's details from the launching intent
 * extras, loads the large image from Firebase Storage and wires the click handlers. Each action
 * passes its data onward through the static AlbumSession and conversation ViewSession holders and
 * bundle extras, then starts the next activity. Owner status, worked out once in onCreate, decides
 * whether the delete button shows and whether tapping the uploader opens the profile screen or a
 * chat.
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

public class PhotoCommentView extends Activity{
	String TAG = "leksi";
	Button btnDelete;
	TextView album_name, userOwner;
	CircleImageView userOwnerPicture;
	TouchImageView photo;
	EditText contentComment;
	/**
	 * Filled from intent extras in onCreate; dFbUrlSmall and dFbUrlBig are the database paths
	 * removed on delete, kept apart from the storage paths parsed out of pictureUris.
	 */
	String currentUserId = "", albumId, accountId, profileImage, phoneNumber,
	pictureUris, dFbUrlSmall, dFbUrlBig, photoOwnerId, photoOwnerName, albumName, caller;
	/**
	 * True when the photo owner id equals the signed-in account id, ignoring case; read by the
	 * button visibility block and gotoUserProfile.
	 */
	boolean isOwner;
	/**
	 * Bundle keys for the chat screen opened by chatToUser.
	 */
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
		// Taken from the group chat ViewSession; confirmDialog reads it later.
		currentUserId = ViewSession.getGuid();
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
		extras.clear();
		
		Utils.loadImageElseBlack(profileImage, photoOwnerId, userOwnerPicture, getApplicationContext());
		
		// The signed-in account id, compared with photoOwnerId and reused as the self id when an
		// owner opens the profile screen.
		accountId = AccountSession.getAccount(getApplicationContext()).getAccountId();
		if(photoOwnerId.equalsIgnoreCase(accountId) ){
			isOwner = true;
		} else { 
			isOwner = false;
		}
		
		btnDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmDialog();
			}
		});
		
		album_name.setText(albumName);
		userOwner.setText("Uploaded by " + photoOwnerName);
		
		album_name.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoPhotosCollection(getApplicationContext());
			}
		});
		
		userOwner.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoUserProfile(getApplicationContext());
			}
		});
		
		
		// pictureUris holds the small then the big storage path joined by "_PURIBSSEP_"; for
		// example "s.jpg_PURIBSSEP_b.jpg" gives fbUrlSmall "s.jpg" and fbUrlBig "b.jpg". Without
		// the separator, reading arr[1] throws ArrayIndexOutOfBoundsException.
		String arr[] = pictureUris.split("_PURIBSSEP_");
		final String fbUrlBig = arr[1];
		final String fbUrlSmall = arr[0];
		photo = (TouchImageView) findViewById(R.id.showPhoto_imgPhoto);
		
		// Storage paths are relative to the "PROD/" root; Glide with FirebaseImageLoader loads the
		// big image straight from the reference into the zoomable view.
		StorageReference storeRef = FirebaseStorage.getInstance().getReference("PROD/");
		StorageReference pathRefWallpaper = storeRef.child(fbUrlBig);
		Glide.with(getApplicationContext())
		.using(new FirebaseImageLoader())
		.load(pathRefWallpaper)
		.into(photo);
		
		Button btnComment = (Button) findViewById(R.id.btnComment);
		btnComment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new dialog is built on every tap, so the text box starts empty each time.
				Dialog dialog = new Dialog(PhotoCommentView.this);
				dialog.setContentView(R.layout.photo_comment_dialog);
 			
				final EditText text = (EditText) dialog.findViewById(R.id.showPhoto_editTextComment);
				text.setText("");
				
				// set photo profile
				String storeImg = AccountSession.getAccount(getApplicationContext()).getImage();
				String userSenderId = AccountSession.getAccount(getApplicationContext()).getAccountId();
				CircleImageView userPict =  (CircleImageView) dialog.findViewById(R.id.image);
				// Shows the signed-in user's own picture beside the comment box.
				Utils.loadImageElseBlack(storeImg, userSenderId, userPict, getApplicationContext());

				ImageView dialogButton = (ImageView) dialog.findViewById(R.id.dialogButtonOK);
				dialogButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String currentUserId = PhotoCommentView.this.currentUserId;
						// The comment is not written here: the parsed storage paths are stamped
						// onto the session's current photo bean, a fresh 7-character key and the
						// text are stored in AlbumSession, and the text also travels in the bundle
						// to GroupChatActivity.
						PhotoBean photoBean = AlbumSession.getCurrentPhotoBean();
						String photoId = photoBean.getPhotoId();
						photoBean.setFbStoragePathSmall(fbUrlSmall);
						photoBean.setFbStoragePathBig(fbUrlBig);
						String cKey = StringUtils.generateAlphaKey(7);
						AlbumSession.setcKey(cKey);
						
						Log.v(TAG, " [PhotoCommentView] onsubmit comment photoBean.getOwnerId(): " + photoBean.getOwnerId() );
						
						AlbumSession.setCurrentPhotoBean(photoBean);
						AlbumSession.setCommentText(text.getText().toString());
						
						Intent intent = new Intent(getApplicationContext(), GroupChatActivity.class);
						Bundle bundle = new Bundle();
						// The chat screen opens with pagerIndex 1; chatToUser uses 0.
						bundle.putInt("pagerIndex", 1); 
						bundle.putString("photoComment", text.getText().toString());
						text.setText("");
						intent.putExtras(bundle);
						startActivity(intent);
						// Finishing removes this screen from the back stack, so Back from the chat
						// does not return here.
						PhotoCommentView.this.finish();
					}
				});
				
				dialog.show();
			}
				
		});
		
		// Commenting is always offered; only the delete button depends on ownership.
		if( isOwner ) {
			btnComment.setVisibility(View.VISIBLE);
			btnDelete.setVisibility(View.VISIBLE);
		} else {
			btnComment.setVisibility(View.VISIBLE);
			btnDelete.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Copies this photo's album id and name into AlbumSession before opening PhotosCollection,
	 * then closes this screen.
	 */
	private void gotoPhotosCollection(Context context) {
		AlbumSession.setCurrentAlbumId(albumId);
		AlbumSession.setCurrentAlbumName( albumName ); 
		Intent home = new Intent(getApplicationContext(), PhotosCollection.class);
		startActivity(home);
		finish();
	}
	
	/**
	 * Owners get the profile screen with the conversation ViewSession filled with their own
	 * details; anyone else opens a chat with the uploader.
	 */
	private void gotoUserProfile(Context context) {
		if(isOwner) {
			
			AlbumSession.setOwner(true); 
			
			com.brivano.android.mvc.conversation.view.ViewSession.setSelf(accountId);
			com.brivano.android.mvc.conversation.view.ViewSession.setDestination(photoOwnerId);
			com.brivano.android.mvc.conversation.view.ViewSession.setDestinationUserName(photoOwnerName);
			com.brivano.android.mvc.conversation.view.ViewSession.setImage(profileImage);
			com.brivano.android.mvc.conversation.view.ViewSession.setPhoneNumber(phoneNumber);
			
			Intent home = new Intent(getApplicationContext(), UserProfile.class);
			startActivity(home);
			finish();
			
		} else {
			
			chatToUser(photoOwnerId, photoOwnerName, phoneNumber);
			
		}
	}
	
	public void chatToUser(String uid, String fullname, String phoneNumber){
		Bundle bundle = new Bundle();
		Account account = AccountSession.getAccount(getApplicationContext());
		String senderId = account.getAccountId();
		
		bundle.putString(SENDER, senderId);
		bundle.putString(DESTINATION, uid);
		bundle.putInt("pagerIndex", 0); 
		com.brivano.android.mvc.conversation.view.ViewSession.setSelf(senderId);
		com.brivano.android.mvc.conversation.view.ViewSession.setDestination(uid);
		com.brivano.android.mvc.conversation.view.ViewSession.setDestinationUserName(fullname);
		com.brivano.android.mvc.conversation.view.ViewSession.setPhoneNumber(phoneNumber);
		
		Intent intent = new Intent(getApplicationContext(), PagerActivity.class);
		// The start goes through the application context rather than the activity, and Android
		// refuses such a start without FLAG_ACTIVITY_NEW_TASK.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtras(bundle);
		// Unlike the other navigation paths, this one does not call finish, so this screen stays
		// under the chat.
		getApplicationContext().startActivity(intent);
	}
	
	private void backto() {
		
		Intent home = new Intent(getApplicationContext(), PhotosCollection.class);
		startActivity(home);
		finish();
	}
	
	/**
	 * Asks before deleting; Yes removes both database entries and both storage files, then returns
	 * to PhotosCollection, while No only closes the dialog.
	 */
	private void confirmDialog() {
		new AlertDialog.Builder(this)
	    .setMessage("Are you sure want to delete this photo?")
	    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int id) {
	            	String curUserId = currentUserId;
	    			String usridtrunc = StringUtils.getTruncCurrentUserId(curUserId);
	    			String albId = AlbumSession.getCurrentAlbumId();
	    			String albNm = AlbumSession.getCurrentAlbumName();
	    			// The storage objects deleted below come from the session's current photo
	    			// bean, while the database nodes come from the fbUrlSmall and fbUrlBig extras
	    			// read in onCreate.
	    			PhotoBean photoBean = AlbumSession.getCurrentPhotoBean();
	    			String photId = photoBean.getPhotoId();
	    			
	    			String dStoreSmall = "album_photo_small/group/"  + usridtrunc + "/albums/" + 
	    					albId + "/" + albNm + "/photos/" + photId;
	    			String dStoreBig = "album_photo_big/group/" + usridtrunc + "/albums/" + 
	    					albId + "/" + albNm + "/photos/" + photId;
	    			
	    		
	    			FirebaseDatabase fbase = FirebaseDatabase.getInstance();
	    			// Each database path sits under the "PROD/" node, the same prefix used for
	    			// storage.
	    			DatabaseReference dref = fbase.getReference("PROD/" + dFbUrlSmall); 
	    			dref.removeValue();

	    			dref = fbase.getReference("PROD/" + dFbUrlBig); 
	    			dref.removeValue();
	    			
	    			
					FirebaseStorage storage = FirebaseStorage.getInstance();
	    			StorageReference storageRef = storage.getReference("PROD/");
	    			StorageReference desertRef = storageRef.child( photoBean.getFbStoragePathSmall());
	    			
	    			// Storage deletes run asynchronously with empty listeners, and the navigation
	    			// below runs at once without waiting, so their outcome does not affect the
	    			// flow.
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
	    			desertRef = storageRef.child( photoBean.getFbStoragePathBig());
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
					
					// Back to the album's photo grid; finishing keeps the deleted photo's screen
					// off the back stack.
					Intent home = new Intent(getApplicationContext(), PhotosCollection.class);
					startActivity(home);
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
