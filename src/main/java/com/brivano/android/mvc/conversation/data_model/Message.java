/*
 * Holds one chat message as a plain data object with a no-argument constructor and getter and
 * setter pairs, the shape the Firebase Realtime Database maps records to and from. The
 * four-argument constructor stamps two client-side timestamp strings from Utils when the message
 * is created. toHashMap builds the map to write for a send, and it puts a server timestamp
 * placeholder in place of the stored server_timestamp value. Equality and hashing use only the
 * text and the client timestamp, so two copies of one message compare equal even when their status
 * or other fields differ.
 */
package com.brivano.android.mvc.conversation.data_model;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.ServerValue;
import com.brivano.android.mvc.Utils;

import java.util.HashMap;

public class Message {
    private String sender;
    private String destination;
    private String message;
    private String timestamp;
    private String messageType;
    private String messageStatus;
    /**
     * An int, so an unset size reads as 0, and toHashMap writes that 0.
     */
    private int pictureSize;
    private String pictureUris;
    private String timestampDesk;
    private String albumId,albumName;
    private String image;
    /**
     * Filled when a stored record is read back; toHashMap never sends this value and writes the
     * server placeholder under the same key instead.
     */
    private long server_timestamp;
    private String userFullname;
    private String albumOwnerId,albumOwnerFullname;
    /**
     * Absent from toHashMap, so it is never part of the map written by a send.
     */
    private int idAuto;

    public Message() { //required empty constructor
    }

    /**
     * Leaves every other field unset, so status, album and picture values reach toHashMap as null
     * or 0 unless set before sending.
     */
    public Message(String sender, String destination, String message, String messageType){
        this.sender = sender;
        this.destination = destination;
        this.message = message;
        this.timestamp = Utils.getCurrentTimestamp();
        this.timestampDesk = Utils.getCurrentTimestampDeskFormat();
        this.messageType = messageType;
    }

    /**
     * Kept out of the database's property mapping.
     */
    @Exclude
    public HashMap<String,Object> toHashMap(){
        HashMap<String,Object> messagesMap = new HashMap<>();
        messagesMap.put("sender",getSender());
        messagesMap.put("destination",getDestination());
        messagesMap.put("userFullname",getUserFullname());
        messagesMap.put("image",getImage());
        messagesMap.put("message",getMessage());
        // ServerValue.TIMESTAMP is a placeholder that the database replaces with its own clock
        // time, in milliseconds, when the write is applied.
        messagesMap.put("server_timestamp",ServerValue.TIMESTAMP);
        messagesMap.put("timestamp",getTimestamp());
        messagesMap.put("timestampDesk",getTimestampDesk());
        messagesMap.put("messageType",getMessageType());
        messagesMap.put("messageStatus",getMessageStatus());
        messagesMap.put("pictureSize",getPictureSize());
        messagesMap.put("pictureUris",getPictureUris());
        messagesMap.put("albumId",getAlbumId());
        messagesMap.put("albumName",getAlbumName());
        messagesMap.put("albumOwnerId",getAlbumOwnerId());
        messagesMap.put("albumOwnerFullname",getAlbumOwnerFullname());
        return messagesMap;
    }



    public String getSender() {
        return sender;
    }

    public String getDestination() {
        return destination;
    }

    public String getMessage() {
        return message;
    }


    public String getTimestamp() {
        return timestamp;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        // For example, two messages with text "hi" and timestamp "t1" are equal even when their
        // sender, status or idAuto differ.
        Message message1 = (Message) o;

        // messages without text or timestamp never count as equal
        if (message == null || !message.equals(message1.message))
            return false;
        return timestamp != null && timestamp.equals(message1.timestamp);

    }

    /** Built from the same text and timestamp as equals, so equal messages hash alike. */
    @Override
    public int hashCode() {
        // A null field adds 0, so two messages with null text and null timestamp both hash to 0,
        // although equals treats them as unequal.
        int result = message != null ? message.hashCode() : 0;
        return 31 * result + (timestamp != null ? timestamp.hashCode() : 0);
    }


    public void setSender(String sender) {
        this.sender = sender;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public void setMessage(String message) {
        this.message = message;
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

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    /**
     * The underscored getter name matches the "server_timestamp" key that toHashMap writes, so a
     * read-back record fills this field.
     */
    public long getServer_timestamp() {
        return server_timestamp;
    }

    public void setServer_timestamp(long server_timestamp) {
        this.server_timestamp = server_timestamp;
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

    public int getIdAuto() {
        return idAuto;
    }

    public void setIdAuto(int idAuto) {
        this.idAuto = idAuto;
    }

    public String getAlbumOwnerId() {
        return albumOwnerId;
    }

    public void setAlbumOwnerId(String albumOwnerId) {
        this.albumOwnerId = albumOwnerId;
    }

    public String getAlbumOwnerFullname() {
        return albumOwnerFullname;
    }

    public void setAlbumOwnerFullname(String albumOwnerFullname) {
        this.albumOwnerFullname = albumOwnerFullname;
    }
}
