/*
 * Plain holder for one album: a text id, name, cover URL, the cover bitmap once a caller sets it,
 * and an owner flag, with no checks, so strings stay null until set. getType is the only logic,
 * the MediaImage hook that tells this kind apart from others sharing that interface.
 */
package com.alvoto.bean;

import android.graphics.Bitmap;

import com.brivano.android.mvc.Constants;

/**
 * An album in a profile's album grid; the album twin of PhotoBean.
 */
public class AlbumBean implements MediaImage {
    private String id;
    private int idNum;
    private String name;
    private String fbStorageCoverUrl;
    /**
     * Nothing links this bitmap to fbStorageCoverUrl; callers keep the two in step.
     */
    private Bitmap imageCover;
    private boolean owner;

    /**
     * Always 0 for every instance (PhotoBean gives 1).
     */
    @Override
    public int getType() {
        return Constants.TYPE_ALBUM;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getIdNum() {
        return idNum;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFbStorageCoverUrl() {
        return fbStorageCoverUrl;
    }

    public void setFbStorageCoverUrl(String fbStorageCoverUrl) {
        this.fbStorageCoverUrl = fbStorageCoverUrl;
    }

    public Bitmap getImageCover() {
        return imageCover;
    }

    public void setImageCover(Bitmap imageCover) {
        this.imageCover = imageCover;
    }

    public boolean isOwner() {
        return owner;
    }

    public void setOwner(boolean owner) {
        this.owner = owner;
    }
}
