/*
 * Carries one row of the albums table in DataBaseHandler: a text id, a name and image bytes.
 * Fields are package-private, so addAlbum reads them directly; the name-and-image constructor
 * leaves the id null.
 */
package com.alvoto.db;

public class Album {
    String _id;
    String _name;
    byte[] _image;

    public Album() {
    }

    public Album(String keyId, String name, byte[] image) {
        _id = keyId;
        _name = name;
        _image = image;
    }

    public Album(String name, byte[] image) {
        _name = name;
        _image = image;
    }

    public Album(String keyId) {
        _id = keyId;
    }

    public String getID() {
        return _id;
    }

    public void setID(String keyId) {
        _id = keyId;
    }

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        _name = name;
    }

    public byte[] getImage() {
        return _image;
    }

    public void setImage(byte[] image) {
        _image = image;
    }
}
