/*
 * Shows one user's profile: a header with name, status, phone and avatar, and a grid that lists
 * that user's albums and then the photos of one fixed profile album, both read live from the
 * Firebase Realtime Database under "PROD/". The album listener's callback builds a fresh
 * MediaImageAdapter from the albums and then calls retrievePhotosFromFirebase. That method
 * attaches the photo listener, whose callback appends photos to the same adapter list. onStart,
 * onStop and onDestroy detach the listeners, and onStart re-attaches the album listener. Grid
 * clicks store the chosen album or photo in AlbumSession and start another activity, finishing the
 * host activity.
 */
package com.brivano.android.mvc.conversation.view;

import android.app.Activity;
import android.app.Fragment;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.firebase.ui.storage.images.FirebaseImageLoader;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.brivano.android.R;
import com.brivano.android.mvc.Constants;
import com.brivano.android.mvc.Utils;
import com.brivano.android.mvc.user.data_model.User;
import com.brivano.android.ui.helper.image.PlayGifView;
import com.alvoto.bean.AlbumBean;
import com.alvoto.bean.MediaImage;
import com.alvoto.bean.PhotoBean;
import com.alvoto.customView.SquareImageView;
import com.alvoto.fotoAlbum.AlbumSession;
import com.alvoto.fotoAlbum.CreateNewAlbum;
import com.alvoto.fotoAlbum.PhotoComment;
import com.alvoto.fotoAlbum.PhotosCollection;
import com.alvoto.profile.UserProfile;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds the view references, both listener/reference pairs and the lists behind the grid; the
 * listener instances are kept in fields so the lifecycle methods can detach exactly the one that
 * was attached.
 */
public class UserProfileFragment extends Fragment {

    /**
     * Column count applied to the grid in onCreateView; changeGrid can set another.
     */
    int columns = 3;
    TextView profile_name,title,chat_to_user, mobile_phone_tv, user_status_tv;
    LinearLayout add_new_album_layout, chat_to_user_layout, linearLayoutAlbums;
    ImageView chat_to_user_img;
    boolean isOwner;
    /**
     * Written only by MyAdapter.getCount and read by the click handlers in onCreateView; while it
     * stays 0 they compare against -1, which no grid position equals, so every click goes to
     * showPhotoList.
     */
    int count ;
    GridView gridView;
    /**
     * Id of the profile being shown; it goes into every database and storage path built here.
     */
    String currentUserId;
    String TAG = "leksi";
    ValueEventListener albumListener;
    DatabaseReference albumReference;
    ValueEventListener photoListener;
    DatabaseReference photoReference;

    boolean onFirstFb = true;
    /**
     * Albums in database order; showPhotoList indexes this list directly by grid position and
     * casts each entry to AlbumBean.
     */
    List<MediaImage> albumBeanList;
    List<String> photoKeyList;
    /**
     * Photos last merged into the adapter, kept so the next photo snapshot can remove exactly
     * those entries before adding its own.
     */
    List<MediaImage> photoBeanList;
    /**
     * Shared by both listeners: the album callback replaces it with a new, empty adapter, and the
     * photo callback only appends to it.
     */
    MediaImageAdapter mediaAdapter;

    /**
     * Fixed album whose photos are listed; id and name both become path segments, so the name's
     * space appears in the database and storage paths.
     */
    String profileAlbumId = "0";
    String profileAlbumName = "Profile Photos";


    Button prev;
    PlayGifView loading_album;
    TextView loading_album_text;
    ImageButton min;
    ImageButton plus;
    Button newAlbum;
    ImageView mobile_phone,add_new_album,add_profile_photo;
    CircleImageView user_profile_picture;

