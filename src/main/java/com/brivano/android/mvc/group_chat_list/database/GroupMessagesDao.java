/*
 * SQLite helper over two tables: one row per stored group message, and one row per group with its
 * last known name and image. Each method opens the writable database, runs one statement and
 * closes it again, so calls stand alone. Messages are read in pages ordered by server time then
 * insertion id, the newest one per group is read for list rows, and the join of both tables lists
 * the groups that have messages and a kept name. Unread counts rely on MESSAGE_STATUS, which
 * resetUnreadMessageCount sets to 'R'.
 */
package com.brivano.android.mvc.group_chat_list.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.brivano.android.mvc.group_chat.data_model.Message;
import com.brivano.android.mvc.group_chat_list.data_model.GroupChatConversation;

import java.util.ArrayList;
import java.util.List;

/**
 * Local store of group messages, read back oldest first (by server time) in pages.
 */
public class GroupMessagesDao extends SQLiteOpenHelper {

    /**
     * Raising it makes onUpgrade drop and recreate the message table on the next open.
     */
    private static final int DATABASE_VERSION = 2;

    private static final String DATABASE_NAME = "groupMessagesDB";

    // Table names
    private static final String TABLE_GROUP_MESSAGE = "GROUP_MESSAGE";
    /**
     * Keyed by GUID, so each group has at most one row here.
     */
    private static final String TABLE_GROUP = "GROUP_CHAT";

    /**
     * MESSAGE_KEY is "&lt;guid&gt;_&lt;uid&gt;_&lt;timestamp&gt;", the key the receiver checks before
     * inserting.
     */
    private static final String CREATE_TABLE_GROUP_MESSAGE = "CREATE TABLE IF NOT EXISTS " + TABLE_GROUP_MESSAGE
            + "( ID INTEGER PRIMARY KEY AUTOINCREMENT, MESSAGE_KEY TEXT, GUID TEXT, UID TEXT, USER_FULLNAME TEXT,"
            + " IMAGE TEXT, TEXT TEXT, SERVER_TIMESTAMP NUMBER, TIMESTAMP TEXT, TIMESTAMP_DESK TEXT, MESSAGE_TYPE TEXT,"
            + " MESSAGE_STATUS TEXT, PICTURE_SIZE INTEGER, PICTURE_URIS TEXT, ALBUM_ID TEXT, ALBUM_NAME TEXT,"
            + " PHOTO_OWNER_ID TEXT, PHOTO_OWNER_NAME TEXT, PHONENUMBER TEXT )";

    /**
     * Column order is fixed: toMessage reads these by index 0 to 16, so a change here needs the
     * same change there.
     */
    private static final String COLUMNS = "GUID, UID, USER_FULLNAME, IMAGE, TEXT, SERVER_TIMESTAMP, TIMESTAMP, TIMESTAMP_DESK,"
            + " MESSAGE_TYPE, MESSAGE_STATUS, PICTURE_SIZE, PICTURE_URIS, ALBUM_ID, ALBUM_NAME, PHOTO_OWNER_ID, PHOTO_OWNER_NAME, PHONENUMBER";

    /**
     * GUID is the primary key, which lets insertGroup's INSERT OR REPLACE overwrite the group's
     * row.
     */
    private static final String CREATE_TABLE_GROUP = "CREATE TABLE IF NOT EXISTS " + TABLE_GROUP
            + "( GUID TEXT PRIMARY KEY, GROUP_NAME TEXT, IMAGE TEXT )";

    public GroupMessagesDao(Context context) {
        // SQLiteOpenHelper creates or upgrades groupMessagesDB on the first getWritableDatabase
        // call, not here.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_GROUP_MESSAGE);
        db.execSQL(CREATE_TABLE_GROUP);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only the message table is dropped; onCreate's IF NOT EXISTS then keeps an existing group
        // table.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_GROUP_MESSAGE);
        onCreate(db);
    }

