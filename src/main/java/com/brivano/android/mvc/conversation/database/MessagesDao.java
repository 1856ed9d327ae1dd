/*
 * Every read and write method opens the writable database, runs one statement and closes it again,
 * so calls are independent and a fresh MessagesDao per call, as FirebaseConversationDatabase uses,
 * works. The timestamp and last-seen tables are append-only logs: inserts add rows, reads take the
 * newest by ROWID, and the delete methods clear them. Message rows are filtered by sender and
 * destination, and several methods treat "<sender>_<destination>" as a conversation id, so
 * direction matters there.
 */
package com.brivano.android.mvc.conversation.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.brivano.android.mvc.conversation.data_model.Message;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Local store of 1:1 messages, of the last server time read from PROD/server_timestamp, and of
 * the last-seen server time per notification id.
 */
public class MessagesDao extends SQLiteOpenHelper {

    /**
     * Raising this runs onUpgrade, which drops all three tables and their data.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String DATABASE_NAME = "messagesDB";

    // Table names
    private static final String TABLE_MESSAGE = "MESSAGE";
    /**
     * One column; getServerTimestamp reads the newest row.
     */
    private static final String TABLE_SERVER_TIMESTAMP = "SERVER_TIMESTAMP";
    /**
     * Several rows may exist per id; the newest by ROWID wins.
     */
    private static final String TABLE_LAST_SEEN_NOTIFICATION = "LAST_SEEN_NOTIFICATION";

    /**
     * MESSAGE_KEY is "&lt;sender&gt;_&lt;destination&gt;_&lt;timestamp&gt;", the key the receiver checks
     * before inserting.
     */
    private static final String CREATE_TABLE_MESSAGE = "CREATE TABLE IF NOT EXISTS " + TABLE_MESSAGE
            + "( ID INTEGER PRIMARY KEY AUTOINCREMENT, MESSAGE_KEY TEXT, SENDER TEXT, DESTINATION TEXT,"
            + " MESSAGE TEXT, TIMESTAMP TEXT, TIMESTAMP_DESK TEXT, SERVER_TIMESTAMP NUMBER, MESSAGE_TYPE TEXT,"
            + " MESSAGE_STATUS TEXT, PICTURE_SIZE INTEGER, PICTURE_URIS TEXT, ALBUM_ID TEXT, ALBUM_NAME TEXT,"
            + " ALBUM_OWNER_ID TEXT, ALBUM_OWNER_FULLNAME TEXT, IMAGE TEXT, USER_FULLNAME TEXT )";
    private static final String CREATE_TABLE_SERVER_TIMESTAMP = "CREATE TABLE IF NOT EXISTS " + TABLE_SERVER_TIMESTAMP
            + "( SERVER_TIMESTAMP NUMBER )";
    private static final String CREATE_TABLE_LAST_SEEN_NOTIFICATION = "CREATE TABLE IF NOT EXISTS " + TABLE_LAST_SEEN_NOTIFICATION
            + "( NOTIFICATION_ID TEXT, LAST_SEEN NUMBER )";

    public MessagesDao(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper calls this only when the database file is first created.
        db.execSQL(CREATE_TABLE_MESSAGE);
        db.execSQL(CREATE_TABLE_SERVER_TIMESTAMP);
        db.execSQL(CREATE_TABLE_LAST_SEEN_NOTIFICATION);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // No migration: an upgrade loses all stored messages, timestamps and last-seen rows before
        // onCreate rebuilds empty tables.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_MESSAGE);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SERVER_TIMESTAMP);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_LAST_SEEN_NOTIFICATION);
        onCreate(db);
    }

    public void insertMessage(Message message) {
        ContentValues values = new ContentValues();
        // Example: sender u1, destination u2 and timestamp 42 give u1_u2_42. The column has no
        // unique constraint, so this method inserts duplicates too; callers check isMessageExist
        // first.
        values.put("MESSAGE_KEY", message.getSender() + "_" + message.getDestination() + "_" + message.getTimestamp());
        values.put("SENDER", message.getSender());
        values.put("DESTINATION", message.getDestination());
        values.put("MESSAGE", message.getMessage());
        values.put("TIMESTAMP", message.getTimestamp());
        values.put("TIMESTAMP_DESK", message.getTimestampDesk());
        // Stored as a number so getLastMessageUserList can sort on it numerically.
        values.put("SERVER_TIMESTAMP", message.getServer_timestamp());
        values.put("MESSAGE_TYPE", message.getMessageType());
        values.put("MESSAGE_STATUS", message.getMessageStatus());
        values.put("PICTURE_SIZE", message.getPictureSize());
        values.put("PICTURE_URIS", message.getPictureUris());
        values.put("ALBUM_ID", message.getAlbumId());
        values.put("ALBUM_NAME", message.getAlbumName());
        values.put("ALBUM_OWNER_ID", message.getAlbumOwnerId());
        values.put("ALBUM_OWNER_FULLNAME", message.getAlbumOwnerFullname());
        values.put("IMAGE", message.getImage());
        values.put("USER_FULLNAME", message.getUserFullname());
        SQLiteDatabase db = this.getWritableDatabase();
        db.insert(TABLE_MESSAGE, null, values);
        db.close();
    }

