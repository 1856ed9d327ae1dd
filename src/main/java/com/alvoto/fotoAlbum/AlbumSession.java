/*
 * Keeps album-browsing state for the whole process in static fields, so one activity can set the
 * current album, the selected photo, the pending comment text or the owner flag, and a later
 * activity can read it. Every accessor is a plain read or write with no copying or locking, so the
 * last writer wins and a value lasts until it is overwritten. The Firebase-configured flag is the
 * one exception: both of its methods go through an AlbumSessionDao built on the stored Context, so
 * setContext must be called before either of them.
 */
package com.alvoto.fotoAlbum;

import android.content.Context;
import android.graphics.Bitmap;

import com.alvoto.bean.PhotoBean;
import com.alvoto.db.AlbumSessionDao;

import java.util.ArrayList;
import java.util.List;

public class AlbumSession {

    private static String currentAlbumId;
    private static String currentAlbumName;
    private static String currentUserId;
    private static Context context;
    private static Bitmap currentAlbumCoverImg;
    /**
     * Starts as an empty list, so getPhotoBeanList returns a usable list before anything is set;
     * it is null only if a caller passes null to the setter. photoBigRefList below starts the same
     * way.
     */
    private static List<PhotoBean> photoBeanList = new ArrayList<>();
    private static String fbPath;
    private static PhotoBean currentPhotoBean;
    private static String commentText = null;
    private static boolean owner;
    private static boolean firebaseAlreadyConfigured;
    private static String cKey;
    private static boolean createFromProfile;
    private static List<String> photoBigRefList= new ArrayList<>();
    /**
     * Unlike the two lists above, this one has no initializer, so getPhotoKeyList returns null
     * until setPhotoKeyList is called.
     */
    private static List<String> photoKeyList;
    private static String coverFBStorageURL;
    private static boolean uploadProfilePhoto;

    public static String getCurrentAlbumId() {
        return currentAlbumId;
    }

    public static void setCurrentAlbumId(String currentAlbumId) {
        AlbumSession.currentAlbumId = currentAlbumId;
    }

    public static String getCurrentAlbumName() {
        return currentAlbumName;
    }

    public static void setCurrentAlbumName(String currentAlbumName) {
        AlbumSession.currentAlbumName = currentAlbumName;
    }

    public static Bitmap getCurrentAlbumCoverImg() {
        return currentAlbumCoverImg;
    }

    public static void setCurrentAlbumCoverImg(Bitmap currentAlbumCoverImg) {
        AlbumSession.currentAlbumCoverImg = currentAlbumCoverImg;
    }

    /**
     * Hands out the shared list itself, so any caller that adds or removes items changes what
     * every other reader sees.
     */
    public static List<PhotoBean> getPhotoBeanList() {
        return photoBeanList;
    }

    public static void setPhotoBeanList(List<PhotoBean> photoBeanList) {
        AlbumSession.photoBeanList = photoBeanList;
    }

    public static String getFbPath() {
        return fbPath;
    }

    public static void setFbPath(String fbPath) {
        AlbumSession.fbPath = fbPath;
    }

    public static PhotoBean getCurrentPhotoBean() {
        return currentPhotoBean;
    }

    public static void setCurrentPhotoBean(PhotoBean currentPhotoBean) {
        AlbumSession.currentPhotoBean = currentPhotoBean;
    }

    public static String getCommentText() {
        return commentText;
    }

    public static void setCommentText(String commentText) {
        AlbumSession.commentText = commentText;
    }

    public static boolean isOwner() {
        return owner;
    }

    public static void setOwner(boolean owner) {
        AlbumSession.owner = owner;
    }

    public static String getCurrentUserId() {
        return currentUserId;
    }

    public static void setCurrentUserId(String currentUserId) {
        AlbumSession.currentUserId = currentUserId;
    }

    /**
     * Builds a new DAO on the stored context on each call and asks it for the flag, so the answer
     * comes from the DAO's storage rather than from a field here; the context must already have
     * been set through setContext.
     */
    public static boolean isFirebaseAlreadyConfigured() {
        AlbumSessionDao albumSessionDao = new AlbumSessionDao(context);
        return albumSessionDao.isFirebaseAlreadyConfigured();
    }

    /**
     * Takes no argument: it can only record the configured state through the DAO insert, and
     * nothing in this class clears it again.
     */
    public static void setFirebaseAlreadyConfigured() {
        AlbumSessionDao albumSessionDao = new AlbumSessionDao(context);
        albumSessionDao.insertFirebaseConfigured();
    }

    public static String getcKey() {
        return cKey;
    }

    public static void setcKey(String cKey) {
        AlbumSession.cKey = cKey;
    }

    public static boolean isCreateFromProfile() {
        return createFromProfile;
    }

    public static void setCreateFromProfile(boolean createFromProfile) {
        AlbumSession.createFromProfile = createFromProfile;
    }

    public static List<String> getPhotoBigRefList() {
        return photoBigRefList;
    }

    public static void setPhotoBigRefList(List<String> photoBigRefList) {
        AlbumSession.photoBigRefList = photoBigRefList;
    }

    public static Context getContext() {
        return context;
    }

    /**
     * The Context is kept in a static field for the life of the process, and both DAO-backed
     * methods above use it.
     */
    public static void setContext(Context context1) {
        context = context1;
    }

    public static List<String> getPhotoKeyList() {
        return photoKeyList;
    }

    public static void setPhotoKeyList(List<String> photoKeyList) {
        AlbumSession.photoKeyList = photoKeyList;
    }

    public static String getCoverFBStorageURL() {
        return coverFBStorageURL;
    }

    public static void setCoverFBStorageURL(String coverFBStorageURL) {
        AlbumSession.coverFBStorageURL = coverFBStorageURL;
    }

    public static boolean isUploadProfilePhoto() {
        return uploadProfilePhoto;
    }

    public static void setUploadProfilePhoto(boolean uploadProfilePhoto) {
        AlbumSession.uploadProfilePhoto = uploadProfilePhoto;
    }
}