    /**
     * Builds an intent for the UserProfile activity.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, UserProfile.class);
    }


    /**
     * Reads whose profile to show, toggles owner or visitor controls, starts the album read and
     * wires the click handlers, then starts the one-time user read.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.alb_user_profile,container,false);

        Bundle extras = getActivity().getIntent().getExtras();

        isOwner = AlbumSession.isOwner();


        // The session destination takes precedence; the "userParam" extra is read only when it is
        // null.
        currentUserId = ViewSession.getDestination();
        ViewSession.getDestinationUserName();

        if(currentUserId == null) {
            currentUserId = extras.getString("userParam");
        }
        add_new_album = (ImageView)rootView.findViewById(R.id.add_new_album);
        mobile_phone_tv = (TextView)rootView.findViewById(R.id.mobile_phone_tv);

        add_new_album_layout =  (LinearLayout)rootView.findViewById(R.id.add_new_album_layout);
        chat_to_user_layout = (LinearLayout)rootView.findViewById(R.id.chat_to_user_layout);
        linearLayoutAlbums = (LinearLayout)rootView.findViewById(R.id.linearLayoutAlbums);
        add_profile_photo = (ImageView) rootView.findViewById(R.id.add_profile_photo);

        // Visitors get the phone number and chat entry; the owner instead gets the add-photo and
        // add-album controls.
        if(!isOwner) {
            add_new_album_layout.setVisibility(View.GONE);
            add_profile_photo.setVisibility(View.GONE);
            add_new_album_layout.setVisibility(View.GONE);

            // Shown at once from the session; setUserStatus later overwrites it with the phone
            // number from the database.
            mobile_phone_tv.setText(ViewSession.getPhoneNumber());
            chat_to_user_layout.setVisibility(View.VISIBLE);
            chat_to_user_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // switch the pager to the chat page
                    ((PagerActivity) getActivity()).setCurrentItem(1);
                }
            });

        } else {
            chat_to_user_layout.setVisibility(View.GONE);

            add_profile_photo.setVisibility(View.VISIBLE);
            add_new_album_layout.setVisibility(View.VISIBLE);
        }

        gridView = (GridView) rootView.findViewById(R.id.gridview);
        gridView.setNumColumns(columns);

        // Runs before loading_album and loading_album_text are looked up further down; this works
        // because the database delivers its callback later on the main thread, after onCreateView
        // has returned.
        retrieveAlbumFromFirebase(gridView);

        profile_name = (TextView)rootView.findViewById(R.id.profile_name);
        // Placeholder until setUserStatus writes the name from the database.
        String userName = "Brivano User";
        profile_name.setText(userName);

        user_profile_picture = (CircleImageView) rootView.findViewById(R.id.user_profile_picture);



        String userStatus= "";
        TextView user_status = (TextView) rootView.findViewById(R.id.user_status_tv);

        String uStatus = "Available";
        // A non-blank userStatus replaces the default, and the result is shown in quotes, e.g.
        // Available becomes "Available"; setUserStatus later writes the stored status to this same
        // view without quotes.
        if(userStatus != null && userStatus.trim().length() != 0) {
            uStatus = userStatus;
        }
        user_status.setText("\""+uStatus+"\"");

        chat_to_user_img = (ImageView) rootView.findViewById(R.id.chat_to_user_img);
        chat_to_user = (TextView) rootView.findViewById(R.id.chat_to_user);
        mobile_phone = (ImageView) rootView.findViewById(R.id.mobile_phone);


        // Same view id as user_status above, so both names refer to one TextView.
        user_status_tv = (TextView) rootView.findViewById(R.id.user_status_tv);

        loading_album =  (PlayGifView) rootView.findViewById(R.id.loading_album);
        loading_album_text =  (TextView) rootView.findViewById(R.id.loading_album_text);
        loading_album.setImageResource(R.drawable.loading6);


        ImageView user_profile_picture_bg = (ImageView) rootView.findViewById(R.id.user_profile_picture_bg);
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        int width = display.getWidth()/5;

        user_profile_picture_bg.getLayoutParams();
        // Indexes the twelve entries of arrImg, so the session must return a value from 0 to 11.
        int img_idx = ViewSession.getRandomIdx();


        int[] arrImg = {R.drawable.profile_bg1,R.drawable.profile_bg2,R.drawable.profile_bg3,R.drawable.profile_bg4,R.drawable.profile_bg5,R.drawable.profile_bg6,R.drawable.profile_bg7,R.drawable.profile_bg8,R.drawable.profile_bg9,R.drawable.profile_bg10,R.drawable.profile_bg11,R.drawable.newalbum};


        user_profile_picture_bg.setImageResource(arrImg[img_idx]);
        user_profile_picture_bg.setScaleType(ImageView.ScaleType.CENTER_CROP);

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

        // Both the number text and the phone icon copy the shown number.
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
                toCreateAlbum();
            }
        });


        // Replaced by the listener set in retrievePhotosFromFirebase once the first album snapshot
        // arrives. Until then the last cell opens album creation for the owner and the photo list
        // for a visitor.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(position==count-1){
                    if(isOwner) {
                        toCreateAlbum();
                    } else {
                        showPhotoList(position);
                    }
                } else {
                    showPhotoList(position);
                }
            }
        });

        // Only shows a toast, numbered from 1 (position 0 gives "delete this item 1 !"), and
        // returns false so the long press is not consumed.
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if(position!=count-1){
                    Toast.makeText(getActivity().getApplicationContext(), "delete this item "+(position+1)+" !", Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        });

        setUserStatus(currentUserId,user_status_tv);

        return rootView;
    }

    /**
     * Reads PROD/users/<uid> once and maps it to User, then fills the status, phone, avatar and
     * name. onCancelled is empty, so a failed read leaves the placeholders in place.
     */
    public void setUserStatus(String uid,final TextView textView){
        DatabaseReference groupRef = FirebaseDatabase.getInstance().getReference("PROD/users");

        Query oldItems = groupRef.child(uid);
        oldItems.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                User user = snapshot.getValue(User.class);
                textView.setText(user.getStatus());

                mobile_phone_tv.setText(user.getPhonenumber());
                Utils.loadImageElseUserAvatar(user.getName(), user.getImage(), currentUserId, user_profile_picture, getActivity().getApplicationContext());

                profile_name.setText(user.getName());
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }


