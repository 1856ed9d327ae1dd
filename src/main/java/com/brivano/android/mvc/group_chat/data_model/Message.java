/*
 * Holds one group chat message as a plain bean that Firebase can fill through its no-argument
 * constructor and setters. The three-argument constructor stamps both client-side timestamp
 * strings when a message is created. toHashMap builds the map that is written to the database,
 * with Firebase's server-time placeholder under server_timestamp so the server supplies that time.
 * Equality rests only on uid, text and timestamp, so two separately loaded copies of one message
 * compare equal.
 */
package com.brivano.android.mvc.group_chat.data_model;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.ServerValue;
import com.brivano.android.mvc.Utils;

import java.util.HashMap;

@SuppressWarnings({"WeakerAccess", "unused"})
public class Message {

    private String guid;
    private String userFullname;
    private String image;
    private String text;
    // Only set when a stored message is read back; toHashMap never writes this field's value, so
    // on a freshly built Message it stays 0.
    private long server_timestamp;
    private String timestamp;
    private String timestampDesk;
    private String messageType;
    private String messageStatus;
    private int pictureSize;
    private String pictureUris;
    private String uid;
    private String albumId;
    private String albumName;
    private String photoOwnerId;
    private String photoOwnerName;
    private String phonenumber;


    // Firebase's getValue(Message.class) needs a public no-argument constructor; it then fills
    // fields through the setters.
    public Message() {}

    // Sets only uid, text, type and the two timestamp strings; every other reference field stays
    // null and pictureSize stays 0 until set.
    public Message(String uid, String text, String messageType) {
        this.uid = uid;
        this.text = text;
        this.timestamp = Utils.getCurrentTimestamp();
        this.timestampDesk = Utils.getCurrentTimestampDeskFormat();
        this.messageType = messageType;
    }

    // @Exclude keeps Firebase's bean mapper from treating this method as a stored property.
    @Exclude
    public HashMap<String, Object> toHashMap() {
        // Keys match the field and setter names, so a node written from this map reads back into
        // Message; null fields are put into the map as null.
        HashMap<String, Object> messagesMap = new HashMap<>();
        messagesMap.put("uid", getUid());
        messagesMap.put("guid", getGuid());
        messagesMap.put("userFullname", getUserFullname());
        messagesMap.put("image", getImage());
        messagesMap.put("text", getText());
        // ServerValue.TIMESTAMP is a placeholder that the Firebase server replaces with its own
        // time in milliseconds, so the local server_timestamp value is never sent.
        messagesMap.put("server_timestamp", ServerValue.TIMESTAMP);
        messagesMap.put("timestamp", getTimestamp());
        messagesMap.put("timestampDesk", getTimestampDesk());
        messagesMap.put("messageType", getMessageType());
        messagesMap.put("messageStatus", getMessageStatus());
        messagesMap.put("pictureSize", getPictureSize());
        messagesMap.put("pictureUris", getPictureUris());
        messagesMap.put("albumId", getAlbumId());
        messagesMap.put("albumName", getAlbumName());
        messagesMap.put("photoOwnerId", getPhotoOwnerId());
        messagesMap.put("photoOwnerName", getPhotoOwnerName());
        messagesMap.put("phonenumber", getPhonenumber());
        return messagesMap;
    }

    public String getTimestamp() {
        return timestamp;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires the exact same class, so an instance of a subclass never equals a plain
        // Message.
        if (o == null || getClass() != o.getClass()) return false;

        Message message = (Message) o;

        // If uid, text or timestamp is null on this object, it equals only itself by reference;
        // for example, two Messages that both have null text are unequal.
        return uid != null
                && uid.equals(message.uid)
                && text != null
                && text.equals(message.text)
                && timestamp != null
                && timestamp.equals(message.timestamp);
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public int getPictureSize() {
        return pictureSize;
    }

    public void setPictureSize(int pictureSize) {
        this.pictureSize = pictureSize;
    }

    public String getPictureUris() {
        return pictureUris;
    }

    public void setPictureUris(String pictureUris) {
        this.pictureUris = pictureUris;
    }

    public String getTimestampDesk() {
        return timestampDesk;
    }

    public void setTimestampDesk(String timestampDesk) {
        this.timestampDesk = timestampDesk;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getUserFullname() {
        return userFullname;
    }

    public void setUserFullname(String userFullname) {
        this.userFullname = userFullname;
    }

    public String getMessageStatus() {
        return messageStatus;
    }

    public void setMessageStatus(String messageStatus) {
        this.messageStatus = messageStatus;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getAlbumId() {
        return albumId;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public String getPhotoOwnerId() {
        return photoOwnerId;
    }

    public void setPhotoOwnerId(String photoOwnerId) {
        this.photoOwnerId = photoOwnerId;
    }

    public String getPhotoOwnerName() {
        return photoOwnerName;
    }

    public void setPhotoOwnerName(String photoOwnerName) {
        this.photoOwnerName = photoOwnerName;
    }

    public long getServer_timestamp() {
        return server_timestamp;
    }

    public void setServer_timestamp(long server_timestamp) {
        this.server_timestamp = server_timestamp;
    }

    public String getPhonenumber() {
        return phonenumber;
    }

    public void setPhonenumber(String phonenumber) {
        this.phonenumber = phonenumber;
    }
}
