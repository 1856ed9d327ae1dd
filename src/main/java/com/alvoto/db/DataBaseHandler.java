/*
 * Keeps albums and their photos in a local SQLite database with two tables, each keyed by a text
 * id, with photos pointing at their album through an album-id column that no constraint enforces.
 * Each method gets a database from the helper, runs one insert, query, update or delete, and
 * returns plain Album or Photos objects built from cursor rows. Album and photo methods touch only
 * their own table, so deleting an album leaves its photo rows behind.
 */
package com.alvoto.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class DataBaseHandler extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "Galleriadb";
    // Albums table name
    private static final String TABLE_ALBUM = "albums";
    // Albums table column names
    private static final String KEY_ID_ALBUM = "idAlbum";
    private static final String KEY_NAME_ALBUM = "nameAlbum";
    private static final String KEY_IMAGE_ALBUM = "imageAlbum";
    // Photos table name
    private static final String TABLE_PHOTO = "photos";
    // Photos table column names
    private static final String KEY_ID_PHOTO = "idPhoto";
    private static final String KEY_ID_ALBUM_PHOTO = "idAlbumPhoto";
    private static final String KEY_NAME_PHOTO = "namePhoto";
    private static final String KEY_IMAGE_PHOTOS = "imagePhoto";


    public DataBaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // getAllAlbum reads columns by position 0 to 2, so this column order must stay as it is.
        String CREATE_ALBUMS_TABLE = "CREATE TABLE " + TABLE_ALBUM + "(" + KEY_ID_ALBUM + " TEXT PRIMARY KEY," + KEY_NAME_ALBUM + " TEXT," + KEY_IMAGE_ALBUM + " BLOB" + ")";
        // getAllPhotos reads columns 0 to 3 by position: photo id, album id, name, image.
        String CREATE_PHOTOS_TABLE = "CREATE TABLE " + TABLE_PHOTO + "(" + KEY_ID_PHOTO + " TEXT PRIMARY KEY," + KEY_ID_ALBUM_PHOTO + " TEXT," + KEY_NAME_PHOTO + " TEXT," + KEY_IMAGE_PHOTOS + " BLOB" + ")";
        db.execSQL(CREATE_ALBUMS_TABLE);
        db.execSQL(CREATE_PHOTOS_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // drop table if exists
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ALBUM);
        // Both tables are dropped, so an upgrade discards all stored albums and photos before
        // onCreate rebuilds them empty.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PHOTO);
        // Create tables again
        onCreate(db);
    }

    //CRUD OPERATIONS - ALBUMS
    public void addAlbum(Album album) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        // Reads the package-private fields directly; a duplicate id makes insert return -1 rather
        // than throw, and that result is ignored here.
        values.put(KEY_ID_ALBUM, album._id);
        values.put(KEY_NAME_ALBUM, album._name);
        values.put(KEY_IMAGE_ALBUM, album._image);
        // Inserting Row
        db.insert(TABLE_ALBUM, null, values);
        db.close();
    }

    public Album getAlbum(String id) {
        Log.e("Log id === ", id);
        SQLiteDatabase db = this.getReadableDatabase();
        Log.e("Log id === ", id);
        String selectByID = "SELECT * FROM " + TABLE_ALBUM + " WHERE " + KEY_ID_ALBUM + " = ?";
        Log.e("Log select single id === ", selectByID);
        Cursor c = db.rawQuery(selectByID, new String[] {String.valueOf(id)});
        if (c != null) {
            // With no matching id the cursor has no row, so the getString calls below throw
            // instead of returning null.
            c.moveToFirst();
        }
        Album album = new Album();
        // Columns are found by name here, unlike getAllAlbum, which uses positions.
        album.setID(c.getString(c.getColumnIndex(KEY_ID_ALBUM)));
        album.setName(c.getString(c.getColumnIndex(KEY_NAME_ALBUM)));
        album.setImage(c.getBlob(c.getColumnIndex(KEY_IMAGE_ALBUM)));
        return album;
    }

    public List<Album> getAllAlbum() {
        List<Album> albumList = new ArrayList<Album>();
        String selectQuery = "SELECT  * FROM " + TABLE_ALBUM;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        // An empty table makes moveToFirst false, so an empty list is returned.
        if (cursor.moveToFirst()) {
            do {
                Album album = new Album();
                album.setID(cursor.getString(0));
                album.setName(cursor.getString(1));
                album.setImage(cursor.getBlob(2));
                albumList.add(album);
            } while (cursor.moveToNext());
        }
        db.close();
        return albumList;
    }

    public int updateAlbum(Album album) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_NAME_ALBUM, album.getName());
        values.put(KEY_IMAGE_ALBUM, album.getImage());
        // The id is only the match key and is not changed; the result is the number of rows
        // updated, 0 when no album has that id.
        return db.update(TABLE_ALBUM, values, KEY_ID_ALBUM + " = ?", new String[] {String.valueOf(album.getID())});
    }

    public void deleteAlbum(Album album) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Matches on id alone, so an Album built with just an id is enough to delete it.
        db.delete(TABLE_ALBUM, KEY_ID_ALBUM + " = ?", new String[] {String.valueOf(album.getID())});
        db.close();
    }

    public int getAlbumCount() {
        // Counts by loading every row and asking the cursor for its size.
        String countQuery = "SELECT  * FROM " + TABLE_ALBUM;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }
    //CRUD OPERATIONS - PHOTOS
    public void addPhotos(Photos photos) {
        // Writes the package-private fields of photos, including its album id, into one new row.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_ID_PHOTO, photos._id);
        values.put(KEY_ID_ALBUM_PHOTO, photos._albumId);
        values.put(KEY_NAME_PHOTO, photos._name);
        values.put(KEY_IMAGE_PHOTOS, photos._image);
        // Inserting Row
        long rowId = db.insert(TABLE_PHOTO, null, values);
        Log.e("Log id === ", rowId + "");
        db.close();
    }

    public Photos getPhoto(String id) {
        Log.e("Log id === ", id);
        SQLiteDatabase db = this.getReadableDatabase();
        Log.e("Log id === ", id);
        // The id is matched against the album column, not idPhoto, so this returns the first photo
        // row the cursor yields for that album.
        String selectByID = "SELECT * FROM " + TABLE_PHOTO + " WHERE " + KEY_ID_ALBUM_PHOTO + " = ?";
        Log.e("Log select single id === ", selectByID);
        Cursor c = db.rawQuery(selectByID, new String[] {String.valueOf(id)});
        if (c != null) {
            c.moveToFirst();
        }
        Photos photo = new Photos();
        // Each field is read by column name, so this mapping does not depend on column order.
        photo.setID(c.getString(c.getColumnIndex(KEY_ID_PHOTO)));
        photo.setAlbumId(c.getString(c.getColumnIndex(KEY_ID_ALBUM_PHOTO)));
        photo.setName(c.getString(c.getColumnIndex(KEY_NAME_PHOTO)));
        photo.setImage(c.getBlob(c.getColumnIndex(KEY_IMAGE_PHOTOS)));
        return photo;
    }

    public List<Photos> getAllPhotos() {
        List<Photos> photosList = new ArrayList<Photos>();
        String selectQuery = "SELECT  * FROM " + TABLE_PHOTO;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        // Builds one Photos per row in cursor order; an empty table yields an empty list.
        if (cursor.moveToFirst()) {
            do {
                Photos photos = new Photos();
                photos.setID(cursor.getString(0));
                photos.setAlbumId(cursor.getString(1));
                photos.setName(cursor.getString(2));
                photos.setImage(cursor.getBlob(3));
                photosList.add(photos);
            } while (cursor.moveToNext());
        }
        db.close();
        return photosList;
    }

    /**
     * Same row mapping as getAllPhotos, limited to rows whose album column equals id; an unknown
     * id gives an empty list.
     */
    public List<Photos> getAllPhotos(String id) {
        List<Photos> photosList = new ArrayList<>();
        String selectQuery = "SELECT * FROM " + TABLE_PHOTO + " WHERE " + KEY_ID_ALBUM_PHOTO + " = ?";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[] {String.valueOf(id)});
        if (cursor.moveToFirst()) {
            do {
                Photos photos = new Photos();
                photos.setID(cursor.getString(0));
                photos.setAlbumId(cursor.getString(1));
                photos.setName(cursor.getString(2));
                photos.setImage(cursor.getBlob(3));
                photosList.add(photos);
            } while (cursor.moveToNext());
        }
        db.close();
        return photosList;
    }

    public int updatePhotos(Photos photos) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        // The album column is rewritten too, so updating with a new album id moves the photo to
        // that album.
        values.put(KEY_ID_ALBUM_PHOTO, photos.getAlbumId());
        values.put(KEY_NAME_PHOTO, photos.getName());
        values.put(KEY_IMAGE_PHOTOS, photos.getImage());
        // Returns the number of rows changed, 0 when no photo has that id.
        return db.update(TABLE_PHOTO, values, KEY_ID_PHOTO + " = ?",  new String[] {String.valueOf(photos.getID())});
    }

    /**
     * Removes one photo row, matched by idPhoto.
     */
    public void deletePhotos(Photos photos) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_PHOTO, KEY_ID_PHOTO + " = ?", new String[] {String.valueOf(photos.getID())});
        db.close();
    }

    public int getPhotosCount() {
        String countQuery = "SELECT  * FROM " + TABLE_PHOTO;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }
}