    public boolean isMessageExist(String messageKey) {
        SQLiteDatabase db = this.getWritableDatabase();
        // String.valueOf turns a null key into the text null, so a null lookup searches for that
        // string instead of failing to bind.
        Cursor c = db.rawQuery("SELECT ID FROM " + TABLE_MESSAGE + " WHERE MESSAGE_KEY=?", new String[]{String.valueOf(messageKey)});
        // True when at least one row matches.
        boolean isExist = c.moveToNext();
        c.close();
        db.close();
        return isExist;
    }

    /**
     * Sets the status of every message sent from sender to destination.
     */
    public void updateMessageStatus(String sender, String destination, String status) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Only one direction: messages from destination back to sender keep their status.
        db.execSQL("UPDATE " + TABLE_MESSAGE + " SET MESSAGE_STATUS=? WHERE SENDER=? AND DESTINATION=?",
                new Object[]{status, sender, destination});
        db.close();
    }

    public void deleteMessageBySenderDestination(String sender, String destination) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Removes one direction only; calling it with the arguments swapped clears the other.
        db.execSQL("DELETE FROM " + TABLE_MESSAGE + " WHERE SENDER=? AND DESTINATION=?", new Object[]{sender, destination});
        db.close();
    }

    public void insertServerTimestamp(Long serverTimestamp) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Appends; older rows stay until deleteServerTimestamp.
        db.execSQL("INSERT INTO " + TABLE_SERVER_TIMESTAMP + " (SERVER_TIMESTAMP) VALUES (?)", new Object[]{serverTimestamp});
        db.close();
    }

    public void deleteServerTimestamp() {
        SQLiteDatabase db = this.getWritableDatabase();
        // Clears every row; getServerTimestamp then returns 0.
        db.execSQL("DELETE FROM " + TABLE_SERVER_TIMESTAMP);
        db.close();
    }

    /**
     * The last stored server time, or 0 when none is stored.
     */
    public long getServerTimestamp() {
        SQLiteDatabase db = this.getWritableDatabase();
        // Newest inserted row wins: after inserts of 100 then 250, this reads 250 whatever the
        // values' order.
        Cursor c = db.rawQuery("SELECT SERVER_TIMESTAMP FROM " + TABLE_SERVER_TIMESTAMP + " ORDER BY ROWID DESC LIMIT 1", null);
        // An empty table gives 0, so callers cannot tell no stored time from time 0.
        long serverTimestamp = c.moveToNext() ? c.getLong(0) : 0;
        c.close();
        db.close();
        return serverTimestamp;
    }

    public void insertLastSeenNotification(String notificationId, Long lastSeen) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Appends rather than replaces; deleting the id first keeps one row per id.
        db.execSQL("INSERT INTO " + TABLE_LAST_SEEN_NOTIFICATION + " (NOTIFICATION_ID, LAST_SEEN) VALUES (?,?)",
                new Object[]{notificationId, lastSeen});
        db.close();
    }

    public void deleteLastSeenNotification(String notificationId) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Removes every row for the id, not only the newest.
        db.execSQL("DELETE FROM " + TABLE_LAST_SEEN_NOTIFICATION + " WHERE NOTIFICATION_ID=?", new Object[]{notificationId});
        db.close();
    }

    /**
     * The last-seen server time stored for this id, or 0 when none is stored; never null.
     */
    public Long getLastSeenNotification(String notificationId) {
        SQLiteDatabase db = this.getWritableDatabase();
        // A null id becomes the text null, as in isMessageExist.
        Cursor c = db.rawQuery("SELECT LAST_SEEN FROM " + TABLE_LAST_SEEN_NOTIFICATION + " WHERE NOTIFICATION_ID=? ORDER BY ROWID DESC LIMIT 1",
                new String[]{String.valueOf(notificationId)});
        long lastSeen = c.moveToNext() ? c.getLong(0) : 0;
        c.close();
        db.close();
        return lastSeen;
    }

    /**
     * The newest message of each conversation of self, newest conversation first.
     */
    public List<Message> getLastMessageUserList(String self) {
        SQLiteDatabase db = this.getWritableDatabase();
        List<Message> messages = new ArrayList<>();
        Set<String> others = new HashSet<>();
        // Newest server time first, with the higher ID breaking ties, so the first row met for
        // each companion is its newest message.
        Cursor c = db.rawQuery("SELECT SENDER, DESTINATION, MESSAGE, TIMESTAMP, MESSAGE_TYPE FROM " + TABLE_MESSAGE
                        + " WHERE SENDER=? OR DESTINATION=? ORDER BY SERVER_TIMESTAMP DESC, ID DESC",
                new String[]{String.valueOf(self), String.valueOf(self)});
        while (c.moveToNext()) {
            // The companion is the destination when self sent the row, otherwise the sender; a
            // message to oneself gives self.
            String other = self.equals(c.getString(0)) ? c.getString(1) : c.getString(0);
            // Set.add returns false for a companion already seen, so later, older rows are
            // skipped. Example: for self u1, rows u1 to u2 at 300, u2 to u1 at 200 and u3 to u1 at
            // 100 yield the messages at 300 and 100.
            if (others.add(other)) {
                // Only sender, destination, text, timestamp and type are filled; other fields keep
                // their defaults.
                Message message = new Message(c.getString(0), c.getString(1), c.getString(2), c.getString(4));
                message.setTimestamp(c.getString(3));
                messages.add(message);
            }
        }
        c.close();
        db.close();
        return messages;
    }

    /**
     * Counts the unread messages of a conversation id "&lt;sender&gt;_&lt;destination&gt;".
     */
    public int getUnreadMessageCount(String messageId) {
        SQLiteDatabase db = this.getWritableDatabase();
        // The id is matched against SENDER || '_' || DESTINATION, so u2_u1 counts only messages
        // from u2 to u1. IS NULL is spelled out because NULL <> 'R' is not true in SQL, and unset
        // statuses must still count as unread.
        Cursor c = db.rawQuery("SELECT COUNT(*) FROM " + TABLE_MESSAGE + " WHERE SENDER || '_' || DESTINATION=?"
                + " AND (MESSAGE_STATUS IS NULL OR MESSAGE_STATUS<>'R')", new String[]{String.valueOf(messageId)});
        int count = c.moveToNext() ? c.getInt(0) : 0;
        c.close();
        db.close();
        return count;
    }

    /**
     * Marks every message of a conversation id "&lt;sender&gt;_&lt;destination&gt;" read.
     */
    public void resetUnreadMessageCount(String messageId) {
        SQLiteDatabase db = this.getWritableDatabase();
        // After this, getUnreadMessageCount returns 0 for the same id; the opposite direction is
        // untouched.
        db.execSQL("UPDATE " + TABLE_MESSAGE + " SET MESSAGE_STATUS='R' WHERE SENDER || '_' || DESTINATION=?",
                new Object[]{messageId});
        db.close();
    }

    /**
     * Messages between self and companion in both directions, oldest first, from the given row
     * offset.
     */
    public List<Message> getMessagesFor(String self, String companion, int limit, int offset) {
        SQLiteDatabase db = this.getWritableDatabase();
        // TIMESTAMP is a TEXT column, so rows sort by string comparison, with ID, the insert
        // order, breaking ties. Example: 30 rows with limit 12 and offset 18 return the 19th to
        // 30th; an offset past the end returns an empty list.
        Cursor c = db.rawQuery("SELECT * FROM " + TABLE_MESSAGE + " WHERE (SENDER=? AND DESTINATION=?) OR (SENDER=? AND DESTINATION=?)"
                        + " ORDER BY TIMESTAMP, ID LIMIT ? OFFSET ?",
                new String[]{self, companion, companion, self, String.valueOf(limit), String.valueOf(offset)});
        List<Message> messages = new ArrayList<>();
        while (c.moveToNext()) {
            Message message = new Message();
            message.setSender(c.getString(c.getColumnIndex("SENDER")));
            message.setDestination(c.getString(c.getColumnIndex("DESTINATION")));
            message.setMessage(c.getString(c.getColumnIndex("MESSAGE")));
            message.setTimestamp(c.getString(c.getColumnIndex("TIMESTAMP")));
            message.setTimestampDesk(c.getString(c.getColumnIndex("TIMESTAMP_DESK")));
            message.setServer_timestamp(c.getLong(c.getColumnIndex("SERVER_TIMESTAMP")));
            message.setMessageType(c.getString(c.getColumnIndex("MESSAGE_TYPE")));
            message.setMessageStatus(c.getString(c.getColumnIndex("MESSAGE_STATUS")));
            message.setPictureSize(c.getInt(c.getColumnIndex("PICTURE_SIZE")));
            message.setPictureUris(c.getString(c.getColumnIndex("PICTURE_URIS")));
            message.setAlbumId(c.getString(c.getColumnIndex("ALBUM_ID")));
            message.setAlbumName(c.getString(c.getColumnIndex("ALBUM_NAME")));
            message.setAlbumOwnerId(c.getString(c.getColumnIndex("ALBUM_OWNER_ID")));
            message.setAlbumOwnerFullname(c.getString(c.getColumnIndex("ALBUM_OWNER_FULLNAME")));
            message.setImage(c.getString(c.getColumnIndex("IMAGE")));
            message.setUserFullname(c.getString(c.getColumnIndex("USER_FULLNAME")));
            // The row ID is only known for messages read back from the table.
            message.setIdAuto(c.getInt(c.getColumnIndex("ID")));
            messages.add(message);
        }
        c.close();
        db.close();
        return messages;
    }

    public int getCountMessagesFor(String self, String companion) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Same filter as getMessagesFor, so count - 1 is the offset of its last row.
        Cursor c = db.rawQuery("SELECT COUNT(*) FROM " + TABLE_MESSAGE + " WHERE (SENDER=? AND DESTINATION=?) OR (SENDER=? AND DESTINATION=?)",
                new String[]{self, companion, companion, self});
        int count = c.moveToNext() ? c.getInt(0) : 0;
        c.close();
        db.close();
        return count;
    }
}