    public void insertMessage(Message message) {
        ContentValues values = new ContentValues();
        // For example guid g1, uid u1 and timestamp 17 give the key g1_u1_17.
        values.put("MESSAGE_KEY", message.getGuid() + "_" + message.getUid() + "_" + message.getTimestamp());
        values.put("GUID", message.getGuid());
        values.put("UID", message.getUid());
        values.put("USER_FULLNAME", message.getUserFullname());
        values.put("IMAGE", message.getImage());
        values.put("TEXT", message.getText());
        values.put("SERVER_TIMESTAMP", message.getServer_timestamp());
        values.put("TIMESTAMP", message.getTimestamp());
        values.put("TIMESTAMP_DESK", message.getTimestampDesk());
        values.put("MESSAGE_TYPE", message.getMessageType());
        values.put("MESSAGE_STATUS", message.getMessageStatus());
        values.put("PICTURE_SIZE", message.getPictureSize());
        values.put("PICTURE_URIS", message.getPictureUris());
        values.put("ALBUM_ID", message.getAlbumId());
        values.put("ALBUM_NAME", message.getAlbumName());
        values.put("PHOTO_OWNER_ID", message.getPhotoOwnerId());
        values.put("PHOTO_OWNER_NAME", message.getPhotoOwnerName());
        values.put("PHONENUMBER", message.getPhonenumber());
        SQLiteDatabase db = this.getWritableDatabase();
        // No constraint makes MESSAGE_KEY unique, so a message is stored again unless
        // isMessageExist is checked before.
        db.insert(TABLE_GROUP_MESSAGE, null, values);
        db.close();
    }

