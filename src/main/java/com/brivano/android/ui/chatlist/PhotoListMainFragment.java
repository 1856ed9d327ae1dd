/*
 * Builds a grid of recently uploaded photos from the user's synced phone contacts. onCreateView
 * wires the grid to an adapter over a list and registers that list with AlbumSession, then starts
 * one single-value Firebase Realtime Database read per contact. Each record that comes back is
 * turned into a PhotoBean by retrievePhotosFromFirebase and appended to the list, and the grid is
 * refreshed. The adapter loads every thumbnail from Firebase Storage through Glide. Tapping a cell
 * hands that bean's paths and owner details to PhotoCommentView.
 */
package com.brivano.android.ui.chatlist;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.brivano.android.model.NewlyUploadedPhotos;
import com.brivano.android.ui.contact.PhoneContactModel;
import com.brivano.android.ui.contact.PhoneContactUtil;
import com.brivano.android.ui.helper.image.PlayGifView;
import com.alvoto.bean.PhotoBean;
import com.alvoto.fotoAlbum.AlbumSession;
import com.alvoto.fotoAlbum.PhotoCommentView;

import java.util.ArrayList;
import java.util.List;

public class PhotoListMainFragment extends Fragment {
    TextView addphoto, propertiesAlbum;
    LinearLayout grid_layout;
    FrameLayout showCover;
    GridView photoList;
    MyAdapter myAdapter;
    /**
     * Backing list that the adapter, the click handler and AlbumSession all work from; retrieved
     * photos are appended in the order the reads complete, across all contacts.
     */
    List<PhotoBean> photoBeanList;
    String mUid;
    List<PhoneContactModel> phoneContactModelList;
    static String TAG="leksi";
    PlayGifView loading_album;
    TextView loading_album_text;
    TextView listPhoto_txtTitleAlbumOut, titleAlbumLarge, titleAlbumSmall, userName;
    boolean isOwner = true;
    String coverPhotoId = null;
    boolean onFirstFb = true;
    /**
     * count is overwritten by the adapter's getCount on every call, so it holds the last size the
     * grid asked for.
     */
    int count=0, columns = 3;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_photo_list_main, container, false);
        photoList = (GridView) rootView.findViewById(R.id.listPhoto_gridView);
        loading_album_text = (TextView) rootView.findViewById(R.id.loading_album_text);
        grid_layout = (LinearLayout) rootView.findViewById(R.id.grid_layout);
        // The list must exist before the adapter is built, because the adapter keeps this same
        // instance, and later appends show up only after notifyDataSetChanged.
        photoBeanList = new ArrayList<>();
        myAdapter = new MyAdapter(getActivity().getApplicationContext(), photoBeanList);
        photoList.setAdapter(myAdapter);
        myAdapter.notifyDataSetChanged();
        AlbumSession.setPhotoBeanList(photoBeanList);

        // mUid has to be set before the loop, because retrieveUserPhotos compares each contact id
        // against it.
        mUid = AccountSession.getAccount(getActivity().getApplicationContext()).getAccountId();
        phoneContactModelList = PhoneContactUtil.getAllPhoneContactArraySynched(getActivity());

        // Each contact starts its own asynchronous read, so the grid fills in whatever order the
        // reads finish.
        for(PhoneContactModel pcm : phoneContactModelList){
            String userId = pcm.getUid();
            retrieveUserPhotos(userId);
        }

        return rootView;
    }


    /**
     * Builds two storage paths that differ only in the size folder and makes no network call
     * itself. For example, user u1, album a1 named Trip and photo p9 give
     * album/album_photo_small/user/u1/albums/a1/Trip/photos/p9 plus the same path under
     * album_photo_big.
     */
    public void retrievePhotosFromFirebase(String albumId, String albumName, String userId, String fullname,
                                                 String photoId, String image){
        String fbStoragePathSmall = "album/album_photo_small/" + "user/" + userId +
                "/albums/" + albumId + "/" + albumName + "/photos/" + photoId;
        String fbStoragePathBig = "album/album_photo_big/" + "user/" + userId +
                "/albums/" + albumId + "/" + albumName + "/photos/" + photoId;
        PhotoBean photoBean = new PhotoBean();
        photoBean.setFbStoragePathSmall(fbStoragePathSmall);
        photoBean.setFbStoragePathBig(fbStoragePathBig);
        photoBean.setPhotoId(photoId);
        photoBean.setOwnerId(userId);
        photoBean.setOwnerName(fullname);
        photoBean.setAlbumId(albumId);
        photoBean.setAlbumName(albumName);
        photoBean.setProfileImage(image);
        photoBeanList.add(photoBean);
        myAdapter.notifyDataSetChanged();
        // The listener is set again for every appended photo, and each one replaces the last; it
        // looks up the bean by position only when a tap happens, so it always matches the tapped
        // cell.
        photoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                PhotoBean photoBean = photoBeanList.get(position);
                AlbumSession.setCurrentPhotoBean(photoBean);
                goToCommentPhoto(photoBean.getFbStoragePathBig(),photoBean.getFbStoragePathSmall(), photoBean.getAlbumId(),
                        photoBean.getAlbumName(), photoBean.getOwnerId(), photoBean.getOwnerName(), photoBean.getProfileImage());
            }
        });

    }

    /**
     * Ids equal to the signed-in account, ignoring case, are skipped, so the user's own uploads
     * are never fetched; the rest read PROD/newly_uploaded/user/<uid>/photos once.
     */
    public void retrieveUserPhotos(String uid){
        if(!uid.equalsIgnoreCase(mUid)) {
            DatabaseReference groupRef = FirebaseDatabase.getInstance().getReference("PROD/newly_uploaded/user");
            Query oldItems = groupRef.child(uid).child("photos");
            oldItems.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    // Each child is one photo record, and the owner id comes from the queried uid
                    // rather than from the record. If no contact returns any children, the loading
                    // text stays visible and the grid stays hidden.
                    for (DataSnapshot itemSnapshot : snapshot.getChildren()) {
                        NewlyUploadedPhotos newlyUploadedPhotos = itemSnapshot.getValue(NewlyUploadedPhotos.class);
                        String albumId = newlyUploadedPhotos.getAlbum_id();
                        String albumName = newlyUploadedPhotos.getAlbum();
                        String photoId = newlyUploadedPhotos.getPhoto_id();
                        String userId = uid;
                        String image = newlyUploadedPhotos.getImage();
                        String fullname = newlyUploadedPhotos.getName();
                        retrievePhotosFromFirebase(albumId, albumName, userId, fullname, photoId,image);
                        loading_album_text.setVisibility(View.INVISIBLE);
                        grid_layout.setVisibility(View.VISIBLE);
                    }
                }
                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }
    }
    /**
     * The Url parameters receive storage paths; pictureUris joins the small path, then the literal
     * separator, then the big path, so the receiver must split on that token in that order.
     */
    public void goToCommentPhoto(String fbStorageUrlBig, String fbStorageUrlSmall, String albumId, String albumName, String uid, String fullname, String profileImage){
        Intent intent = new Intent(getContext(), PhotoCommentView.class);
        Bundle bundle = new Bundle();
        bundle.putString("profileImage",profileImage);
        bundle.putString("pictureUris", fbStorageUrlSmall+ "_PURIBSSEP_" + fbStorageUrlBig);
        bundle.putString("albumId", albumId);
        bundle.putString("albumName", albumName);
        bundle.putString("uid",uid);
        bundle.putString("fullname",fullname);
        intent.putExtras(bundle);
        getActivity().startActivity(intent);
    }

    /**
     * Adapter over the fragment's shared photo list; it reads the list live, with no copy.
     */
    private class MyAdapter extends BaseAdapter {
        List<PhotoBean> items;
        private LayoutInflater inflater;
        Context context;
        public MyAdapter(Context context, List<PhotoBean>items){
            inflater= LayoutInflater.from(context);
            this.items=items;
            this.context=context;
        }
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
            return items.get(position).getPhotoIdNum();
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            View v=view;
            ImageView picture;

            // A row is inflated only when there is no recycled view; the ImageView is cached as a
            // tag keyed by R.id.picture, so recycled rows skip findViewById.
            if(v==null){
                v=inflater.inflate(R.layout.alb_grid_item_no_title,viewGroup,false);
                v.setTag(R.id.picture,v.findViewById(R.id.picture));

            }
            picture=(ImageView)v.getTag(R.id.picture);
            PhotoBean item = (PhotoBean)getItem(position);
            // The bean's bitmap is shown first, then Glide loads the small image from the PROD/
            // storage root plus the small path into the same view.
            picture.setImageBitmap(item.getPhotoBitmap());
            String fbStoragePathSmal = item.getFbStoragePathSmall();
            StorageReference ref = FirebaseStorage.getInstance().getReference("PROD/").child(fbStoragePathSmal);
            Glide.with(context)
                    .using(new FirebaseImageLoader())
                    .load(ref)
                    .into(picture);

            return v;
        }
    }

}
