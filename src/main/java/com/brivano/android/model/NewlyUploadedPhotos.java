/*
 * Data holder for one newly uploaded photo record: who uploaded it, which album and photo, an
 * image string and a server time. Fields carry no checks, so any may be null, or 0 for
 * server_timestamp, until set.
 */
package com.brivano.android.model;

/**
 * Firebase record at PROD/newly_uploaded/user/&lt;uid&gt;/photos/&lt;key&gt; (and the group twin under
 * group/&lt;guid&gt;). Getter names give the keys.
 */
public class NewlyUploadedPhotos {

    private String guid;
    private String uid;
    private String name;
    private String album_id;
    private String album;
    private String photo_id;
    private String image;
    /**
     * A primitive long, so an absent value reads as 0 rather than null.
     */
    private long server_timestamp;

    /**
     * Firebase's getValue(Class) needs a public no-argument constructor to create the object
     * before filling it through the setters.
     */
    public NewlyUploadedPhotos() {
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAlbum_id() {
        return album_id;
    }

    public void setAlbum_id(String album_id) {
        this.album_id = album_id;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getPhoto_id() {
        return photo_id;
    }

    public void setPhoto_id(String photo_id) {
        this.photo_id = photo_id;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public long getServer_timestamp() {
        return server_timestamp;
    }

    public void setServer_timestamp(long server_timestamp) {
        this.server_timestamp = server_timestamp;
    }
}
