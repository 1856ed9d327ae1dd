/*
 * Shows a group's profile screen: name, avatar, a random banner, up to five member thumbnails with
 * a count, and a grid of the group's albums read from the Firebase database. onCreateView finds
 * the views, wires the click handlers and starts two Firebase reads, whose callbacks later fill
 * the member strip and the album grid. The grid, its click handlers and the add-album check share
 * fields such as albumBeanListSorted, count and mAlbumCount, which keep their defaults until the
 * first album snapshot arrives. Album screens are reached by first storing the chosen album in
 * AlbumSession, and leaving for them finishes the hosting activity.
 */
package com.brivano.android.mvc.group_chat.view;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.brivano.android.account.AccountSession;
import com.brivano.android.model.Account;
import com.brivano.android.mvc.Constants;
import com.brivano.android.mvc.Dependencies;
import com.brivano.android.mvc.Utils;
import com.brivano.android.mvc.group_chat.service.GroupChatReceiver;
import com.brivano.android.mvc.group_chat_list.database.GroupMessagesDao;
import com.brivano.android.mvc.main.MainActivity;
import com.brivano.android.mvc.navigation.AndroidProfileNavigator;
import com.brivano.android.mvc.profile.presenter.GroupProfilePresenter;
import com.brivano.android.mvc.profile.view.GroupProfileDisplayer;
import com.brivano.android.mvc.user.data_model.User;
import com.brivano.android.ui.groupchat.GroupInviteActivity;
import com.brivano.android.ui.helper.image.PlayGifView;
import com.alvoto.bean.AlbumBean;
import com.alvoto.bean.PhotoBean;
import com.alvoto.fotoAlbum.AlbumSession;
import com.alvoto.fotoAlbum.group.CreateNewAlbum;
import com.alvoto.fotoAlbum.group.PhotosCollection;
import com.alvoto.profile.UserProfile;
import com.alvoto.util.PhotoAlertDialog;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class GroupProfileFragment extends Fragment implements GroupProfileDisplayer {
    /**
     * Request code for the gallery picker; the picker's result comes back through
     * onActivityResult.
     */
    private static final int SELECT_PHOTO = 1;
    ViewGroup mSelectedImagesContainer;
    TextView user_status_tv;
    /**
     * Counts member thumbnails actually added, one per loaded user record; since the member query
     * is capped at five, it stays between 0 and 5.
     */
    int memberCount;

    /**
     * Builds an intent for UserProfile and uses no state of this fragment, so it can be called
     * without an instance.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, UserProfile.class);
    }

    ImageButton plus;
    ImageButton min;
    int columns = 3;
    GridView gridView;
    CircleImageView user_profile_picture;
    TextView chat_to_user;
    ImageView chat_to_user_img;
    TextView invite_user;
    ImageView invite_user_img;
    TextView exit_group;
    ImageView exit_group_img;
    TextView album_owner;
    TextView member_count;
    Button newAlbum;
    Button prev;
    TextView title;
    LinearLayout add_new_album_layout;
    ImageView add_new_album;
    PlayGifView loading_album;
    TextView loading_album_text;
    LinearLayout linearLayoutAlbums;
    LinearLayout chat_to_user_layout;

    String currentUserId;
    /**
     * Written by MyAdapter.getCount as the adapter size; the click handlers treat position count-1
     * as the last cell. Before an adapter is set it is 0, so count-1 is -1 and matches no
     * position.
     */
    int count;
    String TAG = "leksi";

    /**
     * Reversed copy of albumBeanList, and the same list object the adapter shows, so a grid
     * position indexes it directly, including an appended add-album tile.
     */
    ArrayList albumBeanListSorted;

    private GroupProfileDisplayer.GroupProfileActionListener actionListener;
    GroupProfilePresenter groupProfilePresenter;
    AndroidProfileNavigator navigator;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.alb_group_profile, container, false);
        getActivity().getIntent().getExtras();
        // ViewSession.getGuid() keys the member query, the album path, the avatar lookup and, on
        // exit, the local group deletion.
        currentUserId  = ViewSession.getGuid();
        String uName = ViewSession.getGroupName();
        member_count = (TextView) rootView.findViewById(R.id.member_count);
        album_owner = (TextView) rootView.findViewById(R.id.album_owner);
        add_new_album = (ImageView) rootView.findViewById(R.id.add_new_album);
        exit_group = (TextView) rootView.findViewById(R.id.exit_group);
        add_new_album_layout = (LinearLayout) rootView.findViewById(R.id.add_new_album_layout);
        chat_to_user_layout = (LinearLayout) rootView.findViewById(R.id.chat_to_user_layout);
        linearLayoutAlbums = (LinearLayout) rootView.findViewById(R.id.linearLayoutAlbums);
        mSelectedImagesContainer = (ViewGroup) rootView.findViewById(R.id.member_container);
        // mSelectedImagesContainer and member_count are found just above because the member
        // callbacks write to both.
        retrieveMemberPreview(currentUserId);

        //Set Album Profile Name Label
        album_owner.setText("Album Photo");


        gridView = (GridView) rootView.findViewById(R.id.gridview);
        invite_user_img = (ImageView) rootView.findViewById(R.id.invite_user_img);
        invite_user = (TextView) rootView.findViewById(R.id.invite_user);



        // Three columns, from the columns field.
        gridView.setNumColumns(columns);
        retrieveAlbumFromFirebase(gridView);


        TextView profile_name = (TextView) rootView.findViewById(R.id.profile_name);
        // A null or blank group name falls back to "Brivano User", and that fallback also feeds
        // the avatar lookup below.
        uName = (uName != null && uName.trim().length() != 0)? uName : "Brivano User";
        profile_name.setText(uName);

        user_profile_picture = (CircleImageView) rootView.findViewById(R.id.user_profile_picture);


        String uStatus = "";
        TextView user_status = (TextView) rootView.findViewById(R.id.user_status_tv);
        // uStatus starts empty, so the label always reads "Available" wrapped in double quotes.
        uStatus = (uStatus != null && uStatus.trim().length() != 0)? uStatus : "Available";
        user_status.setText("\"" +uStatus + "\"");


         chat_to_user = (TextView) rootView.findViewById(R.id.chat_to_user);
         chat_to_user_img = (ImageView) rootView.findViewById(R.id.chat_to_user_img);
         exit_group_img = (ImageView) rootView.findViewById(R.id.exit_group_img);
         user_status_tv = (TextView) rootView.findViewById(R.id.user_status_tv);
        loading_album = (PlayGifView) rootView.findViewById(R.id.loading_album);
        loading_album_text = (TextView) rootView.findViewById(R.id.loading_album_text);
        loading_album.setImageResource(R.drawable.loading6);

        Utils.loadImageElseGroupAvatar(uName, ViewSession.getImage(), currentUserId, user_profile_picture,
                getActivity().getApplicationContext());

        ImageView user_profile_picture_bg = (ImageView) rootView.findViewById(R.id.user_profile_picture_bg);

        Display display = getActivity().getWindowManager().getDefaultDisplay();

        int width = display.getWidth()/5;

        user_profile_picture_bg.getLayoutParams();
        int[] drwId = {
                R.drawable.profile_bg1, R.drawable.profile_bg2,R.drawable.profile_bg3,
                R.drawable.profile_bg4, R.drawable.profile_bg5, R.drawable.profile_bg6,
                R.drawable.profile_bg7, R.drawable.profile_bg8, R.drawable.profile_bg9,
                R.drawable.profile_bg10, R.drawable.profile_bg11, R.drawable.newalbum
        };
        // The index picks one of the twelve drawables above; it comes from the conversation
        // package's ViewSession, not from this package's ViewSession.
        int curIdx = com.brivano.android.mvc.conversation.view.ViewSession.getRandomIdx();
        user_profile_picture_bg.setImageResource(drwId[curIdx]);

        //Scoretype to Center
        user_profile_picture_bg.setScaleType(ImageView.ScaleType.CENTER_CROP);


        // Tapping the count label opens the member list, the same target as the thumbnail strip's
        // listener set in retrieveDetailMember.
        member_count.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), GroupChatMemberListActivity.class);
                getActivity().startActivity(intent);
            }
        });

        invite_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inviteUser();
            }
        });

        invite_user_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inviteUser();
            }
        });

        exit_group_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitGroup();
            }
        });

        exit_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitGroup();
            }
        });

        // mAlbumCount is -1 until the first album snapshot, so taps before then do nothing. After
        // that, a count at or above Constants.MAX_ALBUM_COUNT shows the limit dialog and a lower
        // count opens the album creator.
        add_new_album_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(mAlbumCount != -1) {
                    if (mAlbumCount >= Constants.MAX_ALBUM_COUNT) {
                        //ShowAlertDialog
                        PhotoAlertDialog.alertCount(getActivity(), "Album", Constants.MAX_ALBUM_COUNT);
                    } else {
                        toCreateAlbum();
                    }
                }
            }
        });

        // The last cell opens the creator only when isOwner is set; otherwise the last cell is a
        // real album and opens like any other.
        gridView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent,
                                            View v, int position, long id) {

                        //Check if Owner ADD PHOTO position
                        if(position == count-1) {
                            if(isOwner)
                                toCreateAlbum();
                            else
                                showPhotoList(position);
                        } else {
                            showPhotoList(position);
                        }
                    }
                }
        );

        // Every cell except the last shows a one-based toast, so position 2 reads "delete this
        // item 3 !". Returning false leaves the long press unconsumed.
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
                if(position == count-1){

                } else {
                    Toast.makeText(getActivity().getApplicationContext(),
                            "delete this item " + (position + 1) + " !",
                            Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        });

        // The cast requires the host activity to be an AppCompatActivity; any other host throws
        // ClassCastException here.
        navigator = new AndroidProfileNavigator((AppCompatActivity) getActivity());

        // The presenter gets this fragment as its GroupProfileDisplayer, so its calls to attach,
        // detach and updateProfileImage land on the fields of this instance.
        groupProfilePresenter = new GroupProfilePresenter(Dependencies.INSTANCE.getLoginService(),
                Dependencies.INSTANCE.getGroupChatService(),
                Dependencies.INSTANCE.getProfileService(),
                Dependencies.INSTANCE.getStorageService(), this, navigator,
                getActivity().getApplicationContext());
        groupProfilePresenter.startPresenting();

        user_profile_picture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showImagePicker();
            }
        });

        return rootView;
    }

    /**
     * Started from the fragment, so the picked image returns to this fragment's onActivityResult
     * with SELECT_PHOTO.
     */
    public void showImagePicker(){
        //Upload Image from file
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*");
        startActivityForResult(photoPickerIntent, SELECT_PHOTO);
    }

    @Override
    public void updateProfileImage(Bitmap imagePath) {
        user_profile_picture.setImageBitmap(imagePath);

        // The drawing cache is enabled and rebuilt after the new bitmap is set, so the view's
        // cached bitmap shows the new image.
        user_profile_picture.setDrawingCacheEnabled(true);
        user_profile_picture.buildDrawingCache();
    }

    @Override
    public void attach(GroupProfileDisplayer.GroupProfileActionListener profileActionListener) {
        actionListener = profileActionListener;
    }

    @Override
    public void detach(GroupProfileDisplayer.GroupProfileActionListener profileActionListener) {
        // Clears the stored listener whatever argument is passed.
        actionListener = null;
    }

    public void inviteUser() {
        Intent intent = new Intent(getActivity(), GroupInviteActivity.class);
        startActivity(intent);
    }

    /**
     * "Yes" deletes the group's local messages, tells GroupChatReceiver that the group was left,
     * then replaces this screen with MainActivity. "No" only closes the dialog.
     */
    public void exitGroup() {
        new AlertDialog.Builder(getActivity())
                .setMessage("Are you sure want to exit this group?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        //If yes on Leave.
                        new GroupMessagesDao(getActivity()).deleteGroup(ViewSession.getGuid());
                        GroupChatReceiver.leftGroup(getActivity());
                        toMainActivity();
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
     * finish() removes this activity, so Back from the main screen does not return to the group
     * profile.
     */
    public void toMainActivity() {
        getActivity().startActivity(new Intent(getActivity(), MainActivity.class));
        getActivity().finish();
    }

    public void chatToUser() {
    }

    /**
     * The position indexes albumBeanListSorted, the list the adapter shows, so it is valid only
     * once the first album snapshot has set that list.
     */
    public void showPhotoList(int position) {

        AlbumBean abean = (AlbumBean) albumBeanListSorted.get(position);
        String alName = abean.getName();
        String albumId = abean.getId();
        String albumCoverUrl = abean.getFbStorageCoverUrl();
        Bitmap coverImg = abean.getImageCover();

        //Set Current Album INFO
        AlbumSession.setCurrentAlbumId(albumId);
        AlbumSession.setOwner(abean.isOwner());
        AlbumSession.setCurrentAlbumName(alName);
        AlbumSession.setCoverFBStorageURL(albumCoverUrl);
        AlbumSession.setCurrentAlbumCoverImg(coverImg);
        // AlbumSession is filled before the launch so the photo collection screen starts with the
        // chosen album's id, name, owner flag and cover.
        toPhotoCollectionOfAlbum();
    }

    /**
     * Filled only by the first album snapshot and never cleared, so each album is added once.
     */
    final List<AlbumBean> albumBeanList = new ArrayList<AlbumBean>();

    /**
     * Keeps a listener on PROD/album_cover/group/<group id>/albums/. The first snapshot parses
     * each album into an AlbumBean and builds the grid, and every snapshot updates mAlbumCount and
     * the loading or empty text.
     */
    public void retrieveAlbumFromFirebase(final GridView gridView) {
        Account account = AccountSession.getAccount(getActivity());
        final String accountId = account.getAccountId();
        final String trunc_currentUserId = currentUserId;
        // For group "g1" the path is "album_cover/group/g1/albums/", read under the "PROD/" root.
        String fbUrl = "album_cover/group/"+trunc_currentUserId+"/albums/" ;

        FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
        DatabaseReference databaseReference = firebaseDatabase.getReference("PROD/"+fbUrl);

        // -1 marks "not loaded yet", which the add-album handler checks.
        mAlbumCount = -1L;
        // The listener stays attached for at most two snapshots, and no longer than the views
        // (onDestroyView). The first builds the album grid. The next one only refreshes
        // mAlbumCount and the empty or loaded state, then removes itself. Later database changes
        // are not shown unless this method runs again.
        albumReference = databaseReference;
        albumListener = databaseReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {

                // Number of albums under the node. It shadows the count field, so the grid's
                // last-cell logic is not affected.
                long count = snapshot.getChildrenCount();
                mAlbumCount = count;

                // The grid becomes visible only when there is at least one album; otherwise the
                // loading image is hidden and the empty text is shown.
                if(count > 0) {
                    //Change Container View to Foto List Album
                    loading_album.setVisibility(View.GONE);
                    loading_album_text.setVisibility(View.GONE);
                    gridView.setVisibility(GridView.VISIBLE);

                } else {
                    //Change Container to Text Not HAVE ALBUM
                    loading_album.setVisibility(View.GONE);
                    loading_album_text.setVisibility(View.VISIBLE);
                    loading_album_text.setText("There is no album to show");
                }

                if(onFirstFb) {
                    for (DataSnapshot keySnapshot : snapshot.getChildren()) {

                        //Setup Album Bean that OWNER or Not
                        AlbumBean albumBean = new AlbumBean();
                        albumBean.setId(keySnapshot.getKey());
                        String albumId = keySnapshot.getKey();

                        albumBeanList.add(albumBean);
                        // An album with no children is stored as a plain name string; the non-null
                        // name then makes the check below mark it owned.
                        if(keySnapshot.getChildrenCount() == 0) {
                            // Album stored as a plain name value
                            String value = (String)keySnapshot.getValue();
                            albumBean.setName(value);
                        }

                        //Check if Namevalue Exists
                        //Set first if name and owner exists
                        if(albumBean.getName() != null) {
                            albumBean.setOwner(true);
                        }

                        // In the nested form each child key is an album name whose value holds
                        // owner_id. With several children the last one sets the name and owner
                        // flag, overriding the flag set above.
                        for (DataSnapshot ds : keySnapshot.getChildren()) {

                            // Album name is the child key, its value holds owner_id
                            String tytle = ds.getKey();

                            albumBean.setName(tytle);
                            Map<String, String> value = (Map<String, String>) ds.getValue();

                            //Set Owner based on owner_id on Album:Albumname:owner_ID
                            if(value != null) {
                                String owner_id = value.get("owner_id");
                                //If Owner exists, Check Your ID
                                if (owner_id != null && owner_id.equalsIgnoreCase(accountId)) {
                                    albumBean.setOwner(true);
                                } else {
                                    albumBean.setOwner(false);
                                }
                            } else {
                                albumBean.setOwner(false);
                            }

                            String albumName = ds.getKey();
                            // Leaf children such as owner_id have no children and add no photos.
                            // Each photo overwrites the cover URL, so the last photo visited
                            // becomes the cover.
                            for (DataSnapshot photos :ds.getChildren()) {
                                for (DataSnapshot photo :photos.getChildren()) {
                                    PhotoBean photoBean = new PhotoBean();
                                    String value2 = (String) photo.getValue();
                                    String photoId = photo.getKey();

                                    // For group "g1", album "a1", name "Trip" and photo "p9" this
                                    // gives "album/album_cover/group/g1/albums/a1/Trip/photos/p9".
                                    String fbUrlTemp =
                                            "album/" + fbUrl + albumId + "/"
                                                    + albumName
                                                    + "/photos/" + photoId;
                                    albumBean.setFbStorageCoverUrl(fbUrlTemp);
                                }
                            }
                        }
                    }

                    // Reverse the album order
                    albumBeanListSorted = new ArrayList<>(albumBeanList);

                    // Snapshot order a1, a2, a3 is shown as a3, a2, a1.
                    Collections.reverse(albumBeanListSorted);

                    // The adapter receives the list itself and may append the add-album tile to
                    // it.
                    MyAdapter myAdapter = new MyAdapter(getActivity().getApplicationContext(), albumBeanListSorted);
                    gridView.setAdapter(myAdapter);

                    myAdapter.notifyDataSetChanged();
                } else {
                    // Any later snapshot only refreshes mAlbumCount and the visibility above, then
                    // detaches, so the grid keeps its first contents.
                    databaseReference.removeEventListener(this);
                }

                // Cleared after either branch, so only the first snapshot builds the grid.
                onFirstFb = false;
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A failed read only prints the message; the views keep their loading state and
                // mAlbumCount stays -1.
                System.out.println("The read failed: " + databaseError.getMessage());
            }

        });
    }

    boolean onFirstFb = true;
    long mAlbumCount = -1;
    boolean isOwner;
    DatabaseReference albumReference;
    ValueEventListener albumListener;

    /**
     * The album listener, if no second snapshot has removed it yet, goes with the views it fills.
     */
    @Override
    public void onDestroyView() {
        albumReference.removeEventListener(albumListener);
        super.onDestroyView();
    }

    /**
     * Each cell shows the album name and, when a cover URL is known, the cover loaded by Glide
     * from Firebase Storage under "PROD/".
     */
    private class MyAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<AlbumBean> items = new ArrayList<AlbumBean>();

        public MyAdapter(Context context, List<AlbumBean> items) {
            inflater = LayoutInflater.from(context);
            this.items = items;
            // The tile is appended to the caller's list, so albumBeanListSorted grows by one. The
            // tile has no storage URL, so its cell shows only its name.
            if(isOwner) {
                Bitmap bm =
                        BitmapFactory.decodeResource(context.getResources(), R.drawable.alb_ic_add_album);
                AlbumBean abean = new AlbumBean();
                abean.setName("+ Add new Album");
                abean.setImageCover(bm);
                this.items.add(abean);
            }
        }

        @Override
        public int getCount() {
            // Writing count here keeps the click handlers' idea of the last position in step with
            // the list size.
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

        @Override public View getView(int i, View view, ViewGroup viewGroup) {
            View v = view;
            ImageView picture;
            TextView name;

            // Child views are cached as tags keyed by their ids, so findViewById runs once per
            // inflated cell and recycled cells reuse them.
            if (v == null) {
                v = inflater.inflate(R.layout.alb_grid_item, viewGroup, false);
                v.setTag(R.id.picture, v.findViewById(R.id.picture));
                v.setTag(R.id.text, v.findViewById(R.id.text));
            }

            picture = (ImageView) v.getTag(R.id.picture);
            name = (TextView) v.getTag(R.id.text);

            AlbumBean item = (AlbumBean) getItem(i);
            String fbStorageUrl = item.getFbStorageCoverUrl();

            // No image load starts for an album without a cover URL.
            if(fbStorageUrl != null) {
                FirebaseStorage storage = FirebaseStorage.getInstance();

                // Cover image reference in Firebase Storage
                StorageReference fbGroupPhotoReference =
                        storage.getReference("PROD/").child(fbStorageUrl);
                Glide.with(getActivity().getApplicationContext())
                        .using(new FirebaseImageLoader())
                        .load(fbGroupPhotoReference)
                        .into(picture);
            }
            name.setMaxWidth(picture.getWidth());
            name.setText(item.getName());

            return v;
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
    private void changeGrid(int i) {
        gridView.setNumColumns(i);
    }

    public void toCreateAlbum() {

        AlbumSession.setCreateFromProfile(true);
        Intent album = new Intent(getActivity().getApplicationContext(), CreateNewAlbum.class);
        startActivity(album);
        getActivity().finish();
    }

    public void toPhotoCollectionOfAlbum() {
        Intent i = PhotosCollection.createIntent(getActivity());
        i.putExtra("userParam", currentUserId);
        startActivity(i);
        getActivity().finish();
    }

    private void backto() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // The navigator gets the result first; super sees it only when the navigator returns
        // false.
        if (!navigator.onGroupActivityResult(requestCode, resultCode, intent)) {
            super.onActivityResult(requestCode, resultCode, intent);
        }

    }

    /**
     * Reads the first five children of group_chat/<roomId>/group_member once. Each child's value
     * is a user id, passed on for a separate lookup.
     */
    public void retrieveMemberPreview(String roomId) {

        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference myRef = database.getReference("PROD/group_chat");

        Query oldItems = myRef.child(roomId).child("group_member").limitToFirst(5);

        oldItems.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                for (DataSnapshot itemSnapshot : snapshot.getChildren()) {
                    String userId = (String) itemSnapshot.getValue();
                    retrieveDetailMember(userId);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    /**
     * Reads PROD/users/<userId> once. Thumbnails are appended in the order these reads complete,
     * not in member order. Each call sets the same member-list click listener on the strip.
     */
    public void retrieveDetailMember(String userId) {

        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference myRef = database.getReference("PROD/users");

        Query oldItems = myRef.child(userId);

        mSelectedImagesContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), GroupChatMemberListActivity.class);
                getActivity().startActivity(intent);
            }
        });

        oldItems.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {

                User user = snapshot.getValue(User.class);
                // a member with no user record is not shown nor counted; nothing is shown once the
                // fragment has left its activity
                if (user == null || getActivity() == null) {
                    return;
                }

                // The thumbnail is inflated without a parent and added to the strip below.
                View imageHolder = LayoutInflater.from(getActivity())
                        .inflate(R.layout.member_thumb_preview, null);
                CircleImageView thumbnail = (CircleImageView) imageHolder.findViewById(R.id.profileIcon);


                Utils.loadImageElseUserAvatar(user.getName(), user.getImage(), user.getUid(), thumbnail,
                        getActivity());

                mSelectedImagesContainer.addView(imageHolder);

                memberCount++;
                // The label follows the number of loaded thumbnails, so the third member to load
                // sets "3 Member".
                member_count.setText(memberCount + " Member");
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

}
