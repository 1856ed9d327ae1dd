/*
 * Shows a user's profile screen: name, status, phone number, a random header background and a grid
 * that mixes album covers with the photos of the profile album, read from Firebase Realtime
 * Database and drawn from Firebase Storage through Glide. onCreateView picks owner or visitor mode
 * from AlbumSession and ViewSession, wires the clicks and attaches the album listener. Each album
 * snapshot builds a fresh MediaImageAdapter and then registers the photo listener again, whose
 * snapshots append photos to that same adapter. Grid clicks hand the chosen album or photo to
 * other screens through AlbumSession's static setters. onStart, onStop and onDestroy attach and
 * detach the two listeners.
 */
package com.brivano.android.mvc.conversation.view;

import android.app.Fragment;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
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
import java.util.Random;

public class UserProfileFragmentOrig extends Fragment {

    /**
     * True when the viewed profile belongs to the signed-in user; set once in onCreateView and
     * read by the click handlers and by MyAdapter.
     */
    boolean isOwner;
    /**
     * Column count applied to the grid in onCreateView.
     */
    int columns = 3;

    TextView title;
    UserProfileFragmentOrig.MediaImageAdapter mediaAdapter;
    /**
     * Item total that only MyAdapter.getCount writes; the first grid click handler compares
     * positions against it to find a trailing tile.
     */
    int count;

    ImageButton plus, min;
    ImageView add_new_album;
    ImageView mobile_phone;
    TextView mobile_phone_tv;
    DatabaseReference albumReference;
    DatabaseReference photoReference;
    /**
     * Album entries from the latest album snapshot, kept in snapshot order (not the reversed
     * display order). Every element is an AlbumBean.
     */
    List<MediaImage> albumBeanList;
    /**
     * Photo entries this fragment merged into the adapter last time. removeAll uses these same
     * objects to take them out again before the next snapshot merges its own.
     */
    List<MediaImage> photoBeanList;
    /**
     * Keys of the photos in the latest photo snapshot.
     */
    List<String> photoKeyList;
    /**
     * Kept in fields so onStart, onStop, onDestroy and retrievePhotosFromFirebase can remove
     * exactly the listener instances they registered.
     */
    ValueEventListener albumListener;
    ValueEventListener photoListener;
    Button newAlbum;
    GridView gridView;
    Button prev;
    String TAG = "leksi";
    boolean onFirstFb = true;
    LinearLayout add_new_album_layout;
    CircleImageView user_profile_picture;
    LinearLayout chat_to_user_layout, linearLayoutAlbums;
    ImageView add_profile_photo;
    ImageView chat_to_user_img;
    TextView chat_to_user;
    /**
     * Id and name of the profile album; together they make the database and Storage paths of the
     * photos shown below the albums.
     */
    String profileAlbumId = "0";
    String profileAlbumName = "Profile Photos";
    /**
     * Id of the user whose profile is shown: the signed-in user for the owner, otherwise the
     * destination user, falling back to the userParam extra.
     */
    String currentUserId;
    PlayGifView loading_album;
    TextView loading_album_text;
    TextView user_status_tv;

