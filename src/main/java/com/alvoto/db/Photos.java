/*
 * Carries one row of the photos table in DataBaseHandler: a text id, the id of its album, a name
 * and image bytes. Fields are package-private, so addPhotos reads them directly.
 */
package com.alvoto.db;

public class Photos {
    String _id;
    String _albumId;
    String _name;
    byte[] _image;

    public Photos() {
    }

    public Photos(String keyId, String keyIdAlbum, String name, byte[] image) {
        this._id = keyId;
        this._albumId = keyIdAlbum;
        this._name = name;
        this._image = image;
    }

    /**
     * Leaves the id null; updatePhotos and deletePhotos would then match rows by the text "null".
     */
    public Photos(String keyIdAlbum, String name, byte[] image) {
        this._albumId = keyIdAlbum;
        this._name = name;
        this._image = image;
    }

    /**
     * Sets only the id, which is enough for deletePhotos.
     */
    public Photos(String keyId) {
        this._id = keyId;
    }


    public String getID() {
        return this._id;
    }

    public void setID(String keyId) {
        this._id = keyId;
    }

    public String getName() {
        return this._name;
    }

    public void setName(String name) {
        this._name = name;
    }

    public byte[] getImage() {
        return this._image;
    }

    public void setImage(byte[] image) {
        this._image = image;
    }

    /**
     * The album id links this photo to an album row; getAllPhotos(String) selects on it.
     */
    public String getAlbumId() {
        return _albumId;
    }

    public void setAlbumId(String albumId) {
        this._albumId = albumId;
    }
}
