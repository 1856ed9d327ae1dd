/*
 * Stores notification messages in a single SQLite table and reads them back newest first. The
 * helper creates the table on first open and, on a version change, drops and recreates it,
 * discarding stored rows. Each write or query method opens the writable database, runs one
 * statement and closes it, so calls can be made independently. A separate comparator helper sorts
 * conversation messages by timestamp in descending order.
 */
package com.brivano.android.mvc.background_startup.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.brivano.android.mvc.conversation.data_model.Message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * This will handle the sqlite database notification data manipulation
 */
public class NotificationDao extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 1;

    private static final String DATABASE_NAME = "notificationDB";

    // Table names
    private static final String TABLE_NOTIFICATION = "NOTIFICATION";


    private static final String ID = "ID";
    private static final String MESSAGE = "MESSAGE";
    private static final String TYPE = "TYPE";
    private static final String TIMESTAMP = "TIMESTAMP";


    /**
     * IF NOT EXISTS lets onCreate, onUpgrade and createTable all run this statement without
     * failing when the table is already present.
     */
    private static final String CREATE_TABLE_NOTIFICATION = "CREATE TABLE IF NOT EXISTS NOTIFICATION( ID  INTEGER PRIMARY KEY AUTOINCREMENT ,MESSAGE TEXT , TYPE TEXT , TIMESTAMP NUMBER"+" )";

    private String TAG = "leksi";

    public NotificationDao(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);


    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        db.execSQL(CREATE_TABLE_NOTIFICATION);

    }

    public void removeTable(){
        getWritableDatabase().execSQL("DROP TABLE NOTIFICATION");
    }
    public void createTable(){
        getWritableDatabase().execSQL(CREATE_TABLE_NOTIFICATION);
    }
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // on upgrade drop older tables
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NOTIFICATION);



        // create new tables
        onCreate(db);
    }

    /**
     * TYPE has TEXT affinity, so the int is stored as text, and getMessages reads it back with
     * getInt, which converts it. Values are bound through placeholders, and an SQLite failure is
     * printed and not rethrown.
     */
    public void insertNotification( String message, int type,long serverTimestamp){
        SQLiteDatabase db = this.getWritableDatabase();
        try{
            db.execSQL("INSERT INTO " + TABLE_NOTIFICATION + " ( MESSAGE,TYPE,TIMESTAMP) values (?,?,? ) ",
                    new Object[]{message, type, serverTimestamp});
            db.close();

        } catch (SQLiteException sle) {
            sle.printStackTrace();
        }
    }

    public void deleteNotification(){
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL ("DELETE FROM "+TABLE_NOTIFICATION);
        db.close();
    }


    /**
     * Returns only the message and type, newest TIMESTAMP first; an empty table yields an empty
     * list, never null.
     */
    public List<NotificationMessage> getMessages(){
        SQLiteDatabase db = this.getWritableDatabase();
        List<NotificationMessage> messageList = new ArrayList<>();
        Cursor c = db.rawQuery("SELECT  MESSAGE,TYPE  FROM " + TABLE_NOTIFICATION + " ORDER BY TIMESTAMP DESC ", null);
        while ( c.moveToNext() ) {
            NotificationMessage notificationMessage = new NotificationMessage();
            notificationMessage.setMessage(c.getString(0));
            notificationMessage.setType(c.getInt(1));
            messageList.add(notificationMessage);
        }
        c.close();
        db.close();
        return messageList;
    }

    /**
     * True when at least one row has exactly this TIMESTAMP: with rows at 100 and 200, an argument
     * of 200 gives true and 150 gives false.
     */
    public boolean isExist(long timestamp){
        boolean isExist=false;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor c = db.rawQuery("SELECT  MESSAGE  FROM " + TABLE_NOTIFICATION + " WHERE  TIMESTAMP="+timestamp, null);
        while ( c.moveToNext() ) {
           isExist=true;
        }
        c.close();
        db.close();
        return isExist;
    }

    public void sortedByDate(List<Message> messageList) {
        Collections.sort(messageList, byDate());
    }

    /**
     * Compares o2 to o1, reversing natural order, so timestamps 5 and 9 sort as 9 then 5;
     * sortedByDate applies it in place to the caller's list.
     */
    private static Comparator<? super Message> byDate() {
        return new Comparator<Message>() {
            @Override
            public int compare(Message o1, Message o2) {
                return o2.getTimestamp().compareTo(o1.getTimestamp());
            }
        };
    }
}