    /**
     * Builds an Intent that opens the UserProfile activity for the given context.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, UserProfile.class);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.alb_user_profile, container, false);

        // The extras only matter when the viewer is not the owner and ViewSession has no
        // destination id.
        Bundle extras = getActivity().getIntent().getExtras();

        isOwner = AlbumSession.isOwner();
        String userName = "";
        if (isOwner) {
            currentUserId = ViewSession.getSelf();
            userName = ViewSession.getSelfUser().getName();
        } else {
            currentUserId = ViewSession.getDestination();
            userName = ViewSession.getDestinationUserName();
            if (currentUserId == null) {
                currentUserId = extras.getString("userParam");
            }
        }

        add_new_album = (ImageView) view.findViewById(R.id.add_new_album);
        mobile_phone_tv = (TextView) view.findViewById(R.id.mobile_phone_tv);
        add_new_album_layout = (LinearLayout) view.findViewById(R.id.add_new_album_layout);
        chat_to_user_layout = (LinearLayout) view.findViewById(R.id.chat_to_user_layout);
        linearLayoutAlbums = (LinearLayout) view.findViewById(R.id.linearLayoutAlbums);
        add_profile_photo = (ImageView) view.findViewById(R.id.add_profile_photo);

        // Visitor mode hides album and photo creation, shows the other user's phone number and a
        // chat row. The host activity has to be a PagerActivity, because the row's click casts to
        // it and moves the pager to page 1.
        if (!isOwner) {
            add_new_album_layout.setVisibility(View.GONE);
            mobile_phone_tv.setText(ViewSession.getPhoneNumber());
            add_profile_photo.setVisibility(View.GONE);
            add_new_album_layout.setVisibility(View.GONE);
            mobile_phone_tv.setText(ViewSession.getPhoneNumber());
            chat_to_user_layout.setVisibility(View.VISIBLE);
            chat_to_user_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((PagerActivity) getActivity()).setCurrentItem(1);
                }
            });

        } else {
            // Owner mode hides the chat row and shows the controls to add a profile photo or a new
            // album.
            chat_to_user_layout.setVisibility(View.GONE);
            add_profile_photo.setVisibility(View.VISIBLE);
            add_new_album_layout.setVisibility(View.VISIBLE);
        }

        // The album listener is attached here, before loading_album and loading_album_text are
        // looked up further down. Firebase delivers its callbacks on the main thread, so they run
        // only after onCreateView returns and those fields are set.
        gridView = (GridView) view.findViewById(R.id.gridview);
        gridView.setNumColumns(columns);
        retrieveAlbumFromFirebase (gridView);

        TextView profile_name =(TextView) view.findViewById(R.id.profile_name);
        // A missing or blank name falls back to a fixed label, so the header is never empty.
        if (userName == null || userName.trim().length() == 0) {
            userName = "Brivano User";
        }
        profile_name.setText(userName);
        user_profile_picture = (CircleImageView) view.findViewById(R.id.user_profile_picture);
        // userStatus starts empty, so the placeholder "Available" is always what shows first.
        // setUserStatus later replaces it with the stored status.
        String userStatus = "";
        TextView user_status = (TextView) view.findViewById(R.id.user_status_tv);
        if (userStatus == null || userStatus.trim().length() == 0) {
            userStatus = "Available";
        }
        // Wraps the status in literal double quotes, so the screen shows "Available" with its
        // quote marks. The text set later by setUserStatus has no quotes.
        user_status.setText("\"" + userStatus + "" + "\"");

        chat_to_user_img = (ImageView) view.findViewById(R.id.chat_to_user_img);
        chat_to_user = (TextView) view.findViewById(R.id.chat_to_user);
        mobile_phone = (ImageView) view.findViewById(R.id.mobile_phone);
        // This looks up the same id as user_status above, so both variables point at one view.
        // That is the view setUserStatus writes to.
        user_status_tv = (TextView) view.findViewById(R.id.user_status_tv);
        loading_album = (PlayGifView) view.findViewById(R.id.loading_album);
        loading_album_text = (TextView) view.findViewById(R.id.loading_album_text);
        // The loading animation stays visible until the first album or photo snapshot hides it.
        loading_album.setImageResource(R.drawable.loading6);
        String image = ViewSession.getImage();

        // Hands the name, image, user id and target view to Utils to fill the round profile
        // picture.
        Utils.loadImageElseUserAvatar(userName,image,currentUserId,user_profile_picture,getActivity().getApplicationContext());

        final ImageView user_profile_picture_bg = (ImageView) view.findViewById(R.id.user_profile_picture_bg);
        int width = this.getActivity().getWindowManager().getDefaultDisplay().getWidth() / 5;
        user_profile_picture_bg.getLayoutParams();


        Random r = new Random();
        int Low = 0;
        int High = 12;
        // nextInt(12) returns 0 to 11, one index for each of the twelve drawables below. For
        // example, 11 picks newalbum.
        int index = r.nextInt(High - Low) + Low;
        int [] background_list = { R.drawable.profile_bg1,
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
                                   R.drawable.newalbum};
        user_profile_picture_bg.setImageResource(background_list[index]);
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

        // Both the phone number text and its icon copy the number.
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

        // Only reachable for the owner, since visitor mode hides this layout.
        add_new_album_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toCreateAlbum();
            }
        });

        // First grid click handler. It treats the tile at count - 1 as the add-album tile for the
        // owner. retrievePhotosFromFirebase replaces this handler once the first album snapshot
        // has arrived.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                if (position == count - 1) {
                    if (isOwner) {
                        toCreateAlbum();
                    } else {
                        showPhotoList(position);
                    }
                } else {
                    showPhotoList(position);
                }
            }
        });

        // Shows a 1-based position, so the first tile reads "delete this item 1 !". Returning
        // false reports the long press as not consumed.
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
                if (position != count - 1) {
                    Toast.makeText(getActivity().getApplicationContext(), "delete this item " + (position + 1) + " !", Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        });

        // The status is looked up for the user whose profile this is. It is read once, so later
        // changes to the record do not refresh it.
        setUserStatus(currentUserId,user_status_tv);

        return view;
    }

    /**
     * Reads PROD/users/<uid> once, maps it to User and puts its status into the given TextView. A
     * cancelled read leaves the text unchanged.
     */
    public void setUserStatus(String uid,final TextView textView) {
        DatabaseReference groupRef = FirebaseDatabase.getInstance().getReference("PROD/users");
        Query oldItems = groupRef.child(uid);
        ValueEventListener getUserDetailLister = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                User value = dataSnapshot.getValue(User.class);
                textView.setText(value.getStatus());
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        };
        oldItems.addListenerForSingleValueEvent(getUserDetailLister);

    }

    public void chatToUser() {
    }

    /**
     * Copies whatever the phone text view shows, under the clip label "simple text", and confirms
     * it with a long toast.
     */
    public void copyPhoneNumber() {
        String mobilePhoneNumber = mobile_phone_tv.getText().toString();
        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("simple text", mobilePhoneNumber);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(getActivity().getApplicationContext(), "Mobile number " + mobilePhoneNumber + " copied to Clipboard", Toast.LENGTH_LONG).show();
    }

    /**
     * Stores the chosen album's id, name, Storage cover path and cover bitmap in AlbumSession,
     * then opens the photo collection. The position indexes albumBeanList, which only holds
     * AlbumBean objects, so the cast holds.
     */
    public void showPhotoList(int position) {
        AlbumBean clickedBean = (AlbumBean) albumBeanList.get(position);
        String albumName = clickedBean.getName();
        String albumId = clickedBean.getId();
        String fbStorageCoverUrl = clickedBean.getFbStorageCoverUrl();
        Bitmap cover = clickedBean.getImageCover();
        AlbumSession.setCurrentAlbumId(albumId);
        AlbumSession.setCurrentAlbumName(albumName);
        AlbumSession.setCoverFBStorageURL(fbStorageCoverUrl);
        AlbumSession.setCurrentAlbumCoverImg(cover);
        toPhotoCollectionOfAlbum();
    }

    /**
     * Listens to PROD/album_cover/user/<uid>/albums/ for as long as the listener stays registered.
     * Each snapshot rebuilds the album list, builds a new adapter and restarts the photo listener.
     */
    public void retrieveAlbumFromFirebase (final GridView gridView) {
        albumBeanList =  new ArrayList<MediaImage>();
        String fbUrl = "album_cover/user/" + currentUserId + "/albums/";
        FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
        albumReference = firebaseDatabase.getReference("PROD/" + fbUrl);

        albumListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Each snapshot carries the full album set, so the list is rebuilt from scratch.
                albumBeanList.clear();

                // With no albums, the grid is left as it is and a text saying there is no album
                // takes the place of the animation.
                if (dataSnapshot.getChildrenCount() > 0) {
                    loading_album.setVisibility(View.GONE);
                    loading_album_text.setVisibility(View.GONE);
                    gridView.setVisibility(View.VISIBLE);

                } else {
                    loading_album.setVisibility(View.GONE);
                    loading_album_text.setVisibility(View.VISIBLE);
                    loading_album_text.setText("There is no album to show");
                }
                // An album child is either a leaf whose value is the album name, or a node whose
                // child key is the name and whose grandchildren hold photo keys.
                for (DataSnapshot shot : dataSnapshot.getChildren()) {
                    AlbumBean albumBean = new AlbumBean();
                    albumBean.setId(shot.getKey());
                    String albumId = shot.getKey();
                    albumBeanList.add(albumBean);
                    if (shot.getChildrenCount() == 0) {
                        String albumName = (String) shot.getValue();
                        albumBean.setName(albumName);
                    }
                    // The cover path is rebuilt for every photo key, so the last key iterated
                    // wins. For uid u1, album a1 named Trip and photo p9 it becomes
                    // album/album_cover/user/u1/albums/a1/Trip/photos/p9.
                    for(DataSnapshot sh1: shot.getChildren()) {
                        albumBean.setName(sh1.getKey());
                        String albumName =  sh1.getKey();
                        for (DataSnapshot sh2 : sh1.getChildren()) {
                            for (DataSnapshot sh3 : sh2.getChildren()) {
                                PhotoBean photoBean = new PhotoBean();
                                String photoId = sh3.getKey();
                                String fbStorageCoverUrl = "album/" + fbUrl + albumId + "/" + albumName + "/" + "photos/" + photoId;
                                albumBean.setFbStorageCoverUrl(fbStorageCoverUrl);
                            }
                        }
                    }
                }
                // Albums are shown in reverse of the snapshot's child order. The copy leaves
                // albumBeanList in snapshot order.
                ArrayList<MediaImage> albumBeanListSorted = new ArrayList(albumBeanList);
                Collections.reverse(albumBeanListSorted);
                // Making a new adapter on every snapshot also drops the photos merged into the old
                // one. retrievePhotosFromFirebase then registers the photo listener again so that
                // its snapshot fills the new adapter.
                mediaAdapter = new MediaImageAdapter(getActivity().getApplicationContext(), 0);
                mediaAdapter.mergeListItem(albumBeanListSorted);
                gridView.setAdapter(mediaAdapter);
                mediaAdapter.notifyDataSetChanged();
                retrievePhotosFromFirebase();
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A failed or denied read is only printed; the loading views stay as they are.
                System.out.println("The read failed: " + databaseError.getMessage());
            }
        };
        albumReference.addValueEventListener(albumListener);
    }

    /**
     * Holds the child views of one grid cell. text stays null for photo cells, whose layout has no
     * title.
     */
    public class ViewHolder {
        TextView text;
        SquareImageView picture;
    }

    /**
     * BaseAdapter over AlbumBean items. For the owner it appends an "+ Add new Album" tile to the
     * very list it was given, and its getCount records the size in the fragment's count field.
     */
    private class MyAdapter extends BaseAdapter {
        private List<AlbumBean> items = new ArrayList<AlbumBean>();
        private LayoutInflater inflater;

        public MyAdapter(Context context, List<AlbumBean> items) {
            inflater = LayoutInflater.from(context);
            this.items = items;
            if (isOwner) {
                Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.alb_ic_add_album);
                AlbumBean newAlbum = new AlbumBean();
                newAlbum.setName("+ Add new Album");
                newAlbum.setImageCover(icon);
                this.items.add(newAlbum);
            }
        }

        @Override
        public int getCount() {
            count = items.size();
            return count;
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return items.get(i).getIdNum();
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {

            // New cells keep their picture and text views as tags keyed by their ids, so reused
            // cells skip findViewById.
            if (view == null) {
                view = inflater.inflate(R.layout.alb_grid_item, viewGroup, false);
                view.setTag(R.id.picture, view.findViewById(R.id.picture));
                view.setTag(R.id.text, view.findViewById(R.id.text));
            }

            ImageView picture = (ImageView) view.getTag(R.id.picture);
            TextView name = (TextView) view.getTag(R.id.text);

            AlbumBean item = (AlbumBean) getItem(position);
            String fbStorageCoverUrl = item.getFbStorageCoverUrl();
            StorageReference fbStorageRef;
            // A cover is loaded from Storage under PROD/ only when the album has a cover path.
            if (fbStorageCoverUrl != null) {
                fbStorageRef = FirebaseStorage.getInstance().getReference("PROD/");
                StorageReference ref = fbStorageRef.child(fbStorageCoverUrl);
                Glide.with(getActivity().getApplicationContext())
                        .using(new FirebaseImageLoader())
                        .load(ref)
                        .into(picture);
            }
            name.setMaxWidth(picture.getWidth());
            name.setText(item.getName());
            return view;
        }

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
    }

    private void changeGrid(int col){
        gridView.setNumColumns(col);
    }

    /**
     * Sets AlbumSession's create-from-profile flag, opens CreateNewAlbum and finishes the host
     * activity, so going back does not return to this profile.
     */
    public void toCreateAlbum() {
        AlbumSession.setCreateFromProfile(true);
        Intent album = new Intent(getActivity().getApplicationContext(), CreateNewAlbum.class);
        startActivity(album);
        getActivity().finish();
    }

    /**
     * Passes the profile's user id as userParam, the same extra onCreateView reads as a fallback,
     * then finishes the host activity.
     */
    public void toPhotoCollectionOfAlbum() {
        Intent intent = PhotosCollection.createIntent(getActivity());
        intent.putExtra("userParam", currentUserId);
        startActivity(intent);
        getActivity().finish();
    }

    private void backto(){
    }

    /**
     * ArrayAdapter that keeps its items in its own objects list and overrides getCount to match.
     * The list ArrayAdapter keeps itself stays empty.
     */
    public class MediaImageAdapter extends ArrayAdapter {

        private List<MediaImage> objects = new ArrayList<MediaImage>();

        public MediaImageAdapter(Context context, int resource) {
            super(context, resource);
        }

        /**
         * Two layouts: albums with a title and everything else without. MediaImage.getType values
         * therefore have to lie in 0..1, as Android requires for a view type count of 2.
         */
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getCount() {
            return objects.size();
        }

        public int getItemViewType(int pos)  {
            return objects.get(pos).getType();
        }

        /**
         * Appends the items themselves rather than copies, after whatever is already present. The
         * caller must call notifyDataSetChanged afterwards.
         */
        public void mergeListItem(List<MediaImage> listMediaImage) {
            objects.addAll(listMediaImage);
        }

        /**
         * Returns the live list. Removing from it, as the photo listener does, changes what the
         * grid shows directly.
         */
        public List<MediaImage> getListMediaImage() {
            return objects;
        }

        public android.view.View getView(int pos,android.view.View view,android.view.ViewGroup parent) {
            UserProfileFragmentOrig.ViewHolder holder;

            MediaImage mediaImage = objects.get(pos);

            //Get the current item type
            int type = getItemViewType(pos);

            // A cell is only inflated when the grid has none to reuse. Recycled cells come from
            // the same view type, so the tag always holds a holder that matches its layout.
            if(view == null) {
                holder = new UserProfileFragmentOrig.ViewHolder();
                switch(type) {
                    case Constants.TYPE_ALBUM :
                        view = LayoutInflater.from(getContext()).inflate(R.layout.alb_grid_item, null);
                        TextView  text = (TextView) view.findViewById(R.id.text);
                        SquareImageView picture = (SquareImageView) view.findViewById(R.id.picture);
                        holder.text = text;
                        holder.picture = picture;
                        view.setTag(holder);
                        break;

                    default :
                        view = LayoutInflater.from(getContext()).inflate(R.layout.alb_grid_item_no_title, null);
                        SquareImageView picture2 = (SquareImageView) view.findViewById(R.id.picture);
                        holder.picture = picture2;
                        view.setTag(holder);
                        break;
                }
            } else {
                holder = (UserProfileFragmentOrig.ViewHolder) view.getTag();
            }

            switch(type) {
                case Constants.TYPE_ALBUM :
                    AlbumBean albumBean = (AlbumBean) mediaImage;

                    // Retrieves the view and sets the text for the header.
                    holder.text.setText(albumBean.getName());
                    String fbStorageCoverUrl = albumBean.getFbStorageCoverUrl();
                    StorageReference fbStorageRef;
                    if (fbStorageCoverUrl != null) {
                        fbStorageRef = FirebaseStorage.getInstance().getReference("PROD/");
                        StorageReference ref = fbStorageRef.child(fbStorageCoverUrl);
                        Glide.with(getActivity().getApplicationContext())
                                .using(new FirebaseImageLoader())
                                .load(ref)
                                .into(holder.picture);
                    }
                    break;

                // Any type other than album is treated as a photo and cast to PhotoBean, then its
                // small image is loaded from Storage.
                default :
                    // Retrieves the image and sets it.
                    PhotoBean item = (PhotoBean) objects.get(pos);
                    String fbStoragePathSmal = item.getFbStoragePathSmall();
                    fbStorageRef = FirebaseStorage.getInstance().getReference("PROD/");
                    StorageReference ref = fbStorageRef.child(fbStoragePathSmal);
                    Glide.with(getActivity().getApplicationContext())
                            .using(new FirebaseImageLoader())
                            .load(ref)
                            .into(holder.picture);
                    break;
            }
            return view;
        }
    }

    /**
     * Listens to PROD/album_photo_small/user/<uid>/albums/0/Profile Photos/photos, with uid as the
     * profile's user id, and appends those photos after the albums in the current adapter. It also
     * installs the grid click handler that works with this mixed list.
     */
    public void retrievePhotosFromFirebase() {
        // Each album snapshot calls this again, so the previous photo listener is removed first.
        if (photoReference != null) {
            photoReference.removeEventListener(photoListener);
        }

        // Fresh lists each time this runs. The first snapshot of the new listener therefore
        // removes nothing from the adapter.
        photoBeanList = new ArrayList<MediaImage>();
        photoKeyList = new ArrayList<String>();
        String userId = currentUserId;
        FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
        photoReference = firebaseDatabase.getReference("PROD/album_photo_small/user/" + userId +  "/albums/" +profileAlbumId + "/" + profileAlbumName +  "/photos");
        photoListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The previous snapshot's photos leave the adapter before this one's are merged.
                if (mediaAdapter != null) {
                    mediaAdapter.getListMediaImage().removeAll(photoBeanList);
                }
                photoBeanList.clear();
                photoKeyList.clear();
                int numPhoto = 0;
                // This local count shadows the field count, so photo snapshots never change the
                // position check in onCreateView's click handler.
                long count = dataSnapshot.getChildrenCount();
                loading_album.setVisibility(View.GONE);
                // With no photos, the text set by the album listener stays as it was.
                if (count > 0) {
                    loading_album.setVisibility(View.GONE);
                    loading_album_text.setVisibility(View.GONE);
                    gridView.setVisibility(View.VISIBLE);
                } else {
                    loading_album.setVisibility(View.GONE);
                }
                for (DataSnapshot shot : dataSnapshot.getChildren()) {
                    String id = shot.getKey();
                    String key = shot.getKey();
                    // Storage paths for photo id p3 of user u1 read
                    // album/album_photo_small/user/u1/albums/0/Profile Photos/photos/p3, with
                    // album_photo_big for the large copy.
                    String fbStoragePathSmall = "album/album_photo_small/user/" + userId  + "/albums/" +profileAlbumId + "/" + profileAlbumName +  "/photos/" + id;;
                    String fbStoragePathBig = "album/album_photo_big/user/" + userId  + "/albums/" + profileAlbumId + "/" + profileAlbumName +  "/photos/" + id;;
                    photoKeyList.add(key);
                    PhotoBean photoBean = new PhotoBean();
                    photoBean.setFbStoragePathSmall(fbStoragePathSmall);
                    photoBean.setFbStoragePathBig(fbStoragePathBig);
                    photoBean.setPhotoId(shot.getKey());
                    // 0-based position in snapshot order, given before the list is reversed.
                    photoBean.setPhotoIdNum(numPhoto);
                    photoBean.setPhotoBitmap(null);
                    photoBeanList.add(photoBean);
                    numPhoto++;
                }
                if (mediaAdapter == null) {
                    mediaAdapter = new UserProfileFragmentOrig.MediaImageAdapter(getActivity().getApplicationContext(), 0);
                }
                // The snapshot arrives in ascending server_timestamp order, and reversing it puts
                // the latest first. For example, albums [A2, A1] and photos stamped 10 and 20 give
                // the grid A2, A1, photo 20, photo 10.
                ArrayList<MediaImage> photoBeanListSorted = new ArrayList(photoBeanList);
                Collections.reverse(photoBeanListSorted);
                mediaAdapter.mergeListItem(photoBeanListSorted);
                mediaAdapter.notifyDataSetChanged();
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {
                System.out.println("The read failed: " + databaseError.getMessage());
            }
        };
        // Every album snapshot calls this method again, so photoReference and photoListener hold
        // the only registration. Photos are ordered by their server_timestamp child,
        // ascending.
        photoReference.orderByChild("server_timestamp").addValueEventListener(photoListener);

        // Replaces the handler set in onCreateView. The position indexes the adapter's live list,
        // so it matches what is on screen.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                MediaImage mediaImage = mediaAdapter.getListMediaImage().get(position);
                // Album tiles set only the album id and name before opening the collection; photo
                // tiles store the bean and open the comment screen.
                if (mediaImage.getType() == Constants.TYPE_ALBUM) {
                    AlbumBean albumBean = (AlbumBean) mediaImage;
                    AlbumSession.setCurrentAlbumId(albumBean.getId());
                    AlbumSession.setCurrentAlbumName(albumBean.getName());
                    toPhotoCollectionOfAlbum();
                } else {
                    PhotoBean photoBean = (PhotoBean) mediaImage;
                    AlbumSession.setCurrentPhotoBean(photoBean);
                    goToCommentPhoto(photoBean.getFbStoragePathBig(),photoBean.getFbStoragePathSmall());
                }
            }
        });
    }

    /**
     * Opens PhotoComment with both Storage paths and a caller tag. The host activity stays open,
     * unlike the album navigations above.
     */
    public void goToCommentPhoto(String fbStorageUrlBig, String fbStorageUrlSmall){
        Intent goTo = new Intent(getActivity().getApplicationContext(), PhotoComment.class);
        goTo.putExtra("fbStorageUrlBig", fbStorageUrlBig);
        goTo.putExtra("fbStorageUrlSmall", fbStorageUrlSmall);
        goTo.putExtra("caller", "CALLER_PHOTOS_COLLECTION");
        startActivity(goTo);
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStop removes the listeners, so the album listener is attached again (removed first, as
        // onCreateView attached it before the first start); its callback attaches the photo listener.
        albumReference.removeEventListener(albumListener);
        albumReference.addValueEventListener(albumListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        // onStart attaches the album listener again.
        albumReference.removeEventListener(albumListener);
        // the photo listener is only registered once the album data has arrived
        if (photoReference != null) {
            photoReference.removeEventListener(photoListener);
        }
    }

    /**
     * Detaches both listeners once more when the fragment is destroyed. The photo reference is
     * null if no album snapshot ever arrived.
     */
    public void onDestroy() {
        super.onDestroy();
        albumReference.removeEventListener(albumListener);
        if (photoReference != null) {
            photoReference.removeEventListener(photoListener);
        }
    }
}