    public void chatToUser(){
        ((PagerActivity) getActivity()).setCurrentItem(1);
    }

    /**
     * Copies whatever the phone view shows at that moment, either the session value or the
     * database value if it has already arrived.
     */
    public void copyPhoneNumber(){
        String mobilePhoneNumber = mobile_phone_tv.getText().toString();
        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(getActivity().CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("simple text",mobilePhoneNumber);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(getActivity().getApplicationContext(), "Mobile number "+mobilePhoneNumber+" copied to Clipboard", Toast.LENGTH_LONG).show();
    }

    /**
     * Copies the album at this index into AlbumSession, then opens the photo collection; position
     * must be below albumBeanList's size.
     */
    public void showPhotoList(int position){
        AlbumBean albumBeanDummy = (AlbumBean)albumBeanList.get(position);
        String albumName = albumBeanDummy.getName();
        String albumId = albumBeanDummy.getId();
        String fbStorageCoverUrl = albumBeanDummy.getFbStorageCoverUrl();
        Bitmap albumCoverImg = albumBeanDummy.getImageCover();
        AlbumSession.setCurrentAlbumId(albumId);
        AlbumSession.setCurrentAlbumName(albumName);
        AlbumSession.setCoverFBStorageURL(fbStorageCoverUrl);
        AlbumSession.setCurrentAlbumCoverImg(albumCoverImg);
        toPhotoCollectionOfAlbum();
    }

    /**
     * Attaches a persistent listener to PROD/album_cover/user/<uid>/albums. Each child is an album
     * id whose value is either a plain name string or a node keyed by the album name, two levels
     * above photo ids. Cover path example: album "a1" named "Trip" with photo "p9" gives
     * "album/album_cover/user/<uid>/albums/a1/Trip/photos/p9". The literal "photos" is used in the
     * path, not the key found at that level.
     */
    public void retrieveAlbumFromFirebase(final GridView gridView) {

        albumBeanList = new ArrayList<MediaImage>();

        String fbUrl = "album_cover/user/"+currentUserId+"/albums/";

        FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
        albumReference = firebaseDatabase.getReference("PROD/"+fbUrl);
        albumListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // The listener fires again with the full snapshot on every change, so the list is
                // rebuilt from scratch.
                albumBeanList.clear();

                long albumCount = snapshot.getChildrenCount();
                if(albumCount>0){
                    loading_album.setVisibility(View.GONE);
                    loading_album_text.setVisibility(View.GONE);
                    gridView.setVisibility(View.VISIBLE);
                } else {
                    loading_album.setVisibility(View.GONE);
                    loading_album_text.setVisibility(View.VISIBLE);
                    loading_album_text.setText("There is no album to show");
                }

                for (DataSnapshot keySnapshot : snapshot.getChildren()) {
                    AlbumBean albumBean = new AlbumBean();
                    albumBean.setId(keySnapshot.getKey() );
                    String albumId = keySnapshot.getKey();
                    albumBeanList.add(albumBean);
                    // An album node with no children holds its name directly as a string value.
                    if(keySnapshot.getChildrenCount()==0) {
                        String scanalbum = (String) keySnapshot.getValue();
                        albumBean.setName(scanalbum);
                    }
                    for(DataSnapshot dsNamePhoto : keySnapshot.getChildren()) {
                        albumBean.setName(dsNamePhoto.getKey() );

                        String albumName = dsNamePhoto.getKey();
                        for(DataSnapshot dsPhotos_ : dsNamePhoto.getChildren()) {
                            for(DataSnapshot dsPhoto_ : dsPhotos_.getChildren()) {
                                PhotoBean dsPhoto = new PhotoBean();
                                String photoId = dsPhoto_.getKey();
                                String fbStorageCoverUrl = "album/"+fbUrl+albumId+"/"+albumName+"/photos/"+photoId;
                                // Overwritten for each photo, so the cover is the last photo
                                // visited in snapshot order.
                                albumBean.setFbStorageCoverUrl(fbStorageCoverUrl);
                            }
                        }
                    }
                }

                // Only the copy is reversed, so the grid shows albums last-to-first while
                // albumBeanList keeps database order.
                ArrayList<MediaImage> albumBeanListSorted = new ArrayList<>(albumBeanList);
                Collections.reverse(albumBeanListSorted);
                // A new adapter starts empty, which drops the photos of the previous adapter;
                // retrievePhotosFromFirebase below adds them again.
                mediaAdapter = new MediaImageAdapter(getActivity().getApplicationContext(), 0);
                mediaAdapter.mergeListItem(albumBeanListSorted);

                gridView.setAdapter(mediaAdapter);
                mediaAdapter.notifyDataSetChanged();

                // Chained here so the photo listener is attached only after an adapter exists and
                // the albums are in it.
                retrievePhotosFromFirebase();
            }
            @Override
            public void onCancelled(DatabaseError firebaseError) {
                System.out.println("The read failed: " + firebaseError.getMessage());
            }
        };
        albumReference.addValueEventListener(albumListener);
    }

    private void changeGrid(int columns){
        gridView.setNumColumns(columns);
    }

    /**
     * Sets the session flag for creating from the profile, then finishes the host activity, so
     * Back does not return to this screen.
     */
    public void toCreateAlbum(){
        AlbumSession.setCreateFromProfile(true);
        Intent album = new Intent(getActivity().getApplicationContext(),CreateNewAlbum.class);
        startActivity(album);
        getActivity().finish();
    }

    /**
     * Passes the user id as "userParam", the same extra onCreateView falls back to.
     */
    public void toPhotoCollectionOfAlbum(){
        Intent collectionOfPhoto = PhotosCollection.createIntent(getActivity());
        collectionOfPhoto.putExtra("userParam",currentUserId);
        startActivity(collectionOfPhoto);
        getActivity().finish();
    }

    private void backto(){
    }

    /**
     * Attaches a persistent listener to the fixed profile album's small-photo list, ordered by
     * server_timestamp, and installs the click handler that tells albums from photos.
     */
    public void retrievePhotosFromFirebase()
    {
        // Each album update calls this again; the previous photo listener goes before a new one comes.
        if(photoReference != null && photoListener != null) {
            photoReference.removeEventListener(photoListener);
        }

        photoBeanList = new ArrayList<MediaImage> ();
        photoKeyList = new ArrayList<String>();
        // E.g. PROD/album_photo_small/user/<uid>/albums/0/Profile Photos/photos.
        String fbUrl = "album_photo_small/user/"+currentUserId+"/albums/"+profileAlbumId+"/"+profileAlbumName+"/photos";

        FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();

        photoReference = firebaseDatabase.getReference("PROD/"+fbUrl);
        photoListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // The photos of the previous snapshot leave the grid; this snapshot brings them all.
                if(mediaAdapter != null) {
                    // photoBeanList is read through the field, so this removes the beans this
                    // listener merged last time.
                    mediaAdapter.getListMediaImage().removeAll(photoBeanList);
                }
                photoBeanList.clear();
                photoKeyList.clear();

                long albumCount = snapshot.getChildrenCount();
                loading_album.setVisibility(View.GONE);

                if(albumCount>0){
                    loading_album.setVisibility(View.GONE);
                    loading_album_text.setVisibility(View.GONE);
                    gridView.setVisibility(View.VISIBLE);
                } else {
                    loading_album.setVisibility(View.GONE);
                }

                // 0-based index of the photo in query order, stored on each bean.
                int photoNum = 0;

                for(DataSnapshot dsPhoto_ : snapshot.getChildren()) {

                    String photoKey = dsPhoto_.getKey();
                    String photoId = dsPhoto_.getKey();
                    // The small and big storage paths differ only in the album_photo_small or
                    // album_photo_big folder.
                    String fbStoragePathSmall = "album/album_photo_small/user/" + currentUserId + "/albums/" + profileAlbumId + "/" + profileAlbumName + "/photos/" + photoId;
                    String fbStoragePathBig = "album/album_photo_big/user/" + currentUserId + "/albums/" + profileAlbumId + "/" + profileAlbumName + "/photos/" + photoId;
                    photoKeyList.add(photoKey);


                    PhotoBean photoBean = new PhotoBean();
                    photoBean.setFbStoragePathSmall(fbStoragePathSmall);
                    photoBean.setFbStoragePathBig(fbStoragePathBig);
                    photoBean.setPhotoId(dsPhoto_.getKey());
                    photoBean.setPhotoIdNum(photoNum);
                    photoBean.setAlbumName(profileAlbumName);
                    photoBean.setAlbumId(profileAlbumId);
                    photoBean.setPhotoBitmap(null);

                    photoBeanList.add(photoBean);
                    photoNum++;
                }
                if(mediaAdapter==null) {
                    mediaAdapter = new MediaImageAdapter(getActivity().getApplicationContext(), 0);
                }

                // The query sorts by server_timestamp in ascending order, so reversing puts the
                // newest photo first. The photos are appended after the albums, e.g. [A2, A1, p3,
                // p2, p1].
                ArrayList<MediaImage> photoBeanListSorted = new ArrayList<>(photoBeanList);
                Collections.reverse(photoBeanListSorted);
                mediaAdapter.mergeListItem(photoBeanListSorted);
                mediaAdapter.notifyDataSetChanged();
            }
            @Override
            public void onCancelled(DatabaseError firebaseError) {
                System.out.println("The read failed: " + firebaseError.getMessage());
            }
        };

        // The order applies to the snapshot's children, which is what the loop above relies on.
        photoReference.orderByChild("server_timestamp").addValueEventListener(photoListener);

        // Replaces the handler from onCreateView; it indexes the adapter's own list, so positions
        // match the grid's order.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MediaImage mediaImage = mediaAdapter.getListMediaImage().get(position);
                // type 0 is an album, anything else a photo
                if(mediaImage.getType() == Constants.TYPE_ALBUM) {
                    AlbumBean albumBean = (AlbumBean) mediaImage;
                    AlbumSession.setCurrentAlbumId(albumBean.getId());
                    AlbumSession.setCurrentAlbumName(albumBean.getName());
                    toPhotoCollectionOfAlbum();
                } else {
                    PhotoBean photoBean = (PhotoBean) mediaImage;
                    AlbumSession.setCurrentPhotoBean(photoBean);
                    goToCommentPhoto(photoBean.getFbStoragePathBig(), photoBean.getFbStoragePathSmall(), photoBean.getAlbumId(), photoBean.getAlbumName());
                }
            }
        });
    }

    /**
     * Sends both storage paths and the album identity to PhotoComment, with a caller tag, then
     * finishes the host activity.
     */
    public void goToCommentPhoto(String fbStorageUrlBig, String fbStorageUrlSmall, String albumId, String albumName)
    {

        Intent goTo = new Intent(getActivity().getApplicationContext(), PhotoComment.class);
        goTo.putExtra("fbStorageUrlBig",fbStorageUrlBig);
        goTo.putExtra("fbStorageUrlSmall",fbStorageUrlSmall);
        goTo.putExtra("albumId",albumId);
        goTo.putExtra("albumName",albumName);
        goTo.putExtra("caller","CALLER_PHOTOS_COLLECTION");
        startActivity(goTo);
        getActivity().finish();
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStop removes the listeners, so a restart attaches the album listener again (removed
        // first, as onCreateView attached it before the first start); its callback attaches the
        // photo listener.
        if(albumReference != null && albumListener != null) {
            albumReference.removeEventListener(albumListener);
            albumReference.addValueEventListener(albumListener);
        }
    }

    /**
     * Detaches both listeners; the photo listener comes back only through the album callback after
     * onStart.
     */
    @Override
    public void onStop() {
        super.onStop();
        if(albumReference != null && albumListener != null) {
            albumReference.removeEventListener(albumListener);
        }
        if(photoReference != null && photoListener != null) {
            photoReference.removeEventListener(photoListener);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This repeats the onStop removal in case onStop was not reached.
        if(albumReference != null && albumListener != null) {
            albumReference.removeEventListener(albumListener);
        }
        if(photoReference != null && photoListener != null) {
            photoReference.removeEventListener(photoListener);
        }
    }


    /**
     * The Adapter which handles the creation and recycling of views of the grid
     */
    private class MyAdapter extends BaseAdapter {

        /**
         * Immutable grid cell data: name, bitmap and id.
         */
        private class Item {
            final String name;
            final Bitmap bitmap;
            final int itemId;

            Item(String name, Bitmap bitmap, int itemId) {
                this.name = name;
                this.bitmap = bitmap;
                this.itemId = itemId;
            }
        }

        private LayoutInflater inflater;
        private List<AlbumBean> items = new ArrayList<AlbumBean>();

        /**
         * Keeps the caller's list reference, so for the owner the "+ Add new Album" entry is
         * appended to the caller's own list.
         */
        public MyAdapter(Context context, List<AlbumBean> items) {
            inflater = LayoutInflater.from(context);
            this.items = items;
            if(isOwner) {
                Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.alb_ic_add_album);
                AlbumBean addAlbum = new AlbumBean();
                addAlbum.setName("+ Add new Album");
                addAlbum.setImageCover(icon);
                this.items.add(addAlbum);
            }
        }

        /**
         * Also records the size in the fragment's count field, which the click handlers compare
         * positions against.
         */
        @Override
        public int getCount() {
            count = items.size();
            return count;
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return items.get(position).getIdNum();
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {

            if (view == null) {
                view = inflater.inflate(R.layout.alb_grid_item, viewGroup, false);
                // Child views are stored as tags under their own ids, so a recycled cell skips
                // findViewById.
                view.setTag(R.id.picture, view.findViewById(R.id.picture));
                view.setTag(R.id.text, view.findViewById(R.id.text));
            }

            ImageView picture = (ImageView) view.getTag(R.id.picture);
            TextView name = (TextView) view.getTag(R.id.text);

            AlbumBean item = (AlbumBean)getItem(position);

            String fbStorageCoverUrl = item.getFbStorageCoverUrl();
            if(fbStorageCoverUrl != null) {
                StorageReference pathReference = FirebaseStorage.getInstance().getReference("PROD/").child(fbStorageCoverUrl);
                Glide.with(getActivity().getApplicationContext())
                        .using(new FirebaseImageLoader())
                        .load(pathReference)
                        .into(picture);
            }

            // getWidth is 0 until the picture has been laid out, so the first binding sets no
            // useful limit.
            name.setMaxWidth(picture.getWidth());
            name.setText(item.getName());

            return view;
        }
    }

    /**
     * Keeps its own list, and getCount and getView read only that list, so ArrayAdapter's add or
     * clear do not change what the grid shows.
     */
    public class MediaImageAdapter extends ArrayAdapter {

        private List<MediaImage> objects = new ArrayList<MediaImage>();

        public MediaImageAdapter(Context context, int resource) {
            super(context, resource);
        }

        /**
         * getItemViewType returns MediaImage.getType, which must therefore be 0 or 1.
         */
        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getCount() {
            return objects.size();
        }

        @Override
        public int getItemViewType(int position) {
            return objects.get(position).getType();
        }

        /**
         * Appends without checking for duplicates; an item merged twice appears twice.
         */
        public void mergeListItem(List<MediaImage> listMediaImage) {
            objects.addAll(listMediaImage);
        }

        /**
         * Returns the live list; callers that change it must call notifyDataSetChanged afterwards.
         */
        public List<MediaImage> getListMediaImage() {
            return objects;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            MediaImage mediaImage = objects.get(position);
            int listViewItemType = getItemViewType(position);

            ViewHolder v;
            // Recycled views come back only for the same view type, so the holder's layout
            // matches; text stays null for photo cells and is never read there.
            if (convertView == null) {
                if(listViewItemType == Constants.TYPE_ALBUM) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.alb_grid_item, null);
                    TextView textView = (TextView) convertView.findViewById(R.id.text);
                    SquareImageView imageView = (SquareImageView) convertView.findViewById(R.id.picture);

                    v = new ViewHolder();
                    v.text = textView;
                    v.picture = imageView;

                    convertView.setTag(v);
                } else {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.alb_grid_item_no_title, null);
                    SquareImageView imageView = (SquareImageView) convertView.findViewById(R.id.picture);

                    v = new ViewHolder();
                    v.picture = imageView;

                    convertView.setTag(v);
                }
            } else {
                v = (ViewHolder) convertView.getTag();
            }

            if(listViewItemType == Constants.TYPE_ALBUM) {
                AlbumBean albumBean = (AlbumBean)mediaImage;
                v.text.setText(albumBean.getName());

                String fbStorageCoverUrl = albumBean.getFbStorageCoverUrl();
                // An album without photos has no cover path and gets no Glide load.
                if(fbStorageCoverUrl != null) {
                    StorageReference pathReference = FirebaseStorage.getInstance().getReference("PROD/").child(fbStorageCoverUrl);
                    Glide.with(getActivity().getApplicationContext())
                            .using(new FirebaseImageLoader())
                            .load(pathReference)
                            .into(v.picture);
                }
            } else {
                PhotoBean item = (PhotoBean)mediaImage;
                String fbStoragePathSmal = item.getFbStoragePathSmall();
                // Photo beans always get a small path in retrievePhotosFromFirebase.
                StorageReference pathReference = FirebaseStorage.getInstance().getReference("PROD/").child(fbStoragePathSmal);
                Glide.with(getActivity().getApplicationContext())
                        .using(new FirebaseImageLoader())
                        .load(pathReference)
                        .into(v.picture);
            }
            return convertView;
        }

    }

    /**
     * Cell view cache; text is set only for album cells.
     */
    public class ViewHolder {
        TextView text;
        SquareImageView picture;
    }
}
