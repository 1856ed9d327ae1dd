/*
 * Holds the data of one photo as plain mutable properties, with a getter and setter for each field
 * and no checks on the values set. It implements MediaImage so code holding the interface can
 * recognise it as a photo through getType. The fields are independent, and no setter updates any
 * other field.
 */
package com.alvoto.bean;

import android.graphics.Bitmap;

import com.brivano.android.mvc.Constants;

public class PhotoBean implements MediaImage {
    private String photoId;
    /**
     * Numeric id held apart from photoId; nothing here converts or syncs one into the other.
     */
    private int photoIdNum;
    private String photoName;
    /**
     * The text form and the Bitmap form of the image are separate fields, so setting one leaves
     * the other unchanged and the two can disagree.
     */
    private String base64;
    private Bitmap photoBitmap;
    /**
     * Small and big paths are stored separately; neither is derived from the other or from the
     * storage paths below.
     */
    private String fbPathSmall;
    private String fbPathBig;
    private String fbStoragePathSmall;
    private String fbStoragePathBig;
    /**
     * Album name and album id are kept side by side; nothing checks that they refer to the same
     * album.
     */
    private String albumName;
    private String albumId;
    private String ownerName;
    private String ownerId;
    private String profileImage;
    private String phoneNumber;

    @Override
    public int getType() {
        // Returns the same constant for every instance, whatever the fields hold, so callers
        // compare it with Constants.TYPE_PHOTO.
        return Constants.TYPE_PHOTO;
    }

    public String getPhotoId() {
        return photoId;
    }

    public void setPhotoId(String photoId) {
        this.photoId = photoId;
    }

    public int getPhotoIdNum() {
        return photoIdNum;
    }

    public void setPhotoIdNum(int photoIdNum) {
        this.photoIdNum = photoIdNum;
    }

    public String getPhotoName() {
        return photoName;
    }

    public void setPhotoName(String photoName) {
        this.photoName = photoName;
    }

    public String getBase64() {
        return base64;
    }

    public void setBase64(String base64) {
        this.base64 = base64;
    }

    public Bitmap getPhotoBitmap() {
        return photoBitmap;
    }

    public void setPhotoBitmap(Bitmap photoBitmap) {
        this.photoBitmap = photoBitmap;
    }

    public String getFbPathSmall() {
        return fbPathSmall;
    }

    public void setFbPathSmall(String fbPathSmall) {
        this.fbPathSmall = fbPathSmall;
    }

    public String getFbPathBig() {
        return fbPathBig;
    }

    public void setFbPathBig(String fbPathBig) {
        this.fbPathBig = fbPathBig;
    }

    public String getFbStoragePathSmall() {
        return fbStoragePathSmall;
    }

    public void setFbStoragePathSmall(String fbStoragePathSmall) {
        this.fbStoragePathSmall = fbStoragePathSmall;
    }

    public String getFbStoragePathBig() {
        return fbStoragePathBig;
    }

    public void setFbStoragePathBig(String fbStoragePathBig) {
        this.fbStoragePathBig = fbStoragePathBig;
    }

    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public String getAlbumId() {
        return albumId;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public String getProfileImage() {
        return profileImage;
    }

    public void setProfileImage(String profileImage) {
        this.profileImage = profileImage;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