    /**
     * Keeps the group's name and image as last received, for the rows built from this table.
     */
    public void insertGroup(String guid, String name, String image) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Bound arguments; a second call for the same guid replaces name and image.
        db.execSQL("INSERT OR REPLACE INTO " + TABLE_GROUP + " (GUID, GROUP_NAME, IMAGE) VALUES (?, ?, ?)", new Object[]{guid, name, image});
        db.close();
    }

    /**
     * Drops the group's messages and kept details, so that no row is built for it from here.
     */
    public void deleteGroup(String guid) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Messages go first, then the group row; the join in getAllMessageUserList then finds
        // neither.
        db.delete(TABLE_GROUP_MESSAGE, "GUID=?", new String[]{guid});
        db.delete(TABLE_GROUP, "GUID=?", new String[]{guid});
        db.close();
    }

    public boolean isMessageExist(String messageKey) {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor c = db.rawQuery("SELECT ID FROM " + TABLE_GROUP_MESSAGE + " WHERE MESSAGE_KEY=?", new String[]{String.valueOf(messageKey)});
        // True when at least one row carries the key.
        boolean isExist = c.moveToNext();
        c.close();
        db.close();
        return isExist;
    }

    public int getCountMessagesByGuid(String guid) {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor c = db.rawQuery("SELECT COUNT(*) FROM " + TABLE_GROUP_MESSAGE + " WHERE GUID=?", new String[]{String.valueOf(guid)});
        // COUNT(*) returns one row; the 0 fallback only covers an empty cursor.
        int count = c.moveToNext() ? c.getInt(0) : 0;
        c.close();
        db.close();
        return count;
    }

    /**
     * Up to limit messages of the group from position offset, oldest first.
     */
    public List<Message> getMessagesByGuid(String guid, int limit, int offset) {
        // Both paging methods run the same query; which page comes back depends only on limit and
        // offset.
        return getMessages(guid, limit, offset);
    }

    /**
     * The older page that the caller's offset and limit point at, oldest first.
     */
    public List<Message> getMessagesByGuidNext(String guid, int limit, int offset) {
        return getMessages(guid, limit, offset);
    }

    /**
     * The newest message of the group, or null when none is stored.
     */
    public Message getLastMessageFor(String guid) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Highest server time first; among equal times the later inserted row wins through ID
        // DESC.
        Cursor c = db.rawQuery("SELECT " + COLUMNS + " FROM " + TABLE_GROUP_MESSAGE
                + " WHERE GUID=? ORDER BY SERVER_TIMESTAMP DESC, ID DESC LIMIT 1", new String[]{String.valueOf(guid)});
        Message message = c.moveToNext() ? toMessage(c) : null;
        c.close();
        db.close();
        return message;
    }

    /**
     * One entry per group with stored messages and a kept name: uid (the guid), name and image.
     */
    public List<GroupChatConversation> getAllMessageUserList() {
        SQLiteDatabase db = this.getWritableDatabase();
        List<GroupChatConversation> conversations = new ArrayList<>();
        // The inner join leaves out groups with messages but no kept name, and kept groups with no
        // messages; DISTINCT folds the many message rows of a group into one.
        Cursor c = db.rawQuery("SELECT DISTINCT m.GUID, g.GROUP_NAME, g.IMAGE FROM " + TABLE_GROUP_MESSAGE + " m JOIN "
                + TABLE_GROUP + " g ON g.GUID = m.GUID", null);
        while (c.moveToNext()) {
            // Rows carry no message, time or sender and an unread count of 0.
            conversations.add(new GroupChatConversation(c.getString(0), null, null, c.getString(1), c.getString(2), null, null, 0, null));
        }
        c.close();
        db.close();
        return conversations;
    }

    private List<Message> getMessages(String guid, int limit, int offset) {
        SQLiteDatabase db = this.getWritableDatabase();
        List<Message> messages = new ArrayList<>();
        // Limit and offset are bound as strings, which SQLite accepts; with limit 20 and offset 40
        // it returns the 41st to 60th messages in oldest-first order.
        Cursor c = db.rawQuery("SELECT " + COLUMNS + " FROM " + TABLE_GROUP_MESSAGE
                        + " WHERE GUID=? ORDER BY SERVER_TIMESTAMP, ID LIMIT ? OFFSET ?",
                new String[]{String.valueOf(guid), String.valueOf(limit), String.valueOf(offset)});
        while (c.moveToNext()) {
            messages.add(toMessage(c));
        }
        c.close();
        db.close();
        return messages;
    }

    /**
     * Expects a cursor over COLUMNS, positioned on a row.
     */
    private static Message toMessage(Cursor c) {
        Message message = new Message();
        message.setGuid(c.getString(0));
        message.setUid(c.getString(1));
        message.setUserFullname(c.getString(2));
        message.setImage(c.getString(3));
        message.setText(c.getString(4));
        message.setServer_timestamp(c.getLong(5));
        message.setTimestamp(c.getString(6));
        message.setTimestampDesk(c.getString(7));
        message.setMessageType(c.getString(8));
        message.setMessageStatus(c.getString(9));
        message.setPictureSize(c.getInt(10));
        message.setPictureUris(c.getString(11));
        message.setAlbumId(c.getString(12));
        message.setAlbumName(c.getString(13));
        message.setPhotoOwnerId(c.getString(14));
        message.setPhotoOwnerName(c.getString(15));
        message.setPhonenumber(c.getString(16));
        return message;
    }

    /**
     * Counts the group's unread messages from members other than self.
     */
    public int getUnreadMessageCount(String guid, String self) {
        SQLiteDatabase db = this.getWritableDatabase();
        // A null status counts as unread; rows with a null UID never match, since UID<>? is then
        // null in SQL.
        Cursor c = db.rawQuery("SELECT COUNT(*) FROM " + TABLE_GROUP_MESSAGE + " WHERE GUID=? AND UID<>?"
                + " AND (MESSAGE_STATUS IS NULL OR MESSAGE_STATUS<>'R')", new String[]{String.valueOf(guid), String.valueOf(self)});
        int count = c.moveToNext() ? c.getInt(0) : 0;
        c.close();
        db.close();
        return count;
    }

    /**
     * Marks every stored message of the group read.
     */
    public void resetUnreadMessageCount(String guid) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Only rows stored now change; later inserts keep the status they are given.
        db.execSQL("UPDATE " + TABLE_GROUP_MESSAGE + " SET MESSAGE_STATUS='R' WHERE GUID=?", new Object[]{guid});
        db.close();
    }
}
